/*
 * Keeps the app's authorization-code login. It starts the login screen, exchanges an authorization
 * code for a token, and validates or refreshes the token stored in BandSharedPreference. Login
 * state is derived only from the stored issue time and lifetime. Every API call ends with a check
 * that refreshes the token early when fewer than ten minutes remain. Validations and refreshes run
 * as ordinary Api calls through ApiRunner, chained so that a success updates the preference before
 * the caller is told.
 */
package com.peldatia.android.bandsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.peldatia.android.bandsdk.activity.BandAuthWebActivity;
import com.peldatia.android.bandsdk.api.ApiCallbacks;
import com.peldatia.android.bandsdk.api.DelegatableApiCallback;
import com.peldatia.android.bandsdk.api.LoginCallbacks;
import com.peldatia.android.bandsdk.apis.AccountApis;
import com.peldatia.android.bandsdk.apis.AccountApis_;
import com.peldatia.android.bandsdk.apis.AuthApis;
import com.peldatia.android.bandsdk.apis.AuthApis_;
import com.peldatia.android.bandsdk.entity.AccessToken;
import com.peldatia.android.bandsdk.entity.Profile;
import com.peldatia.android.bandsdk.log.Logger;
import com.peldatia.android.bandsdk.log.LoggerFactory;
import com.peldatia.android.bandsdk.util.BandPackageUtils;
import com.peldatia.band.annotations.api.Api;

import java.util.Date;
import java.util.Locale;

final class AuthManagerImpl implements AuthManager {
    private static final Logger logger = LoggerFactory.getLogger(AuthManagerImpl.class);

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600,000 ms before expiry opens the early
     * refresh window.
     */
    private static final long TOKEN_REFRESH_PREPARE_TIME = 10 * 60 * 1000; // 10분


    /**
     * Derived by getLoginState from stored timing only; the token value itself is not checked.
     */
    public static enum LoginState {
        LOGIN, LOGIN_BUT_EXPIRED, LOGOUT
    }

    private BandSharedPreference preference;

    private AuthApis authApis;
    private AccountApis accountApis;

    /**
     * clientId goes with every authorize, issue and refresh call; the secret only with the token
     * issue and refresh calls.
     */
    private String clientId;
    private String clientSecret;


