package com.solmelin.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.IOException;

/**
 * 구글 로긘 매니져. 로긘과 관련된 처리를 담당하는 클래스로, 관련된 부분은 이곳에서 판단해서 유저에게
 * 메시지나 상태 변화를 알리는 역활을 한다. 각 기능의 세부적인 설명은 각각의 메소드 설명에 설명되어있으나 운영에
 * 필요한 메시지등에 대한 설명은 이곳에 설명한다.
 */
public class GoogleManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {
    
	/**
     * 요청 코드값 모음. onActivityResult 에서 제대로 처리 되었는지 확인하기 위한 값들이다. 게임에서는 사용할 일이 없을것 같다.
     */
    // Request code to use when launching the resolution activity
    private final int REQUEST_CODE_SIGN_IN = 1;

    // Request code to use when check google play service error
    private final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

    /**
     * Request codes passed to startActivityForResult for the Games screens. They must differ from
     * 1 and 2 so that onActivityResult can route the results to the reconnect branch.
     */
    private final int REQEUST_CODE_ACHIEVEMENTS=9000001;

    private final int REQUEST_CODE_LEADERBOARD=9000002;

    /**
     * 로그 테그 return 값. 성공, 실패 등에 대한 리턴값 모음
     */
    private static final String LOG_TAG = "ILoveGameSDK_Debug";
    /**
     * Result codes handed to listeners in GoogleLoginResultMessage. Play-services availability
     * failures use 999 instead, and success is always 0 with an empty message.
     */
    public static final int LISTENER_RESULT_OK = 0;
    public static final int LISTENER_RESULT_ERROR = -1;
    public static final int LISTENER_RESULT_ERROR_ETC = -2;
    public static final int LISTENER_RESULT_ERROR_NETWORK = -4;
    public static final int LISTENER_RESULT_ERROR_USER_CANCEL = -5;

    // Result listener
    private GoogleLoginResultListener mListener;
    /**
     * Listener that is re-run through logout() when a Games screen returns
     * RESULT_RECONNECT_REQUIRED.
     */
    private GoogleLoginResultListener logoutListener;
    /**
     * Set by the polling thread in login() once it has started sign-in, so that the next poll
     * exits instead of starting sign-in again. login() resets it on each entry to the waiting
     * path.
     */
    private boolean bLoginProcessing;
    // The activity
    private Activity mActivity;

    // API Client
    private GoogleApiClient mGoogleApiClient;
    /* A flag indicating that a PendingIntent is in progress and prevents
         * us from starting further intents.
         */
    private boolean mIntentInProgress;
    /**
     * True only while a login() call is outstanding. Only then does onConnectionFailed start a
     * resolution and onConnected report success to mListener.
     */
    private boolean mSignInClicked;
    /**
     * The last failed connection result, kept for resolveSignInError. onConnected sets it to null,
     * which makes resolveSignInError report the current state instead of resolving.
     */
    private ConnectionResult mConnectionResult;

    // 로긘을 했는지에 대한 변수
    private boolean bLogin = false;

    /**
     * Records which API the client was built with. It decides between Games.signOut and Plus
     * clearDefaultAccount, and whether googlePlayGameLocalUser returns a player.
     */
    private boolean mIsWithPlayService;

    /**
     * One-shot listener. The first onConnected, onConnectionFailed or onConnectionSuspended after
     * it is set notifies it and then clears it.
     */
    private GoogleInitializeListener initializeListener;

    public void setInitializeListener(GoogleInitializeListener listener) {
        initializeListener = listener;
    }

    public void onStart() {
        Ilovegame.logDebug(LOG_TAG, "GoogleLoginManager - onStart");
    }

    public void onStop() {
        Ilovegame.logDebug(LOG_TAG, "GoogleLoginManager - onStop");
    }

    /**
     * 생성자로 구글 플레이 서비스의 사용여부 설정을 확인해서 Api 클라이언트를 생성한다.
     * @param _context
     * @param bWithPlayService
     */
    public GoogleManager(Context _context, boolean bWithPlayService) {
        Ilovegame.logDebug(LOG_TAG, "GoogleLoginManager - bWithPlayService : " + bWithPlayService);
        // _context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) _context;

        // Create the Google API Client with access to Games (and Plus, for the account name) or Plus
        if (bWithPlayService) {
            mIsWithPlayService = true;
            mGoogleApiClient = new GoogleApiClient.Builder(_context)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).setViewForPopups(((Activity) _context).findViewById(android.R.id.content))
                    .build();
        } else {
            mIsWithPlayService = false;
            mGoogleApiClient = new GoogleApiClient.Builder(_context)
                    .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // Connects immediately, so the result may arrive before login() is called. login() and the
        // callbacks handle both orders.
        mGoogleApiClient.connect();
    }

