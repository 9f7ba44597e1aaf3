/*
 * Makes the headers of every band API request: the stored access token as a bearer token (none
 * while logged out), and the client's locale and user agent naming the app's package.
 */
package com.peldatia.android.bandsdk;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class RequestHeaderGenerator {
    private final String packageName;

    RequestHeaderGenerator(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The same headers for every method; Volley adds the body's content type itself.
     */
    Map<String, String> generate(int httpMethod) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language", Locale.getDefault().toString());
        headers.put("User-Agent", "BandSDK (Android " + Build.VERSION.RELEASE + "; " + packageName + ")");
        String accessToken = BandManagerFactory.getSingleton().getAuthManager().getStoredAccessToken();
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }
}
