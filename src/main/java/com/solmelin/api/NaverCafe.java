/*
 * Wraps the Glink cafe SDK for one game activity. The constructor validates the key object, checks
 * the platform, then initializes the SDK and registers its callbacks. Joins, posts, comments and
 * votes go to the game's HTTP log, SDK shutdown goes to the game's webview exit listener, and
 * banner and screenshot events go to listeners set here. Before screens open, the widget,
 * video-record and transparency options are reapplied from flags in the same key object, so
 * changes to those flags take effect on the next open.
 */
package com.solmelin.api;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.naver.glink.android.sdk.Glink;

import org.json.JSONException;
import org.json.JSONObject;

public class NaverCafe {
    Ilovegame api = null;
    /**
     * Set only when the key object has id, clientId, clientSecret and cafeId. It also supplies
     * screen codes, option flags and sharemenuid.
     */
    JSONObject cafekey = null;
    private AppSchemeListener mAppSchemeListener;
    private ScreenShotListener mNaverCafeScreenShotListener = null;

    /**
     * cafekey is assigned before the checks so that isAvailable can read it, and initialize runs
     * only after every check passes. A key missing any of the four required fields leaves cafekey
     * null and throws IllegalArgumentException.
     */
    public NaverCafe(Ilovegame _api, JSONObject _cafekey) throws IllegalArgumentException, IllegalStateException {
        api = _api;
        if (_cafekey != null) {
            if (_cafekey.has("id") && _cafekey.has("clientId") && _cafekey.has("clientSecret") && _cafekey.has("cafeId")) {
                cafekey = _cafekey;
            }
        }
        if (api == null)                              throw new IllegalArgumentException("Ilovegame api was wrong");
        if (cafekey == null)                          throw new IllegalArgumentException("Naver cafe key was wrong");
        if (!isAvailable())                           throw new IllegalStateException("Naver cafe is not avaliable");
        initialize();
    }

    public interface AppSchemeListener {
        void onReceive(String url);
    }

    public void setAppSchemeListener(AppSchemeListener _listener) {
        mAppSchemeListener = _listener;
    }

