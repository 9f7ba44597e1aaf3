/*
 * Wraps the Band SDK manager behind one listener interface per kind of result. Each public method
 * starts one asynchronous SDK call with an anonymous callback: success hands the returned entity
 * to the caller's listener, and failure goes through sendError, which chooses the message text,
 * and then sendErrorMessage, which calls onError on the listener. Login state is kept in
 * isVailedLogin, which the profile check at construction, the login callback, logout and
 * unRegister all update. A login result may arrive through onActivityResult, which reuses the same
 * login callback and the listener stored by the last login call.
 */
package com.solmelin.api;

import android.app.Activity;
import android.content.Intent;

import com.peldatia.android.bandsdk.BandManager;
import com.peldatia.android.bandsdk.BandManagerFactory;
import com.peldatia.android.bandsdk.api.ApiCallbacks;
import com.peldatia.android.bandsdk.api.LoginCallbacks;
import com.peldatia.android.bandsdk.constant.ApiSpecificError;
import com.peldatia.android.bandsdk.entity.AccessToken;
import com.peldatia.android.bandsdk.entity.BandKey;
import com.peldatia.android.bandsdk.entity.Bands;
import com.peldatia.android.bandsdk.entity.Friends;
import com.peldatia.android.bandsdk.entity.Members;
import com.peldatia.android.bandsdk.entity.Profile;
import com.peldatia.android.bandsdk.entity.Quotas;
import com.solmelin.ilovegamesdk.R;

import java.io.File;

public class BandSDKManager
{
	/**
	 * Code passed to BandLoginListener.onError when the user cancels login.
	 */
	public final static int LISTENER_RESULT_ERROR_USER_CANCEL = -5;
	
	private static final String TAG = "BandManager";
	/**
	 * Set by the constructor and replaced by every login call; the cancel message is loaded from
	 * its resources, and it is passed back to the SDK in onActivityResult.
	 */
	private Activity mActivity = null;
	private BandManager bandManager = null;
	/**
	 * Starts false and changes only inside SDK callbacks: true after a profile fetch at
	 * construction or a login succeeds, false after a cancel, an error, a logout or a disconnect.
	 */
	private Boolean isVailedLogin = false;
	/**
	 * Listener from the most recent login call; the shared login callback reports to whatever is
	 * stored here when the result arrives, so a second login started before the first ends
	 * receives the first result too.
	 */
	private BandLoginListener mLoginListner = null;
	
	/**
	 * Common base of every listener type, so each one can receive a BandResultMessage through
	 * onError; sendErrorMessage relies on this to report any failure.
	 */
	public interface BandErrorListener
	{
		public void onError(BandResultMessage _result);
	}
	
    /**
     * Receives the access token on success; a user cancel reaches onError with
     * LISTENER_RESULT_ERROR_USER_CANCEL.
     */
    public interface BandLoginListener extends BandErrorListener
    {
        public void onSuccess(AccessToken _accessToken);
    }
    
    public interface BandLocalUserListener extends BandErrorListener
    {
        public void onSuccess(Profile _profile);
    }
    
    /**
     * Used by operations whose SDK result is Void: logout, unRegister, joinBand, leaveBand,
     * sendInviteMessage and postingBand.
     */
    public interface BandCommonListener extends BandErrorListener
    {
        public void onSuccess();
    }
    
    public interface BandListListener extends BandErrorListener
    {
        public void onSuccess(Bands _bands);
    }
    
    public interface BandCreateListener extends BandErrorListener
    {
        public void onSuccess(BandKey _bandKey);
    }
    
    public interface BandInviteListListener extends BandErrorListener
    {
        public void onSuccess(Members _members);
    }
    
    public interface BandFriendListListener extends BandErrorListener
    {
        public void onSuccess(Friends _friends);
    }
    
    public interface BandQuotaListener extends BandErrorListener
    {
        public void onSuccess(Quotas _quotas);
    }
	
