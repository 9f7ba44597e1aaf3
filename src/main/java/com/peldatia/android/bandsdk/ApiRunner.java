/*
 * Sends Api calls through one Volley queue shared by all instances, deciding before each call
 * whether the target host needs a valid login. Calls to the auth host go straight out. Calls to
 * the game host are refused when logged out, follow a token refresh when the token has expired,
 * and are sent directly otherwise. Each call builds a plain or multipart request, applies the
 * retry settings from its options and queues it; results reach the callbacks through ApiRequest.
 */
package com.peldatia.android.bandsdk;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.peldatia.android.bandsdk.api.ApiCallbacks;
import com.peldatia.android.bandsdk.api.ApiOptions;
import com.peldatia.android.bandsdk.api.DelegatableApiCallback;
import com.peldatia.android.bandsdk.api.response.AuthApiResponseDataParser;
import com.peldatia.android.bandsdk.api.response.GameApiResponseDataParser;
import com.peldatia.android.bandsdk.entity.AccessToken;
import com.peldatia.android.bandsdk.log.Logger;
import com.peldatia.android.bandsdk.log.LoggerFactory;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.parser.data.ResponseDataParserFactory;

class ApiRunner {
    private static Logger logger = LoggerFactory.getLogger("@API");

    /**
     * Static, so the first instance sets up the queue and the two response data parsers once, and
     * every later getInstance call reuses them.
     */
    private static RequestQueue requestQueue;
    private Context context;

    /**
     * Returns a new wrapper on every call; only the context differs between instances, the queue
     * is shared.
     */
    static ApiRunner getInstance(Context context) {
        return new ApiRunner(context);
    }

    private ApiRunner(Context context) {
        this.context = context;

        if (requestQueue == null) {
            requestQueue = VolleyFactory.newRequestQueue(context);
            ResponseDataParserFactory.addParser(new GameApiResponseDataParser());
            ResponseDataParserFactory.addParser(new AuthApiResponseDataParser());
        }
    }


    public <T> void run(Api<T> api, ApiCallbacks<T> apiCallback) {
        // Default retry settings are chosen from the HTTP method.
        run(api, ApiOptions.optionsOf(api.getMethod()), apiCallback);
    }

    public <T> void run(Api<T> api, ApiOptions options, ApiCallbacks<T> apiCallback) {
        AuthManagerImpl authManager = (AuthManagerImpl) BandManagerFactory.getSingleton().getAuthManager();

        // onPreExecute always fires first, even when the call is then refused for being logged
        // out.
        apiCallback.onPreExecute();

        HostAddress hostAddress = HostAddress.parse(api.getHost());

        switch (hostAddress) {
            case AUTH:
                doRun(api, options, apiCallback);
                break;
            case GAME:
                AuthManagerImpl.LoginState loginState = authManager.getLoginState();

                switch (loginState) {
                    case LOGOUT:
                        // No request is sent: the caller gets an auth failure and
                        // onPostExecute(false) directly, since no ApiRequest exists to send them.
                        apiCallback.onAuthFailure(new VolleyError("unknown auth error"));
                        apiCallback.onPostExecute(false);
                        break;
                    case LOGIN_BUT_EXPIRED:
                        // The original call is sent only after the refresh succeeds; refresh
                        // failures are handled by the DelegatableApiCallback built around
                        // apiCallback, so the original request is never queued.
                        authManager.refreshAccessToken(context, new DelegatableApiCallback<AccessToken>(apiCallback) {
                            @Override
                            public void onResponse(AccessToken response) {
                                doRun(api, options, apiCallback);
                            }
                        });

                        break;
                    // LOGIN, a token still within its lifetime, sends the request at once.
                    default:
                        doRun(api, options, apiCallback);
                }

                break;
        }


    }

    /**
     * 실제 request 요청
     *
     * @param api         api
     * @param apiCallback api response callback
     * @param <T>         response 데이터 타입
     */
    private <T> void doRun(Api<T> api, ApiOptions options, ApiCallbacks<T> apiCallback) {
        ApiRequest<T> request = null;
        // Any non-empty file list switches to a MultipartRequest; a null or empty list sends a
        // plain ApiRequest.
        if (api.getFiles() != null && !api.getFiles().isEmpty()) {
            request = new MultipartRequest<T>(context, api, apiCallback);
        } else {
            request = new ApiRequest<T>(context, api, apiCallback);
        }

        // Example: 10000 ms, 1 retry and multiplier 1.0 give a 10 s first try, then one retry
        // whose timeout Volley grows to 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(options.getTimeoutMs(), options.getMaxNumRetries(), options.getBackoffMultiplier()));

        // The queue owns the request from here; the result comes back through the callbacks, not
        // through this method.
        requestQueue.add(request);
        logger.d(":::REQUEST SENDED : %s, %s", request.getUrl(), request.getParamsString());
    }


}
