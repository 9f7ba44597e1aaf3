/*
 * Implements the SDK's public BandManager calls by taking a request from one of the generated API
 * objects and running it through the shared ApiRunner, which reports the outcome on the caller's
 * callbacks. init() must run before anything else. It loads the asset configuration, creates the
 * token store and the AuthManagerImpl built on it, and obtains the ApiRunner, and every other
 * method reads those fields. Login is split in two: login() picks a path from the stored login
 * state, and onActivityResult() turns the login screen's result into a token request, a cancel or
 * an error. The posting and chat methods fold the link-button fields into one JSON string before
 * sending. The open and install methods go to BandPackageUtils without any network request.
 */
package com.peldatia.android.bandsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldatia.android.bandsdk.api.ApiCallbacks;
import com.peldatia.android.bandsdk.api.DelegatableApiCallback;
import com.peldatia.android.bandsdk.api.LoginCallbacks;
import com.peldatia.android.bandsdk.apis.AccountApis;
import com.peldatia.android.bandsdk.apis.AccountApis_;
import com.peldatia.android.bandsdk.apis.BandApis;
import com.peldatia.android.bandsdk.apis.BandApis_;
import com.peldatia.android.bandsdk.apis.ChatApis;
import com.peldatia.android.bandsdk.apis.ChatApis_;
import com.peldatia.android.bandsdk.apis.FriendApis;
import com.peldatia.android.bandsdk.apis.FriendApis_;
import com.peldatia.android.bandsdk.apis.GuildBandApis;
import com.peldatia.android.bandsdk.apis.GuildBandApis_;
import com.peldatia.android.bandsdk.apis.MemberApis;
import com.peldatia.android.bandsdk.apis.MemberApis_;
import com.peldatia.android.bandsdk.apis.OfficialBandApis;
import com.peldatia.android.bandsdk.apis.OfficialBandApis_;
import com.peldatia.android.bandsdk.entity.AccessToken;
import com.peldatia.android.bandsdk.entity.BandKey;
import com.peldatia.android.bandsdk.entity.Bands;
import com.peldatia.android.bandsdk.entity.Friends;
import com.peldatia.android.bandsdk.entity.Members;
import com.peldatia.android.bandsdk.entity.OfficialBand;
import com.peldatia.android.bandsdk.entity.PostInfo;
import com.peldatia.android.bandsdk.entity.Profile;
import com.peldatia.android.bandsdk.entity.Quotas;
import com.peldatia.android.bandsdk.env.ApiMode;
import com.peldatia.android.bandsdk.log.Logger;
import com.peldatia.android.bandsdk.log.LoggerFactory;
import com.peldatia.android.bandsdk.util.BandPackageUtils;
import com.peldatia.band.annotations.api.Page;
import com.peldatia.band.annotations.api.Pageable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BandManagerImpl
 */
final class BandManagerImpl implements BandManager {
	private static Logger logger = LoggerFactory.getLogger(BandManagerImpl.class);

	/**
	 * API Interface Declarations
	 */
	private AccountApis accountApis = new AccountApis_();
	/**
	 * Each object supplies the request that apiRunner.run executes. These fields are set once with
	 * the instance and never reassigned.
	 */
	private BandApis bandApis = new BandApis_();
	private OfficialBandApis officialBandApis = new OfficialBandApis_();
	private GuildBandApis guildBandApis = new GuildBandApis_();
	private ChatApis chatApis = new ChatApis_();
	private MemberApis memberApis = new MemberApis_();
	private FriendApis friendApis = new FriendApis_();

	/**
	 * Stays null until init() runs, so any API method called before init fails on this field.
	 */
	private ApiRunner apiRunner;

	/**
	 * Constants definition.
	 */
	private static final String EMPTY_CUSTOM_URL_JSON = "{\"ios\":\"\",\"android\":\"\",\"text\":\"\"}";

	/**
	 * Variables
	 */
	private String clientId;