    /**
     * One callback object serves both login and onActivityResult, so both paths update the login
     * flag and notify mLoginListner the same way.
     */
    LoginCallbacks<AccessToken> onLoginApiCallBack = new LoginCallbacks<AccessToken>() {
	    	@Override
				public void onResponse(AccessToken _accessToken) {
	    		// The flag is set before the listener runs, so isVaildLogin already returns true
	    		// inside onSuccess.
	    		isVailedLogin = true;
					if(mLoginListner != null)
					{
						mLoginListner.onSuccess(_accessToken);
					}
				}

			@Override
			public void onCancel() {
				isVailedLogin = false;
				if ( mLoginListner != null )
				{
					// The cancel text comes from the string resources of mActivity, so mActivity
					// must be set by this point, which the constructor and login both do.
					mLoginListner.onError(new BandResultMessage(LISTENER_RESULT_ERROR_USER_CANCEL, ILoveCommonUtil.getStringByRes(mActivity, R.string.ilove_msg_login_cancel)));
				}
			}

	        @Override
	        public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
	        	isVailedLogin = false;
				if(mLoginListner != null)
				{
					// Errors other than cancel keep the SDK's error code and go through the same
					// message mapping as every other operation.
					sendError(apiSpecificError, message, mLoginListner);
				}
	        }
	};
	
	public BandSDKManager(Activity _activity, String _strClientId, String _strSecret)
	{
	    Ilovegame.logDebug(TAG, "Band Manager Initialize!");
		mActivity = _activity;
		// Every later call goes through this manager, which is initialised here with the client id
		// and secret before first use.
		bandManager = BandManagerFactory.getSingleton();
		bandManager.init(mActivity, _strClientId, _strSecret, true);
	
		// Checks for an existing session at start-up so that isVaildLogin can turn true without a
		// new login; the answer is asynchronous, so the flag reads false until this callback runs.
		bandManager.getProfile(new ApiCallbacks<Profile>() {
			// API 성공시 온리스판드가 호출되면서 로그인 완료
			@Override
			public void onResponse(Profile profile) {
				isVailedLogin = true;				
			}

			@Override
			public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
				isVailedLogin = false;		
			}

			@Override
			public void onPostExecute(boolean isSuccess) {
				super.onPostExecute(isSuccess);
				// Every unsuccessful completion clears the flag, whatever other callback ran
				// before it.
				if (!isSuccess) {
					isVailedLogin = false;
				}
			}
		});
	}
	

		/**
     * Login 처리
     */
	public void login(Activity _activity , final BandLoginListener _listner)
	{
		// Listener and activity are stored before the SDK call because the shared callback reads
		// both, possibly later through onActivityResult.
		mLoginListner = _listner;
		mActivity = _activity;
		bandManager.login(_activity, onLoginApiCallBack);
			
	}

		/**
     * Logout 처리
     */
	public void logout(final BandCommonListener _listner)
	{
	    bandManager.logout( new ApiCallbacks<Void>() {
            @Override
            public void onResponse(Void result) {
            	// Only a successful logout clears the flag; on an error the previous login state
            	// is kept.
            	isVailedLogin = false;
                if (_listner != null)
                    _listner.onSuccess();
            }

            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                sendError(apiSpecificError, message, _listner);
            }
        });
	}
	
	/**
	 * Unregister 처리
	 */
	public void unRegister(final BandCommonListener _listner)
	{
	    // Disconnects through the SDK; on success the login flag is cleared just as after a
	    // logout.
	    bandManager.disconnect( new ApiCallbacks<Void>(){
            @Override
            public void onResponse(Void result) {
            	isVailedLogin = false;
                if (_listner != null)
                    _listner.onSuccess();
                
            }
            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                sendError(apiSpecificError, message, _listner);
            }
	    });
	}
	
	/**
	 * The hosting activity must forward its results here so that a login completed through another
	 * activity reaches onLoginApiCallBack; the stored mActivity is passed, not the activity that
	 * received the result.
	 */
	public void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		if ( bandManager != null )
			bandManager.onActivityResult(mActivity, requestCode, resultCode, data, onLoginApiCallBack);
	}

	/**
	 * Returns the last state set by a callback, which can lag behind the server until pending
	 * calls finish.
	 */
	public boolean isVaildLogin()
	{
	    return isVailedLogin;
	}
	
	/*
	 * USER Infomation
	 */
	public void localUser(final BandLocalUserListener _localUserListner)
	{
	    // Fetches the profile without changing the login flag, unlike the same call in the
	    // constructor.
	    bandManager.getProfile(new ApiCallbacks<Profile>() {
            @Override
            public void onResponse(Profile _profile) {
                if (_localUserListner != null)
                    _localUserListner.onSuccess(_profile);
            }

            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                sendError(apiSpecificError, message ,_localUserListner);
            }
        });
	}
	
	/*
	 * Create Band
	 */
	public void createBand(String _strBandName, final BandCreateListener _listener)
	{		
	    // On success the listener receives the key of the new band, which the other band methods
	    // here take as their band key argument.
	    bandManager.createGuildBand(_strBandName, new ApiCallbacks<BandKey>() {
            @Override
            public void onResponse(BandKey bandKey) {
                if (_listener != null)
                    _listener.onSuccess(bandKey);
            }

            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                sendError(apiSpecificError, message, _listener);
            }
        });		    
	}

	/*
	 * Joinband
	 */
	public void joinBand(String _strBandKey, String _strBandUserName, File _bandProfileImgFile, final BandCommonListener _listener)
	{
	    bandManager.joinGuildBand(_strBandKey, _strBandUserName, _bandProfileImgFile, new ApiCallbacks<Void>() {

            @Override
            public void onResponse(Void result) {
                if (_listener != null)
                    _listener.onSuccess();
            }

            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                sendError(apiSpecificError, message, _listener);
            }
        });
	}
	
	/*
	 * My BandList 
	 */
	public void getBand(final BandListListener _listenr)
	{
	    // Lists the user's bands; the Bands entity is handed on unchanged.
	    bandManager.getBands(new ApiCallbacks<Bands>() {
            @Override
            public void onResponse(Bands bands) {
                if (_listenr != null)
                    _listenr.onSuccess(bands);
            }

            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                sendError(apiSpecificError, message, _listenr);
            }
        });
	}
	
	
	
	/*
	 * Leave Band
	 */
	public void leaveBand(String _strBandKey, final BandCommonListener _listener)
	{
	    bandManager.leaveGuildBand(_strBandKey, new ApiCallbacks<Void>() {

            @Override
            public void onResponse(Void result) {
                if (_listener != null)
                    _listener.onSuccess();
            }

            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                sendError(apiSpecificError, message, _listener);   
            }
        });
	}
	
	/*
	 * Invite FriendList
	 */
	public void inviteFriendList(String _strBandKey, final BandInviteListListener _listener)
	{
	    // Passes the band key and the literal true to getBandMembers and hands the resulting
	    // Members to the listener.
	    bandManager.getBandMembers(_strBandKey, true, new ApiCallbacks<Members>() {
            @Override
            public void onResponse(Members members) {
                if (_listener != null)
                    _listener.onSuccess(members);
            }

            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                sendError(apiSpecificError, message, _listener);
            }
        });
	}	
	
	/*
	 * Friend List
	 */
	public void friendList(final BandFriendListListener _listener)
	{
	    bandManager.getFriends(new ApiCallbacks<Friends>() {

            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                sendError(apiSpecificError, message, _listener);
            }

            @Override
            public void onResponse(Friends friends) {
                if (_listener != null)
                    _listener.onSuccess(friends);
            }
        });
	}
	
	/**
	 * @param _strReceiverKey 초대할 유저의 고유키
	 * @param _strBandKey 초대할 밴드의 고유키 
	 * @param _strTitle 컨텐츠 제목
	 * @param _strMessage 메시지 내용
	 */
	public void sendInviteMessage(String _strReceiverKey, String _strBandKey, 
	        String _strTitle, String _strMessage, String _strImageURL, 
	        String _strLinkBtnText, String _strAosURL, String _strIosUrl, BandCommonListener _listener)
	{
	    // Every invitation argument is logged at debug level before the request is sent, to trace
	    // what was passed to the SDK.
	    Ilovegame.logDebug("Invite_ReceiverKey = " + _strReceiverKey);
	    Ilovegame.logDebug("Invite_BandKey = " + _strBandKey);
	    Ilovegame.logDebug("Invite_title = " + _strTitle);
	    Ilovegame.logDebug("Invite_msg = " + _strMessage);
	    Ilovegame.logDebug("Invite_img = " + _strImageURL);
	    Ilovegame.logDebug("Invite_btnText = " + _strLinkBtnText);
	    Ilovegame.logDebug("Invite_aos = " + _strAosURL);
	    Ilovegame.logDebug("Invite_ios = " + _strIosUrl);
	    
	    // Copied into a final local so the anonymous callback can capture it, because the
	    // parameter is not declared final.
	    final BandCommonListener listener = _listener;
		bandManager.sendInvitation(_strReceiverKey, _strBandKey, _strTitle, _strMessage, 
		        _strImageURL, _strLinkBtnText, _strAosURL, _strIosUrl, new ApiCallbacks<Void>() {
            @Override
            public void onResponse(Void result) {
                Ilovegame.logDebug("SendInvite Success");
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                Ilovegame.logDebug("Invite ErrorMessage = " + message);
                sendError(apiSpecificError, message, listener);
            }
        });
		
	}
	
	public void getQuota(final BandQuotaListener _listener)
	{	
	    bandManager.getQuota(new ApiCallbacks<Quotas>() {
            @Override
            public void onResponse(Quotas quotas) {
                if (_listener != null)
                    _listener.onSuccess(quotas);
            }

            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                sendError(apiSpecificError, message, _listener);
            }
        });
	}
	
	public void postingBand(String _strBandKey,
	                        String _strBody,
	                        String _strImageURL,
	                        String _strSubTitle,
	                        String _strSubString,
	                        String _strButtonText,
	                        String _strAOSCustomURL,
	                        String _strIOSCustomURL,
	                        final BandCommonListener _listener)
	{	
	    
	    // All eight values are passed to writePost in the order received, with no checks here;
	    // length or content errors come back through sendError.
	    bandManager.writePost(_strBandKey, _strBody, _strImageURL, _strSubTitle, _strSubString, _strButtonText, 
	    		_strAOSCustomURL, _strIOSCustomURL, new ApiCallbacks<Void>() {

            @Override
            public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
                sendError(apiSpecificError, message, _listener);
            }

            @Override
            public void onResponse(Void result) {
                if (_listener != null)
                    _listener.onSuccess();
            }
        });
	}
	public void openBandApp(Activity _activity, String bandKey)
	{
	    // bandManager is assigned in the constructor; if it is still null, this only logs instead
	    // of throwing.
	    if (bandManager != null)
	    {
	        bandManager.openBand(_activity, bandKey);
	    }
	    else
	    {
	        Ilovegame.logDebug("BandManager is null");
	    }
	}
	
	public void installBandApp(Activity _activity)
	{
	    if (bandManager != null)
	    {
	        bandManager.installBandApp(_activity);
	    }
	    else
	    {
	        Ilovegame.logDebug("BandManager is null");
	    }
	}
	
	/**
	 * apiSpecificError must be non-null, because it is used for logging before any check. The
	 * error code always comes from apiSpecificError; only the text changes. Quota, cool-time,
	 * already-connected, band-leader, already-joined and not-guild errors get a fixed Korean text,
	 * while every other type passes the server message through. For example, USER_QUOTA_EXCEEDED
	 * with server text "x" reaches onError with the fixed quota text, while INVALID_BAND with "x"
	 * reaches it with "x". Nothing is reported when listener is null.
	 */
	private void sendError(ApiSpecificError apiSpecificError, String message, Object listener) {
		 Ilovegame.logDebug("apiError = " + apiSpecificError.toString());
		if (listener != null) {
			switch (apiSpecificError.getErrorType()) {
			case GAME_QUOTA_EXCEEDED:
				//1일 횟수를 초과 하였습니다.
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), "1일 횟수를 초과 하였습니다.");
				break;
			case USER_QUOTA_EXCEEDED:
				//1일 횟수를 초과 하였습니다.
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), "1일 횟수를 초과 하였습니다.");
				break;
			case COOL_TIME_EXCEEDED:
				// 이미 초대메세지를 보낸 사용자 입니다.
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), "이미 초대메세지를 보낸 사용자 입니다.");
				break;
			case MESSAGE_SENT_TO_SELF:
				// 메세지를 받은 대상이 유효하지 않습니다.(ssid유효성 체크)
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case OFFICIAL_BAND_INFORMATION_NOT_FOUND:
				// 밴드 정보를 찾을 수 없습니다(밴드 바로가기 url/이미지/텍스트을 입력하지 않음)
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case INVALID_REQUEST:
				// 잘못된 형식의 요청입니다.(자동완성) : ssid유효성 체크
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case TEXT_PARAMETER_MAX_LENGTH_EXCEEDED:
				// 입력가능한 길이를 초과하였습니다.(밴드 내용입력에 입력수 초과)
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case NOT_TEST_BAND:
				// 테스트 밴드를 이용할 수 없습니다.(밴드 게시글 작성시 테스트 밴드에 작성)
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case INVALID_PARAMETER:
				// 잘못된 형식의 파라미터입니다.(자동완성)
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case UNREGISTERED_USER:
				// 게임에 가입하지 않은 사용자 입니다.(ssid유효성 체크)
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case NOT_FRIEND:
			    // 메세지를 받을 수 없는 대상입니다.
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case NOT_JOINED_BAND:
			    // 밴드에 가입해 있지 않은 사용자 입니다. (밴드 초대멤버 조회를 본인이 가입하지 않은 밴드에서 수행시) (ssid유효성 체크)
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case NOT_CONNECTED_USER:
			    // 게임에 연결되지 않은 사용자 입니다.(본인과 다른 사용자 초대시) (ssid유효성 체크)
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case ALREADY_CONNECTED_USER:
			    // 이미 게임을 이용중인 유저 입니다.(게임계정 토큰 발급) (ssid유효성 체크)
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), "이미 게임을 이용중인 유저 입니다.");
				break;
			case BAND_LEADER_CANNOT_LEAVE:
			    // 밴드장은 탈퇴 할 수 없습니다. 밴드장 위임 후 탈퇴 가능
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), "길드밴드장은 탈퇴 할 수 없습니다. Band앱에서 탈퇴를 진행해주세요.");
				break;
			case INVALID_BAND:
			    // 존재하지 않는 밴드 입니다.
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case ALREADY_JOINED_BAND:
			    // 이미 가입된 밴드 입니다.
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), "이미 가입된 길드밴드 입니다.");
				break;
			case BAND_MAX_COUNT_EXCEEDED:
			    // 더이상 밴드를 생성할 수 없습니다.
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case NOT_CONNECTED_BAND:
			    // 게임에 연결되지 않은 밴드입니다. (밴드에 게임계정을 연결하지 않음)
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;	
			case MESSAGE_NOT_ALLOWED:
				// 사용할 수없는 메시지입니다.
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;	
			case INVALID_MESSAGE:
				// 메시지 내용이 유효하지 않습니다.(초대,게시글 작성 msg 파라미터 체크)
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case MESSAGE_SERVICE_INOPERABLE:
				// 메시지 서비스를 일시적으로 이용할 수 없습니다
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case POST_NOT_PERMITTED:
			    // 밴드 게시글 쓰기에 실패 하였습니다.
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;	
			case INVALID_IMAGE_URL:
			    // 이미지 업로드에 실패 하였습니다.
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			case NOT_GUILD_BAND:
			    // 길드밴드 가입에 실패하였습니다.
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), "길드 밴드 가입에 실패 하였습니다.");
				break;
			// Error types without their own case keep the server message, so new SDK error types
			// still reach the listener.
			default:
				sendErrorMessage(listener, apiSpecificError.getErrorCode(), message);
				break;
			}
		}
	}

	/**
	 * Every listener interface here has the same onError from BandErrorListener, so whichever
	 * branch matches first, onError is called once on the same object. An object that implements
	 * none of the eight listener interfaces, including one that implements only BandErrorListener,
	 * gets no callback.
	 */
	private void sendErrorMessage(Object responseHandler, int nErrorCode, String strErrorMessage){	
	    if (responseHandler instanceof BandLoginListener)
	    {
	        ((BandLoginListener)responseHandler).onError( new BandResultMessage(nErrorCode, strErrorMessage));
	    }
	    else if (responseHandler instanceof BandLocalUserListener)
	    {
	        ((BandLocalUserListener)responseHandler).onError( new BandResultMessage(nErrorCode, strErrorMessage));
	    }
	    else if (responseHandler instanceof BandCommonListener)
	    {
	        ((BandCommonListener)responseHandler).onError( new BandResultMessage(nErrorCode, strErrorMessage));
	    }
	    else if (responseHandler instanceof BandListListener)
	    {
	        ((BandListListener)responseHandler).onError( new BandResultMessage(nErrorCode, strErrorMessage));
	    }
	    else if (responseHandler instanceof BandCreateListener)
	    {
	        ((BandCreateListener)responseHandler).onError( new BandResultMessage(nErrorCode, strErrorMessage));
	    }
	    else if (responseHandler instanceof BandInviteListListener)
	    {
	        ((BandInviteListListener)responseHandler).onError( new BandResultMessage(nErrorCode, strErrorMessage));
	    }
	    else if (responseHandler instanceof BandQuotaListener)
	    {
	        ((BandQuotaListener)responseHandler).onError( new BandResultMessage(nErrorCode, strErrorMessage));
	    }
	    else if (responseHandler instanceof BandFriendListListener)
	    {
	        ((BandFriendListListener)responseHandler).onError( new BandResultMessage(nErrorCode, strErrorMessage));
	    }
	}
}