    /**
     * 액티비티의 메소드롤 부터 호출되는 부분으로 로긘이나 log out시 과정에서 해당 결과 값이 리턴 되는 부분이다. 모든 과정은 이곳으로 모아서
     * 처리를 하는게 플렛폼이 달라도 일관성 있는 처리를 할 수 있도록 해준다.
     * 왠만하면 건드리지 않는게 좋다... 최대한 관련 스펙이나 자료를 참고해서 수정을 해볼 것...
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        Ilovegame.logDebug(LOG_TAG, "onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);
        switch (requestCode) {
            // Sign-in and play-services resolutions are handled the same way. The in-progress flag
            // is cleared first so that a later onConnectionFailed can start a new resolution.
            case REQUEST_CODE_SIGN_IN:
            case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
                mIntentInProgress = false;
                if (resultCode == Activity.RESULT_OK) {
                    // connect() is only called when the client is idle, because calling it while
                    // connected or connecting would not start a new attempt.
                    if (!mGoogleApiClient.isConnected()
                            && !mGoogleApiClient.isConnecting()) {
                        // If the error resolution was successful we should
                        // continue processing errors.
                        Ilovegame.logDebug(LOG_TAG,
                                "Resolved a recoverable error, now try connect() again.");
                        mGoogleApiClient.connect();
                    } else {
                        Ilovegame.logDebug(LOG_TAG, "else");
                    }
                } else {
                    // Any non-OK result ends the login attempt. mListener receives exactly one
                    // error and is then cleared, so a later callback cannot report to it again.
                    mSignInClicked = false;

                    if (resultCode == Activity.RESULT_CANCELED) {
                        if (mListener != null) {
                            mListener.onError(new GoogleLoginResultMessage(
                                    LISTENER_RESULT_ERROR_USER_CANCEL,ILoveCommonUtil.getStringByRes(mActivity, com.solmelin.ilovegamesdk.R.string.ilove_msg_login_cancel)));
                            mListener = null;
                        }
                    } else {
                        String errorMessage = "";
                        switch (resultCode)
                        {
                            case ConnectionResult.SERVICE_MISSING:
                                errorMessage = ILoveCommonUtil.getStringByRes(mActivity,com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_missing);
                                break;
                            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                                errorMessage = ILoveCommonUtil.getStringByRes(mActivity,com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_version_update_required);
                                break;
                            case ConnectionResult.SERVICE_DISABLED:
                                errorMessage = ILoveCommonUtil.getStringByRes(mActivity, com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_disabled);
                                break;
                            case ConnectionResult.SERVICE_INVALID:
                                errorMessage = ILoveCommonUtil.getStringByRes(mActivity,com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_invalid);
                                break;
                            default:
                                errorMessage = "Error during resolving recoverable error." + '(' + requestCode + ')';
                                break;
                        }

                        if (mListener != null) {
                            // ", state:2" marks errors from a failed resolution. login() marks its
                            // availability errors with ", state:1".
                            mListener.onError(new GoogleLoginResultMessage (LISTENER_RESULT_ERROR_ETC,errorMessage + ", state:2"));
                            mListener = null;
                        }
                    }
                }
                break;

            case REQUEST_CODE_LEADERBOARD :
            case REQEUST_CODE_ACHIEVEMENTS :
				// A reconnect-required result from the achievements or leaderboard screen
				// reconnects the client. It then runs logout with the listener stored by
				// setLogoutListener, if one was set.
				if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
				{
					mGoogleApiClient.reconnect();
					if(logoutListener != null)
					{
						logout(logoutListener);
					}
				}
		}
    }

    /**
     * 구글 플레이 서비스와의 연결시 문제가 있을시 나머지 작업을 수행해 주는 부분. 처리가 성공적으로 되면
     * 리스너의 메소드들을 실행.하지만 이곳에서는 특별한 처리는 필요없고 접속시의 메소드를 처리 해주면
     * 자동으로 불리므로 성공으로만 처리해 주면 되겠다.
     * @param result
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Ilovegame.logDebug(LOG_TAG, "onConnectionFailed - result : " + result);

        // Already attempting to resolve an error.
        if (mIntentInProgress) {
            // A resolution activity is already showing. Starting another one would stack a second
            // dialog, so this failure is ignored.
            return;
        }

        // Kept so that login(), which may be called later, can resolve this failure through
        // resolveSignInError.
        mConnectionResult = result;

        // A resolution is only shown after login() was called. A failure during the constructor's
        // silent connect just records the result.
        if (mSignInClicked) {
            resolveSignInError();
        }
        bLogin = false;
        if(initializeListener != null) {
            initializeListener.onConnectionFailed();
            initializeListener = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
     * #onConnected(android.os.Bundle)
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Ilovegame.logDebug(LOG_TAG, "onConnected - connectionHint : " + connectionHint);
        // Reaching onConnected means we consider the user signed in.

        mConnectionResult = null;
        // bLogin is the value isOpened returns. The connection callbacks are the only place it
        // becomes true.
        bLogin = true;
        if(initializeListener != null) {
            initializeListener.onConnected();
            initializeListener = null;
        }


        // Clear listener object
        if (mSignInClicked) {

            // Success is reported only for a login() in progress. A connect that finishes on its
            // own, for example after logout's reconnect, notifies no login listener.
            if (mListener != null) {
                mListener.onSuccess(new GoogleLoginResultMessage(LISTENER_RESULT_OK,""));
                mListener = null;
            }
            mSignInClicked = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Ilovegame.logDebug(LOG_TAG, "onConnectionSuspended - cause : " + cause);
        // Reconnects right away and treats the suspension as a failure for the one-shot initialize
        // listener.
        mGoogleApiClient.connect();
        bLogin = false;
        if(initializeListener != null) {
            initializeListener.onConnectionFailed();
            initializeListener = null;
        }
    }


    public boolean isOpened()
    {
        Ilovegame.logDebug(LOG_TAG, "isOpened");
        return bLogin;
    }

    /**
     * 구글 로그인의 실제 처리를 담당한다. 구글 플레이 서비스에서 로그인을 실행하기 전에 isGooglePlayServicesAvailable 로
     * 플레이 서비스의 사용 가능 여부를 판단해서 사용불가능시 처리를 해주는 역활과 서비스 사용가능시 구글 플레이 api 버전에 선언된 액티비티를
     * 불러와서 로그인을 진행하게 되는데 이때 사용자의 선택이 맞는지에 대한 결과를 콜백으로 리턴 받는다.
     * @param _activity 로그인을 진행한 액티비티
     * @param _listener 이곳으로 로그인과 관련한 처리 결과가 리턴된다.
     */
    public void login(final Activity _activity, GoogleLoginResultListener _listener) {
        Ilovegame.logDebug(LOG_TAG, "login");

        // Fails fast with the network error code when Ilovegame.IsConnect() is false, without
        // touching the API client.
        if (!Ilovegame.IsConnect()) {
            if (_listener != null) {
                _listener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR_NETWORK, ILoveCommonUtil.getStringByRes(_activity, com.solmelin.ilovegamesdk.R.string.ilove_msg_check_network_status)));
            }
            return;
        }

        // While the client is still connecting there is no ConnectionResult to resolve yet. A
        // background thread waits for the connection attempt to finish before continuing.
        if (mGoogleApiClient.isConnecting()) {
            bLoginProcessing = false;
            // Wait in the background until the client stops connecting, then continue the login.
            new Thread(new Runnable() {
                public void run() {

                    // The thread polls every 200 ms for up to 25 rounds. If the client is still
                    // connecting when nCount reaches 1 (the 24th poll, about 4.6 s in), the
                    // listener gets a try-again error and the thread stops. With a null listener
                    // it keeps polling until the rounds run out.
                    int nCount = 25;
                    while (nCount-- > 0) {
                        if (mGoogleApiClient.isConnecting()) {
                            if (nCount <= 1 && _listener != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        _listener.onError(new GoogleLoginResultMessage(GoogleManager.this.LISTENER_RESULT_ERROR, ILoveCommonUtil.getStringByRes(mActivity, com.solmelin.ilovegamesdk.R.string.ilove_msg_try_again)));
                                    }
                                });
                                return;
                            }
                        } else {
                            if (bLoginProcessing) {
                                return;
                            }
                            bLoginProcessing = true;

                            // This runs on the background thread. Listener calls and
                            // resolveSignInError are posted to the UI thread.
                            final int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_activity);
                            if (available != ConnectionResult.SUCCESS) {
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (_listener != null) {
                                            String message = "";
                                            // The case values are the ConnectionResult codes
                                            // SERVICE_MISSING (1), SERVICE_VERSION_UPDATE_REQUIRED
                                            // (2), SERVICE_DISABLED (3) and SERVICE_INVALID (9).
                                            // Any other code leaves the message empty, so only "
                                            // code:N" is sent.
                                            switch (available) {
                                                case ConnectionResult.SERVICE_MISSING :
                                                    message = ILoveCommonUtil.getStringByRes(mActivity, com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_missing);
                                                    break;
                                                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED :
                                                    message = ILoveCommonUtil.getStringByRes(mActivity, com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_version_update_required);
                                                    break;
                                                case ConnectionResult.SERVICE_DISABLED :
                                                    message = ILoveCommonUtil.getStringByRes(mActivity, com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_disabled);
                                                    break;
                                                case ConnectionResult.SERVICE_INVALID :
                                                    message = ILoveCommonUtil.getStringByRes(mActivity, com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_invalid);
                                                    break;
                                            }
                                            _listener.onError(new GoogleLoginResultMessage(999, message + " code:" + available));
                                        }
                                    }
                                });
                                return;
                            }

                            mSignInClicked = true;
                            // Later resolutions and onActivityResult are tied to the activity that
                            // called login, not the one passed to the constructor.
                            mActivity = _activity;
                            mListener = _listener;
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    resolveSignInError();
                                }
                            });
                        }

                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            return;
        }

        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_activity);
        // Success falls through to start sign-in below.
        if (available == ConnectionResult.SUCCESS) {
        } else {
            if (_listener != null) {
                String message = "";
                switch (available) {
                    case ConnectionResult.SERVICE_MISSING :
                        message = ILoveCommonUtil.getStringByRes(_activity, com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_missing);
                        break;
                    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED :
                        message = ILoveCommonUtil.getStringByRes(_activity, com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_version_update_required);
                        break;
                    case ConnectionResult.SERVICE_DISABLED :
                        message = ILoveCommonUtil.getStringByRes(_activity, com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_disabled);
                        break;
                    case ConnectionResult.SERVICE_INVALID :
                        message = ILoveCommonUtil.getStringByRes(_activity, com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_invalid);
                        break;
                }

                _listener.onError(new GoogleLoginResultMessage(999, message + " code:" + available + ", state:1"));
            }

            return;
        }

        mSignInClicked = true;
        // mActivity is replaced by the caller's activity so that the resolution dialog starts from
        // it.
        mActivity = _activity;
        mListener = _listener;
        // Resolves the failure stored by onConnectionFailed. If the client already connected, this
        // reports success right away.
        resolveSignInError();
    }


    public interface GoogleAccesstokenResultListener {
        public void onReceived(String token);
    }


    /**
     * accessToken 을 요청해서 리스너로 리턴 받는 처리를 구현해 놓은 부분.
     * @param listener
     */
    public void getAccessToken(final GoogleAccesstokenResultListener listener) {
        // GoogleAuthUtil.getToken blocks on network I/O, so it runs in doInBackground and the
        // listener is called on the UI thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                // Every failure is only logged, so the listener receives an empty string, never
                // null, when no token was obtained.
                String token = "";
                try {
                    token = GoogleAuthUtil.getToken(mActivity, Plus.AccountApi.getAccountName(mGoogleApiClient), "oauth2:https://www.googleapis.com/auth/plus.login");
                } catch (IOException transientEx) {
                    Ilovegame.logDebug(transientEx.toString());
                } catch (UserRecoverableAuthException e) {
                    Ilovegame.logDebug(e.toString());
                } catch (GoogleAuthException authEx) {
                    Ilovegame.logDebug(authEx.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                Ilovegame.logDebug("Accesstoken retrieved");
                if (listener != null)
                    listener.onReceived(token);
            }
        };
        task.execute();
    }

    public Player googlePlayGameLocalUser()
    {
        // Returns null when the client was built with the Plus API instead of Games.
        if(mIsWithPlayService)
        {
            return Games.Players.getCurrentPlayer(mGoogleApiClient);
        }
        else
        {
            return null;
        }
    }

    /**
     * 로긘이 끝난 후에 로긘한 유저에 대한 정보를 얻어 오는 부분.
     * @return
     */
    public Person localUser() {
        Ilovegame.logDebug(LOG_TAG, "localUser");
        return Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
    }

    /**
     * 로긘한 계정 이름(이메일)을 리턴한다.
     * @return
     */
    public String getEmail() {
        Ilovegame.logDebug(LOG_TAG, "getEmail");
        return Plus.AccountApi.getAccountName(mGoogleApiClient);
    }

    /**
     * 구글 플러스에서 보이는 친구 목록을 요청한다. 결과는 onResult 로 전달된다.
     */
    public void loadFriends() {
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
    }

    @Override
    public void onResult(People.LoadPeopleResult peopleData) {
        if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
            PersonBuffer personBuffer = peopleData.getPersonBuffer();
            // The buffer is released in finally so it is freed even if reading a name throws. This
            // callback only logs the names.
            try {
                int count = personBuffer.getCount();
                for (int i = 0; i < count; i++) {
                    Ilovegame.logDebug("Display name: " + personBuffer.get(i).getDisplayName());
                }
            } finally {
                personBuffer.release();
            }
        } else {
            Ilovegame.logDebug("Error requesting visible circles: " + peopleData.getStatus());
        }
    }

    /**
     * 로그아웃 관련된 내용이 들어 있다. 구글에서의 로그 아웃은 연결 초기화. Api 클라이언트의 초기화 정도로 끊어주는 역활이라고 보면 되겠다.
     *
     * @param _listener
     */
    public void logout(GoogleLoginResultListener _listener) {
        Ilovegame.logDebug(LOG_TAG, "logout");
        if (!Ilovegame.IsConnect()) {
            if (_listener != null) {
                _listener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR_NETWORK, ILoveCommonUtil.getStringByRes(mActivity, com.solmelin.ilovegamesdk.R.string.ilove_msg_check_network_status)));
            }
            return;
        }

        // Sign-out happens only on a connected client, followed by reconnect to reset the session.
        // The listener is told success whether or not a sign-out was performed.
        if (mGoogleApiClient.isConnected()) {
            if (mIsWithPlayService) {
                Games.signOut(mGoogleApiClient);
            } else {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            }
            mGoogleApiClient.reconnect();
        }

        if (_listener != null) {
            _listener.onSuccess(new GoogleLoginResultMessage(LISTENER_RESULT_OK,""));
        }
    }

    /**
     * 구글에서는 언레지스터 부분이 구현되지 않았으므로 로그 아웃으로 대처한다.
     *
     * @param _listener
     */
    public void unregister(GoogleLoginResultListener _listener) {
        Ilovegame.logDebug(LOG_TAG, "unregister");

        if (!Ilovegame.IsConnect()) {
            if (_listener != null) {
                _listener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR_NETWORK, ILoveCommonUtil.getStringByRes(mActivity, com.solmelin.ilovegamesdk.R.string.ilove_msg_check_network_status)));
            }
            return;
        }

        logout(_listener);
    }

    /**
     * Starts the resolution of the pending connection result, or reports the current login state if there is none.
     */
    private void resolveSignInError() {
        Ilovegame.logDebug(LOG_TAG, "resolveSignInError");

        try {
            // A null mConnectionResult throws here and is handled in the catch below as "no
            // failure pending". A result without a resolution, such as a network error, ends the
            // login with an error and connects again.
            if (mConnectionResult.hasResolution()) {
                try {
                    // Set before starting the activity so that an onConnectionFailed arriving in
                    // the meantime does not start a second one.
                    mIntentInProgress = true;
                    mConnectionResult.startResolutionForResult(mActivity, REQUEST_CODE_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent. Return to the
                    // default
                    // state and attempt to connect to get an updated
                    // ConnectionResult.
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            } else {
                mSignInClicked = false;
                if (mListener != null) {
                    mListener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR, ILoveCommonUtil.getStringByRes(mActivity, com.solmelin.ilovegamesdk.R.string.ilove_msg_try_again)));
                    mListener = null;
                }
                mGoogleApiClient.connect();
            }
        } catch (NullPointerException e) {
            Ilovegame.logDebug(LOG_TAG, "mConnectionResult == null");

            // With no pending failure, a connected client completes the outstanding login.
            // Otherwise the client is reset through logout, whose result is ignored.
            if (bLogin) {
                Ilovegame.logDebug(LOG_TAG, "bLogin == true");
                if (mSignInClicked) {
                    Ilovegame.logDebug(LOG_TAG, "mSignInClicked == true");

                    if (mListener != null) {
                        mListener.onSuccess(new GoogleLoginResultMessage(LISTENER_RESULT_OK,""));
                        mListener = null;
                    }
                    mSignInClicked = false;
                }
            } else {
                Ilovegame.logDebug(LOG_TAG, "bLogin == false");

                logout(new GoogleLoginResultListener() {

                    @Override
                    public void onSuccess(GoogleLoginResultMessage _message) {
                    }

                    @Override
                    public void onError(GoogleLoginResultMessage _message) {
                    }
                });
            }
        }
    }

    // 성취도 기능
    public void achievementUnlock(Activity activity, String strAchievementID)
    {
        if (activity == null || mGoogleApiClient == null || !mGoogleApiClient.isConnected())
            return;

        // Achievement popups are attached to the given activity's content view. Without this, they
        // would show over the view set in the constructor.
        Games.setViewForPopups(mGoogleApiClient, activity.findViewById(android.R.id.content));
        Games.Achievements.unlock(mGoogleApiClient, strAchievementID);
    }

    public void achievementIncrement(Activity activity, String strAchievemnetID, int nIncrementSize) {
        if (activity == null || mGoogleApiClient == null || !mGoogleApiClient.isConnected())
            return;
        Games.setViewForPopups(mGoogleApiClient, activity.findViewById(android.R.id.content));
        Games.Achievements.increment(mGoogleApiClient, strAchievemnetID, nIncrementSize);
    }

    public void showAchievement(Activity _activity) {
        if (_activity == null || mGoogleApiClient == null || !mGoogleApiClient.isConnected())
            return;

        // The result comes back through onActivityResult with this code, where
        // RESULT_RECONNECT_REQUIRED is handled.
        _activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQEUST_CODE_ACHIEVEMENTS);
    }

    public void showLeaderBoard(Activity _activity) {
        if (_activity == null || mGoogleApiClient == null || !mGoogleApiClient.isConnected())
            return;
        _activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_CODE_LEADERBOARD);
    }

    public void leaderboardSubmitScore(String strLeaderboardID, int nScore) {
        // Scores are dropped silently when the client is not connected. Nothing is queued.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            return;
        }
        Games.Leaderboards.submitScore(mGoogleApiClient, strLeaderboardID, nScore);
    }

    /*
     * ============================================================
     *
     * Result listeners
     */

    /**
     * 아래 부분은 구글 플레이 서비스와 통신 및 처리에 대한 결과값을 리턴 받는 부분에 대한 부분이다. 플렛폼에 관게 없이 처리 결과에 대한
     * 부분을 받아서 일관성있게 게임에 메시지나 처리를 거친 후 다시 사용할 수 있게 해준다.
     */

    public void setLogoutListener(GoogleLoginResultListener _listener) {
        logoutListener = _listener;
    }

    /**
     * 이부분은 최종 결과 메시지를 리턴받는 부분이다.. 여러가지 방법들을 통해서 콜백부분을 만들수 있겠으나 프로그램의 구조에 맞게끔 구조를
     * 잡아서 프로그램의 흐름의 꼬임없이 예외 처리들을 일관성 있게가져간다.
     */
    public interface GoogleLoginResultListener extends GoogleLoginErrorListener {
        public void onSuccess(GoogleLoginResultMessage _message);
    }

    public interface GoogleLoginErrorListener {
        public void onError(GoogleLoginResultMessage _message);
    }

    /**
     * Told once about the outcome of the next connection attempt, then cleared. A suspension
     * counts as a failure.
     */
    public interface GoogleInitializeListener {
        public void onConnected();

        public void onConnectionFailed();
    }
}
