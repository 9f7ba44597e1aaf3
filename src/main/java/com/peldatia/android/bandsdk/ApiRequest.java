/*
 * Adapts an Api description to a Volley request. The URL, method, headers and form parameters come
 * from the Api and a header generator. The Api parses the raw response, which becomes a success or
 * an error. Every delivery, good or bad, ends by telling the callbacks the request is over and
 * asking the auth manager whether the token needs an early refresh.
 */
package com.peldatia.android.bandsdk;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.peldatia.android.bandsdk.api.ApiCallbacks;
import com.peldatia.android.bandsdk.api.ApiError;
import com.peldatia.android.bandsdk.log.Logger;
import com.peldatia.android.bandsdk.log.LoggerFactory;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.ApiResponse;
import com.peldatia.band.annotations.api.parser.data.ResponseDataParser;
import com.peldatia.band.annotations.api.parser.network.NetworkParserFactory;

import java.io.IOException;
import java.util.Map;

class ApiRequest<T> extends Request<T> {
    private Logger logger = LoggerFactory.getLogger("@API");

    final Api<T> api;
    final ApiCallbacks<T> listener;
    final Context context;
    final RequestHeaderGenerator headerGenerator;
    /**
     * Taken from the shared manager singleton and cast to AuthManagerImpl, so the manager it
     * returns must be that class or construction throws ClassCastException.
     */
    final AuthManagerImpl authManager;

    public ApiRequest(Context context, Api<T> api, ApiCallbacks<T> listener) {
        // The host name from the Api is resolved through HostAddress to build the URL. The
        // listener is also Volley's error listener, which is how super.deliverError reaches it.
        super(api.getMethod(), api.getUrl(true, HostAddress.parse(api.getHost()).getHostAddress()), listener);
        this.headerGenerator = RequestHeaderGeneratorFactory.getInstance(context);
        this.listener = listener;
        this.api = api;
        this.context = context;
        this.authManager = (AuthManagerImpl) BandManagerFactory.getSingleton().getAuthManager();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers are generated anew for each call and depend only on the HTTP method, not on the
        // parameters.
        return headerGenerator.generate(api.getMethod());
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return api.getParams();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            ApiResponse<T> parsedResponse = api.parseResponse(response);
            logger.d(":::RESPONSE RECEIVED for %s : %s", getUrl(), parsedResponse.getResultData());

            // Result code 1 is the only success value. Any other code, e.g. 0 or 401 in the body,
            // becomes an ApiError carrying the parsed response and URL, even though the HTTP
            // exchange itself succeeded.
            switch (parsedResponse.getResultCode()) {
                case ResponseDataParser.RESULT_CODE_SUCCESS:
                    // Cache headers are parsed from the raw response so Volley can apply its cache
                    // rules to the result.
                    return Response.success(parsedResponse.getResultData(), HttpHeaderParser.parseCacheHeaders(response));
                default:
                    return Response.error(new ApiError(parsedResponse, getUrl()));
            }
        } catch (Exception e) {
            logger.e("exception occured during parse network response. api : " + getUrl(), e);

            return Response.error(new ParseError(e));
        }
    }


    /**
     * Decodes the body as text: gzip-encoded bodies go through the registered gzip network parser,
     * everything else uses the charset HttpHeaderParser reads from the headers.
     */
    private String getResponseData(NetworkResponse response) throws IOException {
        String result;
        String encoding = response.headers.get("Content-Encoding");
        if ("gzip".equalsIgnoreCase(encoding)) {
            result = NetworkParserFactory.getNetworkParser("gzip").parse(response);
        } else {
            result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        }

        return result;
    }


    @Override
    protected void deliverResponse(T response) {
        // The finally block makes sure onPostExecute(true) and the post-request token check run
        // even if the caller's onResponse throws.
        try {
            listener.onResponse(response);
        } finally {
            listener.onPostExecute(true);
            // Every completed request, including token refresh requests sent through ApiRunner,
            // re-checks whether the stored token is inside its refresh window.
            authManager.validateAndRefreshAccessTokenAfterRequest(context);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        try {
            // Volley's default deliverError forwards the error to the error listener given in the
            // constructor, which is the listener.
            super.deliverError(error);
        } finally {
            listener.onPostExecute(false);
            authManager.validateAndRefreshAccessTokenAfterRequest(context);
        }
    }

    /**
     * Used for request logging in ApiRunner; a null or empty map yields an empty string rather
     * than "{}".
     */
    String getParamsString() {
        Map<String, String> params = api.getParams();
        return params != null && params.size() > 0 ? params.toString() : "";
    }

    boolean isMockable() {
        return api.isMockable();
    }

}