    AuthManagerImpl(BandSharedPreference preference, String clientId, String clientSecret) {
        this.authApis = new AuthApis_();
        this.accountApis = new AccountApis_();
        this.preference = preference;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public String getStoredAccessToken() {
        return preference.getAccessToken();
    }

    @Override
    public String getStoredUserKey() {
        return preference.getUserKey();
    }

    @Override
    public void checkAndRefreshAccessToken(Context context, ApiCallbacks<AccessToken> callback) {
        // Public entry that always makes a server round trip to validate, unlike the timing-only
        // checks below.
        validateAndRefreshAccessTokenBeforeRequest(context, callback);
    }

    void launchLoginActivity(Activity activity, LoginCallbacks<AccessToken> loginCallback) {
        // The app-to-app login is tried only when the app is installed and reports login support;
        // any failure to start it falls back to the web login.
        if (BandPackageUtils.isBandInstalled(activity) && BandPackageUtils.isLoginAvailable(activity)) {
            try {
                Intent intent = new Intent("com.nhn.android.band.THIRDPARTY_AUTH");
                intent.setPackage(BandPackageUtils.getBandPackageName());
                intent.putExtra("client_id", clientId);
                intent.putExtra("response_type", "code");
                // The result returns to the activity's onActivityResult with request code 100, the
                // same code the web login uses.
                activity.startActivityForResult(intent, 100);
            } catch (Exception e) {
                logger.e(e);
                launchWebLoginActivity(activity, loginCallback);
            }
        } else {
            launchWebLoginActivity(activity, loginCallback);
        }
    }

    private void launchWebLoginActivity(Activity activity, LoginCallbacks<AccessToken> loginCallback) {
        try {
            Intent intent = new Intent(activity, BandAuthWebActivity.class);
            // The authorize URL carries the client id, the device locale such as en_US, and the
            // app's key hash, and is opened inside BandAuthWebActivity.
            Api<Void> api = authApis.authorize(clientId, Locale.getDefault().toString(), BandPackageUtils.getApplicationKeyHash(activity));
            intent.setData(Uri.parse(api.getUrl(true, HostAddress.parse(api.getHost()).getHostAddress())));
            activity.startActivityForResult(intent, 100);
        } catch (Exception e) {
            logger.e(e);
            // Failures here reach the login callback as a VolleyError holding only the exception
            // message.
            loginCallback.onError(new VolleyError(e.getMessage()));
        }
    }

    /**
     * True only inside the last ten minutes before expiry. Example: issued at 1,000,000 ms with
     * expiresIn 3600 s gives expiry at 4,600,000 ms. The result is true for a clock between
     * 4,000,000 and 4,600,000 and false outside it, including after expiry.
     */
    boolean isClosedToAccessTokenExpired() {
        long issueTime = preference.getIssueTime();
        int expiresIn = preference.getExpiresIn();
        Date issueDate = new Date(issueTime);
        // expiresIn is in seconds; multiplying by 1000L keeps the product in long arithmetic so
        // large lifetimes cannot overflow int.
        Date expiredDate = new Date(issueTime + expiresIn * 1000L);
        logger.d("isClosedToAccessTokenExpired() issueDate : %s, expiredDate : %s", issueDate.toLocaleString(), expiredDate.toLocaleString());

        // A zero issue time or lifetime means nothing is stored, so no refresh is due; the dates
        // above only feed the log.
        if ((issueTime == 0) || (expiresIn == 0)) {
            return false;
        }

        // expired date 가 갱신 준비(TOKEN_REFRESH_PREPARE_TIME) 시간보다는 적으나 실제 만료되진 않은 시간의 access token
        return (issueTime + (expiresIn * 1000L) - TOKEN_REFRESH_PREPARE_TIME < System.currentTimeMillis())
                && (System.currentTimeMillis() < issueTime + (expiresIn * 1000L));
    }

    /**
     * Example: issueTime 1,000,000 and expiresIn 3600 give expiry 4,600,000. A clock of 4,600,001
     * is LOGIN_BUT_EXPIRED, while 4,600,000 itself still counts as LOGIN because after() is
     * strict.
     */
    LoginState getLoginState() {
        long issueTime = preference.getIssueTime();
        int expiresIn = preference.getExpiresIn();
        Date currentDate = new Date();
        Date expiredDate = new Date(issueTime + expiresIn * 1000L);

        // Zero in either value counts as logged out, whatever token string is stored.
        if ((issueTime == 0) || (expiresIn == 0)) {
            return LoginState.LOGOUT;
        }


        return currentDate.after(expiredDate) ? LoginState.LOGIN_BUT_EXPIRED : LoginState.LOGIN;
    }

    /**
     * 1. access token 이 유효한지를 api 요청하여 알아온다.
     * 2. 유효하지 않을 경우 토큰을 refresh 한다.
     *
     * @param context  context
     * @param callback api response callback
     */
    void validateAndRefreshAccessTokenBeforeRequest(final Context context, final ApiCallbacks<AccessToken> callback) {
        final ApiRunner apiRunner = ApiRunner.getInstance(context);

        apiRunner.run(accountApis.validateAccessToken(), new DelegatableApiCallback<Void>(callback) {
            @Override
            public void onResponse(Void response) {
                // On a valid token the caller receives the stored token info, not data from the
                // validation response.
                callback.onResponse(preference.getAccessTokenInfo());
            }

            @Override
            public void onAuthFailure(VolleyError error) {
                // Both auth failures and any other error, such as a timeout, lead to a refresh, so
                // a network problem also costs a refresh attempt.
                refreshAccessToken(context, callback);
            }

            @Override
            public void onError(VolleyError error) {
                refreshAccessToken(context, callback);
            }
        });
    }

    /**
     * 1. api 요청 후 access token 의 만료 일자가 임박했는지 확인한다.
     * 2. 임박했을 경우 토큰 refresh 를 수행한다.
     *
     * @param context context
     */
    void validateAndRefreshAccessTokenAfterRequest(final Context context) {
        // Called from ApiRequest after every delivery; it looks only at stored timing and sends a
        // refresh inside the ten-minute window.
        if (isClosedToAccessTokenExpired()) {
            // The result is ignored. Because this callback is not a LoginCallbacks, a refresh the
            // server refused clears the stored credentials without opening the login screen.
            refreshAccessToken(context, new ApiCallbacks<AccessToken>() {
                @Override
                public void onResponse(AccessToken response) {

                }
            });
        }
    }


    void getAccessToken(final Activity activity, String authCode, final ApiCallbacks<AccessToken> callback) {
        // The grant time is sent in whole seconds, e.g. 12,345 ms becomes 12.
        long clientGrantTime = System.currentTimeMillis() / 1000L;
        Api<AccessToken> issueAccessTokenApi = authApis.issueAccessToken(clientId, authCode, clientGrantTime, clientSecret);
        ApiRunner apiRunner = ApiRunner.getInstance(activity);
        apiRunner.run(issueAccessTokenApi, new DelegatableApiCallback<AccessToken>(callback) {
            @Override
            public void onResponse(AccessToken response) {
                preference.setAccessToken(response);
                // The caller is notified before the profile request runs, so getStoredUserKey can
                // still return the previous or no key right after this callback.
                callback.onResponse(preference.getAccessTokenInfo());

                // The profile result only stores the user key; this callback forwards nothing to
                // the caller.
                ApiRunner.getInstance(activity).run(accountApis.getProfile(), new ApiCallbacks<Profile>() {
                    @Override
                    public void onResponse(Profile response) {
                        preference.setUserKey(response.getUserKey());
                    }
                });
            }
        });
    }

    /**
     * access token 을 refresh 한다. 실패 시 activity 에서 login callback 과 함께 실행하는 경우 login 화면을 띄운다.
     *
     * @param context  context
     * @param callback api response callback
     */
    public void refreshAccessToken(final Context context, final ApiCallbacks<AccessToken> callback) {
        // Grant time in whole seconds, computed once per refresh attempt.
        final long clientGrantTime = System.currentTimeMillis() / 1000L;
        final ApiRunner apiRunner = ApiRunner.getInstance(context);
        // Uses the refresh token saved by the last issue or refresh.
        final Api<AccessToken> refreshAccessTokenApi = authApis.refreshAccessToken(clientId, preference.getRefreshToken(), clientGrantTime, clientSecret);

        apiRunner.run(refreshAccessTokenApi, new DelegatableApiCallback<AccessToken>(callback) {
            @Override
            public void onResponse(AccessToken response) {
                // The new token is saved before the caller hears of it, so the caller's onResponse
                // already sees the new stored values.
                preference.setAccessToken(response);
                callback.onResponse(response);

                // The acknowledgement carries the new refresh token and its result is ignored.
                apiRunner.run(authApis.sendAckForRefreshSuccess(response.getRefreshToken()), new ApiCallbacks<Void>() {
                    @Override
                    public void onResponse(Void response) {

                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                // A refresh that reached no server (no connection, timeout) keeps the stored
                // credentials and only tells the caller; any other failure clears them first.
                if (error instanceof NetworkError || error instanceof TimeoutError) {
                    super.onError(error);
                    return;
                }
                preference.clear();
                // The login screen replaces the error only when both an Activity and a
                // LoginCallbacks are available; otherwise the error goes on through the wrapper.
                if ((context instanceof Activity) && (callback instanceof LoginCallbacks)) {
                    launchLoginActivity((Activity) context, (LoginCallbacks<AccessToken>) callback);
                } else {
                    super.onError(error);
                }
            }

            @Override
            public void onAuthFailure(VolleyError error) {
                // Handled like an answered failure in onError: the session ends.
                preference.clear();

                if ((context instanceof Activity) && (callback instanceof LoginCallbacks)) {
                    launchLoginActivity((Activity) context, (LoginCallbacks<AccessToken>) callback);
                } else {
                    super.onAuthFailure(error);
                }
            }
        });
    }
}
