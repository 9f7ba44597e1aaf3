/*
 * Sends POST requests to a game API server and turns each reply into a status code plus a JSON
 * object for an ILoveResponseHandler listener. The constructor picks the base URL from the
 * Settings language. The setters store per-session values, and each Post call rebuilds the client
 * headers from those values and from Settings before sending. Requests are always issued from the
 * main looper. The nested response handler passes HTTP 200 with a parsable body to
 * sendSuccessMessage and every other outcome to SendErrorMessage with code -999.
 */
package com.solmelin.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    /**
     * Static, so the base URL chosen by the most recent constructor call applies to every
     * instance; MakeURL prefixes it to each request path.
     */
    private static String BASE_URL = "https://gameapi.publisher.example";
    private static String DEBUG_BASE_URL = "https://dgameapi.publisher.example";
    /**
     * Seconds; multiplied by 1000 in the constructor because the client takes milliseconds.
     */
    private static final int TIMEOUT = 10;
    private static final int RETRY_COUNT = 3;

    AsyncHttpClient m_httpClient = null;
    /**
     * Bound to the main looper so Post can hand requests from worker threads over to the main
     * thread.
     */
    private Handler mHttpHandler = new Handler(Looper.getMainLooper());
    private String advertisingid = "";
    /**
     * The token and server id are read from Settings once, at construction; later changes arrive
     * through changeToken and setServerId, not through Settings.
     */
    private String changetoken = Settings.get_token();
    private String kakaoaccesstoken = "";
    private String kakaokaheader = "";
    private String serverid = Settings.get_serverid();
    private String linkkey = "";

    public HttpClient() {
        // Passes 80 as the plain HTTP port; the retry count and the 10000 ms timeout set next
        // apply to every request this client makes.
        m_httpClient = new AsyncHttpClient(80);
        m_httpClient.setURLEncodingEnabled(true);
        m_httpClient.setMaxRetriesAndTimeout(RETRY_COUNT, TIMEOUT * 1000);

        // Only a language containing "global" or exactly equal to "tw" reassigns the URLs; any
        // other value leaves the static fields as they were, including a choice made by an earlier
        // instance.
        if (Settings.get_language().contains("global")) {
            BASE_URL = "https://gameapi.publisher.example";
            DEBUG_BASE_URL = "https://dgameapi.publisher.example";
        } else if (Settings.get_language().equals("tw")) {
            BASE_URL = "https://gameapi.publisher-tw.example";
            DEBUG_BASE_URL = "http://dgameapi.publisher-tw.example";
        }
    }

    /**
     * Copies the current field values and Settings getters onto the shared client. The four
     * optional headers are sent only when their field is non-empty, so an unset advertising id or
     * link key adds no header.
     */
    private void makeHeader(AsyncHttpClient _client) {
        _client.addHeader("DeviceName", Settings.get_devicename());
        _client.addHeader("DeviceOs", Settings.get_deviceos());
        _client.addHeader("Version", Settings.get_version());
        _client.addHeader("SdkVersion", Settings.get_sdkversion());
        _client.addHeader("Packagename", Settings.get_packagename());
        // Concatenation with an empty string turns the version code into the string form the
        // header call needs.
        _client.addHeader("VersionCode", "" + Settings.get_version_code());
        _client.addHeader("Language", Settings.get_language());
        _client.addHeader("Token", changetoken);
        _client.addHeader("ServerId", serverid);

        if(!TextUtils.isEmpty(advertisingid)) {
            _client.addHeader("AdvertisingId", advertisingid);
        }

        if(!TextUtils.isEmpty(kakaoaccesstoken)) {
            _client.addHeader("KakaoAccessToken", kakaoaccesstoken);
        }

        if(!TextUtils.isEmpty(kakaokaheader)) {
            _client.addHeader("KakaoKAHeader", kakaokaheader);
        }

        if(!TextUtils.isEmpty(linkkey)) {
            _client.addHeader("Socialauth", linkkey);
        }

        _client.addHeader("DeviceLanguage", Settings.get_deviceLanguage());
        _client.addHeader("DeviceCountry", Settings.get_deviceCountry());
        _client.addHeader("DeviceNetworkType", Settings.get_deviceNetworkType());
        _client.addHeader("DeviceNetworkCarrier", Settings.get_deviceNetworkCarrier());
        _client.addHeader("DeviceDisplaySize", Settings.get_deviceDisplaySize());
        _client.addHeader("UseEmul", Settings.get_isEmul());
        _client.addHeader("IsRooting", Settings.get_isRooting());
        _client.addHeader("Email", Settings.get_email());
        _client.addHeader("DeviceUTCOffset", Settings.get_utcOffset());
        _client.addHeader("InstallStore", Settings.get_installStore());

        _client.addHeader("TotalRamSize", Settings.get_totalRamSize());
        _client.addHeader("AvailRamSize", Settings.get_availableRamSize());
        _client.addHeader("AvailInternalSize", Settings.get_internalStoreageSize());
        _client.addHeader("AvailExternalSize", Settings.get_externalStoreageSize());

        _client.addHeader("DeviceType", Settings.get_deviceType());

        _client.addHeader("MCC", Settings.get_mcc());
        _client.addHeader("MNC", Settings.get_mnc());
        
        _client.addHeader("jwt_token",Settings.get_realtimeToken());
    }

    public void changeToken(String _token) {
        Ilovegame.logDebug("changeToken");
        changetoken = _token;
    }

    public void setAdvertisingId(String _advertisingid) {
        Ilovegame.logDebug("setAdvertisingId : " + _advertisingid);
        advertisingid = _advertisingid;
    }

    public void setKakaoAccessToken(String _accesstoken) {
        Ilovegame.logDebug("setKakaoAccessToken");
        kakaoaccesstoken = _accesstoken;
    }

    public void setKakaoKAHeader(String _kaheader) {
        Ilovegame.logDebug("setKakaoKAHeader : " + _kaheader);
        kakaokaheader = _kaheader;
    }

    /**
     * Stored as text because header values are strings, e.g. 7 becomes "7".
     */
    public void setServerId(int _serverid) {
        Ilovegame.logDebug("setServerId : " + _serverid);
        serverid = _serverid + "";
    }

    public void setLinkKey(String _linkkey) {
        Ilovegame.logDebug("setLinkKey");
        this.linkkey = _linkkey;
    }

    /**
     * Plain concatenation with no separator added, so the caller's path must supply any leading
     * slash.
     */
    private String MakeURL(String _strUrl) {

        return BASE_URL + _strUrl;

    }

    /**
     * Converts the outcome of one request into exactly one listener call, or none when the
     * listener is null; mStrURI is kept only for the debug log.
     */
    public class UEHttpResponseHandler extends AsyncHttpResponseHandler {

        private ILoveResponseHandler mListener;
        private String mStrURI;

        public UEHttpResponseHandler(String _strURI, RequestParams _strParams, ILoveResponseHandler _listener) {

            mListener = _listener;
            mStrURI = _strURI;

        }

        @Override
        public void onSuccess(int _responseCode, Header[] _headers, byte[] _data) {

            String strResponse = "";
            if (_data != null) {
                strResponse = new String(_data);
            }

            Ilovegame.logDebug("[" + _responseCode + "] Response of [" + mStrURI + "] = " + strResponse);
            if (mListener != null) {
                // Only HTTP 200 counts as success; any other code that reaches onSuccess goes to
                // the else branch and is reported as -999.
                if (_responseCode == 200) {
                    JSONObject jsonResponseData;
                    int nStatusCode;
                    try {
                        jsonResponseData = new JSONObject(strResponse);
                        // A body that isn't a JSON object, or has no result convertible to int,
                        // throws here and falls to the catch. For example, an HTML error page
                        // gives code -999 with the raw text under "error".
                        nStatusCode = jsonResponseData.getInt("result");
                        mListener.sendSuccessMessage(nStatusCode, jsonResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("HttpClient", "response : " + strResponse);
                        nStatusCode = -999;
                        jsonResponseData = new JSONObject();
                        try {
                            // The result is stored as the string "-999", while the code handed to
                            // the listener is the int -999.
                            jsonResponseData.put("result", "-999");
                            jsonResponseData.put("error", "response : " + strResponse);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        mListener.SendErrorMessage(nStatusCode, jsonResponseData);
                    }
                } else {
                    int nStatusCode = -999;
                    JSONObject jsonResponseData = new JSONObject();
                    try {
                        jsonResponseData.put("result", "-999");
                        jsonResponseData.put("error", "response : " + strResponse);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    mListener.SendErrorMessage(nStatusCode, jsonResponseData);
                }
            }
        }

        @Override
        public void onFailure(int _responseCode, Header[] _headers, byte[] _data, Throwable _throwable) {

            String strResponse = "";
            if (_data != null) {
                strResponse = new String(_data);
            }

            // The throwable, such as a timeout after the retries are used up, is only logged; the
            // listener gets the same -999 payload whatever the cause.
            if (_throwable != null) {
                Ilovegame.logDebug("Response of [" + mStrURI + "] = " + _responseCode + ", " + _throwable.getMessage() + ", " + strResponse);
            } else {
                Ilovegame.logDebug("Response of [" + mStrURI + "] = " + _responseCode + ", " + strResponse);
            }

            if (mListener != null) {
                int nStatusCode = -999;
                JSONObject jsonResponseData = new JSONObject();
                try {
                    jsonResponseData.put("result", "-999");
                    jsonResponseData.put("error", "response : " + strResponse);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                mListener.SendErrorMessage(nStatusCode, jsonResponseData);
            }

        }

    }

    /**
     * Holds the URL of the most recent Post.
     */
    private String completionURL;

    /**
     * Callers may invoke this from any thread; the listener is called later and asynchronously,
     * not before this method returns.
     */
    public synchronized void Post(final String _strURI, final RequestParams _strParams, final ILoveResponseHandler _responseListener) {

        completionURL = MakeURL(_strURI);
        // completionURL is a shared field that the next Post overwrites, so both paths below
        // must use this local copy, or a request could go to a later call's URL.
        final String requestURL = completionURL;

        Ilovegame.logDebug("request - url : " + completionURL);
        if (_strParams != null) {
            Ilovegame.logDebug("request - params : " + _strParams.toString());
        }

        // Headers are re-applied on every Post, so values changed through the setters take effect
        // from the next request onward. Post is synchronized, so two threads don't fill the
        // client's header map at once.
        makeHeader(m_httpClient);

        // Requests made off the main thread are dispatched to the main looper
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Ilovegame.logDebug("this thread is not main thread");
            mHttpHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The response handler is built inside the runnable, on the main thread, so
                    // the library delivers its callbacks to the main thread as well.
                    m_httpClient.post(requestURL, _strParams, new UEHttpResponseHandler(_strURI, _strParams, _responseListener));
                }

            });
        } else {
            Ilovegame.logDebug("this thread is main thread");
            // Already on the main thread, so the request is sent at once, and its callbacks come
            // back to this thread.
            m_httpClient.post(requestURL, _strParams, new UEHttpResponseHandler(_strURI, _strParams, _responseListener));
        }
    }
}
