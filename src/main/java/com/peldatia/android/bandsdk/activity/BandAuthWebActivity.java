/*
 * The band's web login: a WebView on the authorize address the intent carries. When the sign-in
 * page sends the browser to the auth host's callback, the screen finishes with 1000 and the
 * callback's "code", or with 1002 and its "error" and "error_description"; back finishes it with
 * 1001. BandManagerImpl.onActivityResult reads these results.
 */
package com.peldatia.android.bandsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BandAuthWebActivity extends Activity {
    private static final int RESULT_LOGIN = 1000;
    private static final int RESULT_CANCEL = 1001;
    private static final int RESULT_AUTH_ERROR = 1002;
    private static final String CALLBACK_PATH = "/auth/callback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return finishOnCallback(Uri.parse(url));
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }

    /**
     * Only the callback of the host the login began on ends the screen; other pages load as usual.
     */
    private boolean finishOnCallback(Uri uri) {
        if (!CALLBACK_PATH.equals(uri.getPath()) || !getIntent().getData().getHost().equals(uri.getHost())) {
            return false;
        }
        Intent result = new Intent();
        String code = uri.getQueryParameter("code");
        if (code != null) {
            result.putExtra("code", code);
            setResult(RESULT_LOGIN, result);
        } else {
            result.putExtra("error", uri.getQueryParameter("error"));
            result.putExtra("error_description", uri.getQueryParameter("error_description"));
            setResult(RESULT_AUTH_ERROR, result);
        }
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCEL);
        finish();
    }
}