	/**
	 * Created in init(). logout() clears it directly, and the same instance is handed to
	 * authManager, so both see the same stored tokens.
	 */
	private BandSharedPreference preference;
	private AuthManagerImpl authManager;

	// true once init() has been called.
	private boolean isInitialized = false;

	/**
	 * init BandManagerImpl.
	 * 
	 * @param context
	 * @param clientId
	 * @param clientSecret
	 */
	@Override
	public void init(Context context, String clientId, String clientSecret, boolean isLoggable) {
		// Runs before anything reads Config, so the api-mode check at the end of init sees the
		// values from the asset file. A second init call finds the loader already loaded and keeps
		// the first values.
		ConfigLoader.getInstance(context).load();

		this.clientId = clientId;
		// Set before the remaining fields are created, so isInitialized() reports true even if a
		// later step in init throws.
		isInitialized = true;
		preference = new BandSharedPreference(context);
		// The client id and secret are passed on to the auth manager, which gets the same
		// preference instance used by logout().
		this.authManager = new AuthManagerImpl(preference, clientId, clientSecret);
		apiRunner = ApiRunner.getInstance(context);
		LoggerFactory.setLoggable(isLoggable);
		// A short on-screen notice appears whenever the loaded mode is not REAL, for example
		// STAGE, TEST or DEV read from sdk-config.properties.
		if (Config.getApiMode() != ApiMode.REAL) {
			Toast.makeText(context, "api mode : " + Config.getApiMode(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the stored access token after validating it.
	 * 
	 * @param apiCallbacks
	 */
	@Override
	public void getAccessToken(final ApiCallbacks<String> apiCallbacks) {
		// The server-side check comes first. The value passed back is the token stored locally,
		// not anything from the response, which has no body (Void). Other outcomes are left to
		// DelegatableApiCallback, which is built with the caller's callbacks.
		apiRunner.run(accountApis.validateAccessToken(), new DelegatableApiCallback<Void>(apiCallbacks) {
			@Override
			public void onResponse(Void response) {
				apiCallbacks.onResponse(authManager.getStoredAccessToken());
			}
		});
	}

	/**
	 * Launch Login Activity and handling.
	 * 
	 * @param activity Origin activity.
	 * @param loginCallbacks Delegation callbacks for login process.
	 */
	@Override
	public void login(final Activity activity, final LoginCallbacks<AccessToken> loginCallbacks) {
		// Each known state takes a different path. With LOGIN the token goes to
		// validateAndRefreshAccessTokenBeforeRequest, with LOGIN_BUT_EXPIRED it is refreshed, and
		// with LOGOUT the login screen is launched. Any other state does nothing and calls no
		// callback.
		switch (authManager.getLoginState()) {
			case LOGIN:
				authManager.validateAndRefreshAccessTokenBeforeRequest(activity, loginCallbacks);
				break;
			case LOGIN_BUT_EXPIRED:
				authManager.refreshAccessToken(activity, loginCallbacks);
				break;
			case LOGOUT:
				authManager.launchLoginActivity(activity, loginCallbacks);
				break;
			default:
				break;
		}
	}

	/**
	 * Clear access token, refresh token. Local data will be removed too.
	 */
	@Override
	public void logout(ApiCallbacks<Void> apiCallbacks) {
		// Only local storage is cleared, and that includes the stored user key. No server request
		// is made, and the callback runs synchronously with null.
		preference.clear();
		apiCallbacks.onResponse(null);
	}

	/**
	 * Disconnect Native SDK from user's BAND. NOT logout from user.
	 * 
	 * @param apiCallbacks
	 */
	@Override
	public void disconnect(ApiCallbacks<Void> apiCallbacks) {
		// Server-side only. Tokens stored in preferences are left in place; only logout() removes
		// them.
		apiRunner.run(accountApis.disconnect(), apiCallbacks);
	}

	/**
	 * handling auth process.<br/>
	 * use this method on {@link Activity#onActivityResult(int, int, android.content.Intent)}
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param callbacks
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, LoginCallbacks<AccessToken> callbacks) {

		// Results for any other request code are ignored. Result codes not listed below also
		// produce no callback.
		if (requestCode == 100) {
			switch (resultCode) {
				case 1000: // LOGIN Success
					// The authorization code is handed to the auth manager, which exchanges it for
					// a token and reports on the same callbacks.
					String code = data.getStringExtra("code");
					logger.d("authorization code received from AuthActivity. code : " + code);
					authManager.getAccessToken(activity, code, callbacks);
					break;

				case 1001: // User Cancel
					// A cancel is reported only through onCancel, never as an error.
					callbacks.onCancel();
					break;

				case 1002: // Authentication Exception
					// The message uses the two error extras only when both are present. Otherwise,
					// for example when data is null, it reads "auth result code :1002".
					StringBuilder resultDesc = new StringBuilder();
					if (data != null) {
						String error = data.getStringExtra("error");
						String errorDescription = data.getStringExtra("error_description");
						if (error != null && errorDescription != null) {
							resultDesc.append("error:").append(error);
							resultDesc.append(", errorDescription:").append(errorDescription);

						} else {
							resultDesc.append("auth result code").append(" :").append(resultCode);
						}
					} else {
						resultDesc.append("auth result code").append(" :").append(resultCode);
					}
					// The built message is wrapped in a VolleyError so it reaches onError through
					// the same callback type as request failures.
					callbacks.onError(new VolleyError(resultDesc.toString()));
					break;

				default:
					break;
			}
		}
	}

	/**
	 * get current user profile.
	 * 
	 * @param callbacks Delegation callbacks for profile response.
	 */
	@Override
	public void getProfile(final ApiCallbacks<Profile> callbacks) {
		apiRunner.run(accountApis.getProfile(), callbacks);
	}

	/**
	 * get band list.
	 */
	@Override
	public void getBands(ApiCallbacks<Bands> apiCallbacks) {
		apiRunner.run(bandApis.bands(), apiCallbacks);
	}

	/**
	 * get friend list.
	 * 
	 * @param apiCallbacks
	 */
	@Override
	public void getFriends(ApiCallbacks<Friends> apiCallbacks) {
		apiRunner.run(friendApis.friends(), apiCallbacks);
	}

	@Override
	public void getBandMembers(String bandKey, boolean excludeMyself, ApiCallbacks<Members> apiCallbacks) {
		// excludeMyself is forwarded unchanged to the members request.
		apiRunner.run(memberApis.members(bandKey, excludeMyself), apiCallbacks);
	}

	/**
	 * post text on band
	 * 
	 * @param bandKey
	 * @param postBody
	 * @param postImageUrl
	 * @param linkMainText
	 * @param linkSubText
	 * @param linkButtonText
	 * @param androidCustomUrl
	 * @param iosCustomUrl
	 * @param apiCallbacks
	 */
	@Override
	public void writePost(String bandKey, String postBody, String postImageUrl, String linkMainText, String linkSubText, String linkButtonText, String androidCustomUrl, String iosCustomUrl, ApiCallbacks<Void> apiCallbacks) {
		// The button text and both platform URLs travel as a single JSON string rather than as
		// separate parameters. See makeCustomUrlJsonString.
		String customQuery = makeCustomUrlJsonString(linkButtonText, androidCustomUrl, iosCustomUrl);
		apiRunner.run(bandApis.post(bandKey, postBody, postImageUrl, linkMainText, linkSubText, customQuery), apiCallbacks);
	}

	/**
	 * send chat message(invite)
	 * 
	 * @param receiverKey
	 * @param bandKey
	 * @param linkMainText
	 * @param linkSubText
	 * @param imageUrl
	 * @param linkButtonText
	 * @param androidCustomUrl
	 * @param iosCustomUrl
	 * @param apiCallbacks
	 */
	@Override
	public void sendInvitation(String receiverKey, String bandKey, String linkMainText, String linkSubText, String imageUrl, String linkButtonText, String androidCustomUrl,
			String iosCustomUrl, ApiCallbacks<Void> apiCallbacks) {
		String customQuery = makeCustomUrlJsonString(linkButtonText, androidCustomUrl, iosCustomUrl);
		// Same payload shape as sendMessage; only the chat request differs (invite instead of
		// message).
		apiRunner.run(chatApis.invite(receiverKey, bandKey, linkMainText, linkSubText, imageUrl, customQuery), apiCallbacks);
	}

	/**
	 * send chat message(message)
	 * 
	 * @param receiverKey
	 * @param bandKey
	 * @param linkMainText
	 * @param linkSubText
	 * @param imageUrl
	 * @param linkButtonText
	 * @param androidCustomUrl
	 * @param iosCustomUrl
	 * @param apiCallbacks
	 */
	@Override
	public void sendMessage(String receiverKey, String bandKey, String linkMainText, String linkSubText, String imageUrl, String linkButtonText, String androidCustomUrl, String iosCustomUrl,
			ApiCallbacks<Void> apiCallbacks) {
		String customQuery = makeCustomUrlJsonString(linkButtonText, androidCustomUrl, iosCustomUrl);
		apiRunner.run(chatApis.message(receiverKey, bandKey, linkMainText, linkSubText, imageUrl, customQuery), apiCallbacks);
	}

	/**
	 * create guild band
	 * 
	 * @param name
	 * @param apiCallbacks
	 */
	@Override
	public void createGuildBand(String name, ApiCallbacks<BandKey> apiCallbacks) {
		// The response carries the key of the newly created band as a BandKey.
		apiRunner.run(guildBandApis.createBand(name), apiCallbacks);
	}

	/**
	 * join guild band
	 * 
	 * @param bandKey
	 * @param name
	 * @param imageFile
	 * @param apiCallbacks
	 */
	@Override
	public void joinGuildBand(String bandKey, String name, File imageFile, ApiCallbacks<Void> apiCallbacks) {
		apiRunner.run(guildBandApis.joinBand(bandKey, name, imageFile), apiCallbacks);
	}

	/**
	 * leave guild band
	 * 
	 * @param bandKey
	 * @param apiCallbacks
	 */
	@Override
	public void leaveGuildBand(String bandKey, ApiCallbacks<Void> apiCallbacks) {
		apiRunner.run(guildBandApis.leaveBand(bandKey), apiCallbacks);
	}

	/**
	 * Call get quota API.
	 * 
	 * @param apiCallbacks
	 */
	@Override
	public void getQuota(ApiCallbacks<Quotas> apiCallbacks) {
		apiRunner.run(accountApis.getQuotas(), apiCallbacks);
	}

    @Override
    public void joinOfficialBand(ApiCallbacks<Void> apiCallbacks) {
        apiRunner.run(officialBandApis.joinOfficialBand(), apiCallbacks);
    }

    @Override
    public void getOfficialBandInformation(ApiCallbacks<OfficialBand> apiCallbacks) {
        // The data comes from the isOfficialBandMember request and is delivered as an
        // OfficialBand.
        apiRunner.run(officialBandApis.isOfficialBandMember(), apiCallbacks);
    }

    /**
	 * install Native BAND app.
	 * 
	 * @param activity
	 */
	@Override
	public void installBandApp(Activity activity) {
		BandPackageUtils.installBand(activity);
	}

	/**
	 * get guild band's posts.
	 * @param bandKey  : band key
	 * @param page : page
     * @param apiCallbacks : ApiCallbacks
     */
	@Override
	public void getGuildBandPosts(String bandKey, Page page, ApiCallbacks<Pageable<PostInfo>> apiCallbacks) {
		// Paging is driven by the Page argument, and each result arrives as a Pageable of
		// PostInfo. The three methods below follow the same pattern.
		apiRunner.run(guildBandApis.getPosts(bandKey, page), apiCallbacks);
	}

	/**
	 * get guild band's notices.
	 * @param bandKey
     * @param page
     * @param apiCallbacks
     */
	@Override
	public void getGuildBandNotices(String bandKey, Page page, ApiCallbacks<Pageable<PostInfo>> apiCallbacks) {
		apiRunner.run(guildBandApis.getNotices(bandKey, page), apiCallbacks);
	}

	/**
	 * get official band's posts.
	 * @param bandKey
     * @param page
     * @param apiCallbacks
     */
	@Override
	public void getOfficialBandPosts(String bandKey, Page page, ApiCallbacks<Pageable<PostInfo>> apiCallbacks) {
		apiRunner.run(officialBandApis.getPosts(bandKey, page), apiCallbacks);
	}

	/**
	 * get official band's notices.
	 * @param bandKey
     * @param page
     * @param apiCallbacks
     */
	@Override
	public void getOfficialBandNotices(String bandKey, Page page, ApiCallbacks<Pageable<PostInfo>> apiCallbacks) {
		apiRunner.run(officialBandApis.getNotices(bandKey, page), apiCallbacks);
	}

	/**
	 * open Native BAND
	 * 
	 * @param activity
	 * @param bandKey
	 */
	@Override
	public void openBand(Activity activity, String bandKey) {
		// Hands off to the installed app through BandPackageUtils. No API request or login check
		// happens here.
		BandPackageUtils.moveToBand(activity, bandKey);
	}

	/**
	 * open Native BAND post
	 * 
	 * @param activity
	 * @param bandKey
	 * @param postKey
	 */
	@Override
	public void openPost(Activity activity, String bandKey, String postKey) {
		BandPackageUtils.moveToPost(activity, bandKey, postKey);
	}

	/**
	 * open Native BAND chat
	 * 
	 * @param activity
	 * @param bandKey
	 */
	@Override
	public void openBandChat(Activity activity, String bandKey) {
		BandPackageUtils.moveToChat(activity, bandKey);
	}

	/**
	 * make link button's custom url json string pair.
	 * 
	 * @param linkButtonText
	 * @param androidCustomUrl
	 * @param iosCustomUrl
	 * @return
	 */
    private String makeCustomUrlJsonString(String linkButtonText, String androidCustomUrl, String iosCustomUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", linkButtonText);
            jsonObject.put("android", androidCustomUrl);
            jsonObject.put("ios", iosCustomUrl);

            // TextUtils.isEmpty treats null and "" alike.
            if (TextUtils.isEmpty(linkButtonText)) {
                jsonObject.put("text", "");
            } else {
                jsonObject.put("text", linkButtonText);
            }

            if (TextUtils.isEmpty(androidCustomUrl)) {
                jsonObject.put("android", "");
            } else {
                jsonObject.put("android", androidCustomUrl);
            }

            if (TextUtils.isEmpty(iosCustomUrl)) {
                jsonObject.put("ios", "");
            } else {
                jsonObject.put("ios", iosCustomUrl);
            }
        } catch (JSONException ignored) {
        }
        // If a put throws, the JSONException is swallowed and whatever keys were added up to that
        // point are serialized.
        return jsonObject.toString();
    }

    @Override
	public boolean isInitialized() {
		return isInitialized;
	}

	@Override
	public AuthManager getAuthManager() {
		return authManager;
	}

	/**
	 * print debugging information.
	 */
	@Override
	public void debugStatus() {
		logger.d("- BandManager Status ----------------------------------------");
		logger.d("isInitialized() : %b", isInitialized);
		// authManager is logged through its toString, or as null before init().
		logger.d("authManager : %s", authManager);
		logger.d("-------------------------------------------------------------");
	}

}