    private void initialize() {
        try {
            // A JSONException here, such as a cafeId that is not an integer, skips every listener
            // registration below and is only printed, so the object ends up with no callbacks.
            Glink.init(api.getParent(), cafekey.getString("clientId"), cafekey.getString("clientSecret"), cafekey.getInt("cafeId"));
            Glink.setXButtonTypeClose(api.getParent(), true);
            Glink.setOnClickAppSchemeBannerListener(new Glink.OnClickAppSchemeBannerListener() {
                @Override
                public void onClickAppSchemeBanner(String url) {
                    // Without an app-scheme listener the banner click is ignored and the SDK keeps
                    // running; with one, the URL is handed over and then the SDK is stopped.
                    if(null != mAppSchemeListener) {
                        mAppSchemeListener.onReceive(url);
                        Glink.stop(api.getParent());
                    }
                }
            });
            Glink.setOnJoinedListener(new Glink.OnJoinedListener() {
                @Override
                public void onJoined() {
                    api.logDebug("onJoined");
                    // Each event sends its own code, with -1 in the slot it does not use. Logging
                    // is skipped while httpClient is null.
                    if(api.httpClient != null) api.httpClient.doCafeLog(1, -1, -1);
                }
            });
            Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
                @Override
                public void onPostedArticle(int menuId, int imageCount, int videoCount) {
                    api.logDebug("onPostedArticle = " + String.valueOf(menuId));
                    if(api.httpClient != null) api.httpClient.doCafeLog(2, menuId, -1);
                }
            });
            Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {
                @Override
                public void onPostedComment(int articleId) {
                    api.logDebug("onPostedComment = " + String.valueOf(articleId));
                    if(api.httpClient != null) api.httpClient.doCafeLog(3, -1, articleId);
                }
            });
            Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
                @Override
                public void onSdkStopped() {
                    if(api.webviewExitListener != null) api.webviewExitListener.onExit();
                }
            });
            Glink.setOnVotedListener(new Glink.OnVotedListener() {
                @Override
                public void onVoted(int articleId) {
                    api.logDebug("onVotedAriticle = " + String.valueOf(articleId));
                    if(api.httpClient != null) api.httpClient.doCafeLog(4, -1, articleId);
                }
            });

            Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
                @Override
                public void onScreenshotClick() {
                    // Options are reapplied before the screenshot listener runs, so flag changes
                    // made since the last open are honoured.
                    checkOption();
                    if(null != mNaverCafeScreenShotListener) {
                        api.logDebug("onWidgetScreenshotClickListener");
                        mNaverCafeScreenShotListener.onScreenShot();
                    }

                }
            });
            Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
                @Override
                public void onRecordFinished(String uri) {
                    checkOption();
                    // The finished recording opens the video writer with menu -1 and an empty
                    // title and body.
                    Glink.startVideoWrite(api.getParent(), -1, "", "", uri);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openCafeImageWrite(String imgPath) {
        Glink.startImageWrite(api.getParent(), -1, "", "", imgPath);
    }

    /**
     * The code is first looked up in the key object: a non-empty value stored under code is used,
     * otherwise code itself. For example, openCafe("2") with no "2" entry opens the notice screen.
     * Returns false for numbers outside 1 to 5 and for any exception, such as a non-numeric value.
     */
    public boolean openCafe(String code) {
        boolean result = true;
        try {
            checkOption();
            String v = cafekey.optString(code);
            if (!TextUtils.isEmpty(v))     api.logDebug(code + " = " + v);
            else v = code;
            switch (Integer.parseInt(v)) {
                case 1: Glink.startHome(api.getParent());    break;
                case 2: Glink.startNotice(api.getParent());  break;
                case 3: Glink.startEvent(api.getParent());   break;
                case 4: Glink.startMenu(api.getParent());    break;
                case 5: Glink.startProfile(api.getParent()); break;
                default: result = false;
            }
        } catch (Exception e) { e.printStackTrace(); result = false; }
        return result;
    }

    public void setUserId() {
        Glink.syncGameUserId(api.getParent(), api.get_username());
    }

    /**
     * Needs a numeric sharemenuid in the key object. It turns off the widget, video recording and
     * transparency on the given activity before opening the image writer. A non-numeric value
     * throws NumberFormatException to the caller.
     */
    public void ShareImage(Activity activity, String title, String body, String images) {
        if (TextUtils.isEmpty(cafekey.optString("sharemenuid"))) {
            api.logDebug("not set sharemenuid");
        } else {
            Glink.showWidgetWhenUnloadSdk(activity, false);
            Glink.setUseVideoRecord(activity, false);
            Glink.setTransparentable(activity, false);
            Glink.startImageWrite(activity, Integer.parseInt(cafekey.optString("sharemenuid")), title, body, images);
        }
    }

    /**
     * Needs API 17 or later, a non-empty key object and a loadable Glink class. The class lookup
     * is skipped once an earlier check has failed.
     */
    private boolean isAvailable() {
        boolean ret = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ret = false;
        if (cafekey.length() <= 0) ret = false;
        if (ret) {
            try {
                Class.forName("com.naver.glink.android.sdk.Glink");
            } catch(Exception e) {
                ret = false;
            }
        }
        return ret;
    }

    private void checkOption() {
        boolean mode = this.isEnableMode("widget");
        Glink.showWidgetWhenUnloadSdk(api.getParent(), mode);
        mode = this.isEnableMode("videorecord");
        Glink.setUseVideoRecord(api.getParent(), mode);
        mode = this.isEnableMode("transparent");
        Glink.setTransparentable(api.getParent(), mode);
    }

    /**
     * Only the string "1" enables an option; a missing key or a value such as "true" leaves it
     * off.
     */
    private boolean isEnableMode(String key) {
        return cafekey.has(key) && cafekey.optString(key).equals("1");
    }

    public interface ScreenShotListener {
        void onScreenShot();
    }
    public void setNaverScreenShot(ScreenShotListener _listener) {
        mNaverCafeScreenShotListener = _listener;
    }
}
