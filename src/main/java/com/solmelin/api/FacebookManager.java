/*
 * Wraps the Facebook Android SDK's static active Session to provide login, logout, profile and
 * friend lookups, invites and feed posts, each reporting to a caller-supplied listener with one of
 * the LISTENER_RESULT codes. Most public calls first check Ilovegame.IsConnect() and fail with
 * LISTENER_RESULT_ERROR_NETWORK before touching the SDK. The host activity is expected to call
 * initSession, onStart/onStop and onActivityResult, so that a shared session exists, receives
 * login results and forwards state changes to an optional FacebookSessionStatusListener. Posting
 * stores its arguments in fields, then performPublish and handlePendingAction use the
 * pendingAction field to show the feed dialog, and login callbacks return early while a post is
 * pending. Graph requests and dialogs complete asynchronously through SDK callbacks.
 */
package com.solmelin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solmelin.ilovegamesdk.R;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookManager {

	//Result message
	public static final int LISTENER_RESULT_OK = 0;
	/**
	 * Zero means success and every failure code is negative; for example, a missing network gives
	 * -4 and a cancelled login or dialog gives -5.
	 */
	public static final int LISTENER_RESULT_ERROR = -1;
	public static final int LISTENER_RESULT_ERROR_ETC = -2;
	public static final int LISTENER_RESULT_ERROR_TRYAGAIN = -3;
	public static final int LISTENER_RESULT_ERROR_NETWORK = -4;
	public static final int LISTENER_RESULT_ERROR_USER_CANCEL = -5;
	
    private static final String PERMISSION = "public_profile";
    /**
     * Static, so all FacebookManager instances share it and the most recently constructed
     * instance's choice wins; initSession, login and openActiveSession read it.
     */
    private static List<String> DEFAULT_PERMISSIONS = null;
    
	/**
	 * getProfileImageUrl fills the %s with a user id, so id 123 yields this template with 123 in
	 * place of %s.
	 */
	private final String PROFILE_IMAGE_DEFAULT_URL = "https://graph.facebook.com/%s/picture";
    
    //facebook post
    private FacebookResultListener postListener;
    /**
     * Holds the arguments of the latest post call until publishFeedDialog reads them; a new post
     * call overwrites them, and the dialog's completion code reads postListener and postActivity
     * when it fires, not when it is built.
     */
    private Activity postActivity;
    private String postName;
    private String postMessage;
    private String postCaption;
    private String postDescription;
    private String postLink;
    private String postPicture;
    
    /******
     * Login session callback 객체 
     *****/
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    
    /**
     * The listener receives the current active session, not the session argument the SDK passed to
     * the callback.
     */
    public interface FacebookSessionStatusListener {
    	public void onSessionStatus(Session session);
    }
    private FacebookSessionStatusListener sessionStatusListener = null;
    /**
     * Replaces any earlier listener; passing null stops notifications because the callback checks
     * for null.
     */
    public void setSessionStatusListener(FacebookSessionStatusListener _listener){
    	sessionStatusListener = _listener;
    }
    
    /**
     * One shared callback, attached in onStart, removed in onStop and passed when initSession
     * reopens a cached token; it ignores the state and the exception and only forwards
     * Session.getActiveSession().
     */
    private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Ilovegame.logDebug("SessionStatusCallback - call");
			if(sessionStatusListener != null){
				sessionStatusListener.onSessionStatus(Session.getActiveSession());
			}
		}
    }
    

    /**
     * Marks a post waiting to run; both login callbacks return without reporting while it is
     * POST_STATUS_UPDATE.
     */
    private enum PendingAction {
        NONE,
        POST_STATUS_UPDATE
    }
    /**
     * Null until performPublish first sets it; the comparisons with POST_STATUS_UPDATE treat null
     * the same as NONE.
     */
    private PendingAction pendingAction;
    
	/**
	 * Uses the list from Settings when it has at least one entry, otherwise a one-item list
	 * holding public_profile; for example, an empty configured list still yields [public_profile].
	 */
	public FacebookManager(){
		List<String> permission = Settings.get_facebookPermission();
		if(permission != null && permission.size() > 0){
			DEFAULT_PERMISSIONS = permission;
		}else{
			DEFAULT_PERMISSIONS = new ArrayList<String>();
			DEFAULT_PERMISSIONS.add(PERMISSION);
		}
	}
	
	/**
	 * Does nothing when no active session exists yet, so initSession must have created one for the
	 * shared callback to be attached.
	 */
	public void onStart(){
		if(Session.getActiveSession() != null){
			Session.getActiveSession().addCallback(statusCallback);
		}
	}
	
	/**
	 * Mirrors onStart, so the session does not keep calling the shared callback while the activity
	 * is stopped.
	 */
	public void onStop(){
		if(Session.getActiveSession() != null){
			Session.getActiveSession().removeCallback(statusCallback);
		}
	}
	
	/**
	 * Passes login activity results to the active session, which lets the openForRead or
	 * openActiveSession flows started by login finish.
	 */
	public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data){
		Session.getActiveSession().onActivityResult(_activity, requestCode, resultCode, data);
	}
	
	/**
	 * Adds SDK logging that includes access tokens. It creates and installs a session only when
	 * none is active; if the new session's state is CREATED_TOKEN_LOADED, it is opened for read
	 * with the default permissions and the shared callback. An existing session is left as it is.
	 */
	public void initSession(Activity _activity){
		
		com.facebook.Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		
		Session session = Session.getActiveSession();
		if(session == null){
			session = new Session(_activity);
			Session.setActiveSession(session);
			
			if(session.getState().equals(SessionState.CREATED_TOKEN_LOADED)){
				session.openForRead(new Session.OpenRequest(_activity).setPermissions(DEFAULT_PERMISSIONS).setCallback(statusCallback));
			}
		}
	}
	
	/**
	 * A missing active session counts as not open.
	 */
	public boolean isOpened(){
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * A null or empty token is returned as an empty string, so this method never returns null.
	 */
	public String getAccessToken(){
		String token = Session.getActiveSession().getAccessToken();
		if(TextUtils.isEmpty(token)){
			token = "";
		}
		return token;
	}
	
	/**
	 * There are two paths. A session that is neither open nor closed is opened for read with the
	 * default permissions; otherwise openActiveSession starts a new active session with login UI.
	 * The listener gets OK once the session opens, USER_CANCEL for a cancel exception, and
	 * ERROR_ETC with the exception message for other errors.
	 */
	public void login(final Activity _activity, final FacebookResultListener _listener){
		if(!Ilovegame.IsConnect()){
			_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_NETWORK, ILoveCommonUtil.getStringByRes(_activity, R.string.ilove_msg_check_network_status) )); // 네트워크 확인
			return;
		}
		
		Session session = Session.getActiveSession();
		
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(_activity).setPermissions(DEFAULT_PERMISSIONS).setCallback(new Session.StatusCallback() {
				@Override
					public void call(Session session, SessionState state, Exception exception) {
					// This callback fires on each state change; returning here keeps login from
					// reporting while a post is pending.
					if (pendingAction == PendingAction.POST_STATUS_UPDATE) {
						return;
					}
					
					Ilovegame.logDebug("state : "+session.getState());
					
					if (session.isOpened()) {
						_listener.onSuccess(new FacebookResultMessage(LISTENER_RESULT_OK, ""));
					} else if (session.isClosed()) {
						if(exception instanceof FacebookOperationCanceledException) {
							_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_USER_CANCEL, ILoveCommonUtil.getStringByRes(_activity, R.string.ilove_msg_login_cancel) )); 
						} else if (exception != null) {
							Ilovegame.logDebug("Exception description : " + exception.getMessage());
							_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_ETC, exception.getMessage() )); 
						}
					}
				}
			}));			
		}else{
			openActiveSession(_activity, _listener);
		}
		
		
	}
	
	/**
	 * The boolean true allows the SDK to show login UI. Unlike the inline callback in login, this
	 * one checks the exception before the session state, so an exception is reported even if the
	 * session is open.
	 */
	private void openActiveSession(final Activity _activity, final FacebookResultListener _listener) {
	    Session.openActiveSession(_activity, true, DEFAULT_PERMISSIONS, new Session.StatusCallback() {
	        @Override
			public void call(Session session, SessionState state, Exception exception) {
	        	if (pendingAction == PendingAction.POST_STATUS_UPDATE) {
					return;
				}
	        	
	        	if(exception instanceof FacebookOperationCanceledException) {
	        		_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_USER_CANCEL, ILoveCommonUtil.getStringByRes(_activity, R.string.ilove_msg_login_cancel) )); 
				} else if (exception != null) {
					Ilovegame.logDebug("Exception description : " + exception.getMessage());
					_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_ETC, exception.getMessage() )); 
				} else if (session != null && session.isOpened()) {
					_listener.onSuccess(new FacebookResultMessage(LISTENER_RESULT_OK, ""));
				}
	        }
	    });
	}
	
	/**
	 * Sends a Graph "me" request and reports the GraphUser; an SDK request error becomes
	 * LISTENER_RESULT_ERROR with the SDK's message. Unlike most public calls, there is no network
	 * check here, and a missing session is reported directly as "Session is null".
	 */
	public void localUser(final FacebookLocalUserListener _listener){
		Session currentSession = Session.getActiveSession();
		if(currentSession != null){
			Request request = Request.newMeRequest(currentSession, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser me, Response response) {
					FacebookRequestError error = response.getError();
					if(error == null){
						_listener.onSuccess(LISTENER_RESULT_OK, me);
					}else{
						_listener.onError(new FacebookResultMessage(FacebookManager.LISTENER_RESULT_ERROR, error.getErrorMessage()));
					}
				}
			});

			Bundle parameters = new Bundle();
			// Asks Graph for just these four fields of the user.
			parameters.putString("fields", "id,name,link,email");
			
			request.setParameters(parameters);
			
			// Returns at once; the callback above runs when the response arrives.
			Request.executeBatchAsync(request);
		}else{
			_listener.onError(new FacebookResultMessage(FacebookManager.LISTENER_RESULT_ERROR, "Session is null"));
		}
	}
	
	/**
	 * Unlike the other calls, the listener is optional here. The method closes the session and
	 * clears its stored token information, then reports success immediately without waiting for a
	 * session callback; an already closed session is reported as an error.
	 */
	public void logout(final Activity _activity, FacebookResultListener _listener){
		
		if(!Ilovegame.IsConnect()){
			if(_listener != null ) _listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_NETWORK, ILoveCommonUtil.getStringByRes(_activity, R.string.ilove_msg_check_network_status) ) ); // 네트워크 확인
			return;
		}
		
		Session session = Session.getActiveSession();
		if(!session.isClosed()){
			session.closeAndClearTokenInformation();
			
			if(_listener != null) _listener.onSuccess(new FacebookResultMessage(LISTENER_RESULT_OK, "" ));
		}else{
			if(_listener != null) _listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR, "Session already closed." ) );
		}
	}
	
	/**
	 * Requests the user's friends and passes the GraphUser list through unchanged; a Graph error
	 * maps to LISTENER_RESULT_ERROR with the SDK's message.
	 */
	public void getFriends(final Activity _activity, final FacebookGetFriendListener _listener){
		
		
		if(!Ilovegame.IsConnect()){
			_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_NETWORK, ILoveCommonUtil.getStringByRes(_activity, R.string.ilove_msg_check_network_status)));
			return;
		}
		
		Session currentSession = Session.getActiveSession();
		Request request = Request.newMyFriendsRequest(currentSession, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				FacebookRequestError error = response.getError();
				if(error == null){
					Ilovegame.logDebug("getFriends : "+users.toString());
					_listener.onSuccess(LISTENER_RESULT_OK, users);
				}else{
					_listener.onError(new FacebookResultMessage(FacebookManager.LISTENER_RESULT_ERROR, error.getErrorMessage()));
				}
			}
		});

		// Edits the request's own parameter bundle in place, rather than setting a new bundle as
		// localUser does, so only id and name are asked for.
		Bundle params = request.getParameters();
		params.putString("fields", "id,name");
		request.executeAsync();
	}
	
	/**
	 * Queries me/invitable_friends, sorts the returned data array by name and hands the sorted
	 * copy to the listener. If the graph object has no inner JSON or no data array, neither
	 * listener method is called.
	 */
	public void getInviteFriends(final Activity _activity, final FacebookGetInviteListener _listener){
		
		if(!Ilovegame.IsConnect()){
			_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_NETWORK, ILoveCommonUtil.getStringByRes(_activity, R.string.ilove_msg_check_network_status) ) ); // 네트워크 확인
			return;
		}
		
		Session currentSession = Session.getActiveSession();
		Request request = new Request( currentSession, "me/invitable_friends", null, HttpMethod.GET, new Request.Callback(){
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if(error == null){
	                if(response.getGraphObject() != null){
	                	JSONObject json = response.getGraphObject().getInnerJSONObject();
		                if(json != null){
		                	JSONArray jsonArray = json.optJSONArray("data");
		                	if(jsonArray != null){
		                		// String.compareTo orders by char code and is case-sensitive, so
		                		// "Zoe" sorts before "adam"; optString turns a missing name into
		                		// "", which sorts first.
		                		jsonArray = sortJSONArray(jsonArray, new Comparator<JSONObject>(){
									@Override public int compare(JSONObject lhs, JSONObject rhs) {
										return lhs.optString("name").compareTo(rhs.optString("name"));
									}
		                		});
		                		Ilovegame.logDebug("getFriends : "+jsonArray.toString());
			                    _listener.onSuccess(LISTENER_RESULT_OK, jsonArray);
		                	}
		                }
	                }else{
	                	// A response with no graph object is reported with the whole response's
	                	// text as the message.
	                	_listener.onError(new FacebookResultMessage(FacebookManager.LISTENER_RESULT_ERROR, response.toString()));
	                }
				}else{
					_listener.onError(new FacebookResultMessage(FacebookManager.LISTENER_RESULT_ERROR, error.getErrorMessage()));
				}
			}
		});
		request.executeAsync();
	}
	
	//sort
	private JSONArray sortJSONArray(JSONArray array, Comparator<JSONObject> c) {
		// Copies the entries into a list so Collections.sort, which is stable, can apply the
		// comparator, then builds a new JSONArray in that order; the input array is not reordered.
		// The cast assumes each entry is a JSON object.
		final List <JSONObject> asList = new ArrayList <JSONObject>(array.length());
		for(int i = 0; i < array.length(); i++) {
			asList.add((JSONObject) array.opt(i));
		}
		Collections.sort(asList, c);
		final JSONArray res = new JSONArray();
		for(final JSONObject obj : asList) {
			res.put(obj);
		}
		return res;
	}
	
    // Post -------------------------
	public void post(final Activity _activity, String name, String message, String caption, String description, String link, String picture, final FacebookResultListener _listener) {
		
		if(!Ilovegame.IsConnect()){
			_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_NETWORK, ILoveCommonUtil.getStringByRes(_activity, R.string.ilove_msg_check_network_status) ) ); // 네트워크 확인
			return;
		}
		
		// These values are read later by publishFeedDialog, reached through performPublish and
		// handlePendingAction.
		postActivity = _activity;
		postName = name;
		postMessage = message;
		postCaption = caption;
		postDescription = description;
		postLink = link;
		postPicture = picture;
		postListener = _listener;
		
		performPublish(PendingAction.POST_STATUS_UPDATE);
	}
	    
	/**
	 * Builds the feed dialog from the stored post fields and the active session. A post_id in the
	 * result gives OK with that id as the message; no post_id or a cancel exception gives
	 * USER_CANCEL; any other error gives LISTENER_RESULT_ERROR with a fixed text.
	 */
	private void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("name", postName);
		params.putString("caption", postCaption);
		params.putString("description", postDescription);
		params.putString("link", postLink);
		params.putString("picture", postPicture);
		
		WebDialog feedDialog = (
			new WebDialog.FeedDialogBuilder(postActivity, Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null) {
							// When the story is posted, echo the success and the post Id.
							final String postId = values.getString("post_id");
							if (postId != null) {
								postListener.onSuccess(new FacebookResultMessage(LISTENER_RESULT_OK, postId));
							} else {
								// User clicked the Cancel button
								postListener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_USER_CANCEL, ILoveCommonUtil.getStringByRes(postActivity, R.string.ilove_msg_user_cancelled)));
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							postListener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_USER_CANCEL, ILoveCommonUtil.getStringByRes(postActivity, R.string.ilove_msg_user_cancelled)));
						} else {
							// Generic, ex: network error
							postListener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR, "Error posting"));
						}
					}
				})
			.build());
		feedDialog.show();
	}
	
	/**
	 * True only for an existing session whose granted permissions include publish_actions.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("publish_actions");
	}
	
	/**
	 * The action is recorded only when a session exists. It runs now if the session holds
	 * publish_actions or is open; otherwise it is dropped and the post listener hears an error.
	 */
	private void performPublish(PendingAction action) {
		Session session = Session.getActiveSession();
		// With no active session the method returns without calling postListener.
		if (session != null) {
			pendingAction = action;
			
			// Both accepted branches lead to handlePendingAction, so the feed dialog is shown when
			// the session is open or already holds publish_actions, and no extra permission is
			// requested here.
			if (hasPublishPermission()) {
				// We can do the action right away.
				handlePendingAction();
			} else if (session.isOpened()) {
	            handlePendingAction();
			} else {
				pendingAction = PendingAction.NONE;
				postListener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR, "Session is not opened."));
			}
		}
	}
	
	/**
	 * Resets pendingAction to NONE before dispatching, so login callbacks stop skipping once the
	 * dialog is about to show, and a repeated call finds NONE and does nothing.
	 */
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;
		
		switch (previouslyPendingAction) {
			case POST_STATUS_UPDATE: {
				publishFeedDialog();
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Shows a requests dialog, using "title" and "message" when the given title or message is null
	 * or empty. A non-null _username is passed to setTo as the recipient. Cancel exceptions map to
	 * USER_CANCEL, and other errors map to LISTENER_RESULT_ERROR with the exception's text.
	 */
	public void invite(final Activity _activity, String _username, String _title, String _message, final FacebookInviteSuccessListener _listener){
		
		if(!Ilovegame.IsConnect()){
			_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_NETWORK, ILoveCommonUtil.getStringByRes(_activity, R.string.ilove_msg_check_network_status) ) ); // 네트워크 확인
			return;
		}
		
		String title = TextUtils.isEmpty(_title)?"title":_title;
		String message = TextUtils.isEmpty(_message)?"message":_message;
		
		WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(_activity, Session.getActiveSession())
			.setTitle(title)
			.setMessage(message)
			.setOnCompleteListener(new WebDialog.OnCompleteListener() {

				@Override
				public void onComplete(Bundle values, FacebookException error) {
					if (error != null) {
						Ilovegame.logDebug("Web dialog encountered an error. : " + error.toString());
						
						if (error instanceof FacebookOperationCanceledException){
							_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_USER_CANCEL, ILoveCommonUtil.getStringByRes(_activity, R.string.ilove_msg_user_cancelled)));
						}
						else if (error instanceof FacebookServiceException) {
							// Service errors are split by their Graph error code, so the code
							// checked below reports the same cancel result as a cancel exception.
							FacebookServiceException er = (FacebookServiceException)error;
							if(er.getRequestError().getErrorCode() == 4201){ // user cancel
								_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_USER_CANCEL, ILoveCommonUtil.getStringByRes(_activity, R.string.ilove_msg_user_cancelled)));
							}else{
								_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR, er.toString()));
							}
						}
						else {
							_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR, error.toString()));
						}
					} else {
						Ilovegame.logDebug("Web dialog complete: " + values );
						// to[0] is the first recipient id in the result bundle; any further
						// recipients are not passed on, and an empty result counts as an error.
						String invitedId = values.getString("to[0]");
						if(!TextUtils.isEmpty(invitedId)){
							_listener.onSuccess(LISTENER_RESULT_OK, invitedId);
						}else{
							_listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR, "invited Id is empty"));
						}
					}
				}
				
			});
		
		if(_username != null){
			builder.setTo(_username);
		}
		
		WebDialog requestsDialog = builder.build();
		requestsDialog.show();
	}
	
	/**
	 * String.format prints a null id as the text "null" inside the URL.
	 */
	public String getProfileImageUrl(String _id){
		return String.format(PROFILE_IMAGE_DEFAULT_URL, _id);
	}
	
	/**
	 * Used by login, logout and post; on success the message is an empty string, except for post,
	 * where it is the post id.
	 */
	public interface FacebookResultListener extends FacebookErrorListener{
		public void onSuccess(FacebookResultMessage resultMessage);
	}
	
	/**
	 * Every listener here extends this one, so all failure paths share one callback that carries a
	 * FacebookResultMessage with one of the LISTENER_RESULT codes.
	 */
	public interface FacebookErrorListener{
		public void onError(FacebookResultMessage resultMessage);
	}
	
	/**
	 * Receives the GraphUser list from getFriends.
	 */
	public interface FacebookGetFriendListener extends FacebookErrorListener{
		public void onSuccess(int resultCode, List<GraphUser> friends);
	}
	
	/**
	 * Receives the name-sorted invitable friends array from getInviteFriends.
	 */
	public interface FacebookGetInviteListener extends FacebookErrorListener{
		public void onSuccess(int resultCode, JSONArray friends);
	}
	
	/**
	 * Receives the GraphUser that localUser fetched.
	 */
	public interface FacebookLocalUserListener extends FacebookErrorListener{
		public void onSuccess(int resultCode, GraphUser user);
	}
	
	/**
	 * Receives the first recipient id from the invite dialog.
	 */
	public interface FacebookInviteSuccessListener extends FacebookErrorListener{
		public void onSuccess(int resultCode, String invitedId);
	}
	
}
