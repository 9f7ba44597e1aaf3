package com.solmelin.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.solmelin.ilovegamesdk.R;
import com.solmelin.layout.ILoveGameWebView;
import com.solmelin.layout.ILoveGameWebViewDialog;
import com.solmelin.layout.ILovemoa;
import com.solmelin.layout.WaitCoverView;
import com.solmelin.network.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK's centre: it keeps the game's activity, initialises against the game's server and
 * carries out what the game, the SDK's screens and the bridge ask of it.
 */
public class Ilovegame {

    private static final String TAG = "ILoveGameSDK";
    private static final int RESULT_OK = 1000;

    /** The client every request goes through; created by the constructor. */
    public static HttpRequest httpClient = null;

    /** Products are looked up in the keyed in-app map (true) or the positional lists (false). */
    public static boolean m_bNewCharge = false;

    /** The game's current activity. */
    private static Activity s_parent = null;
    private static Context s_context = null;
    /** The permissions the next checkPermission asks for. */
    private static String[] s_needPermissions = new String[0];
    private static final SparseArray<onRuntimePermissionCheckListener> s_runtimeListeners = new SparseArray<onRuntimePermissionCheckListener>();

    private final String m_token;
    private final String m_language;
    private final boolean m_isMultiLogin;
    private final ILoveResponseHandler m_initHandler;
    private boolean m_splashWithDeveloper = true;
    private WaitCoverView m_coverView = null;
    /** The cafe key /init gave, or null. */
    JSONObject m_cafeKey = null;

    public interface onExitListener {
        void onExit();

        void onDismiss();
    }

    public interface onWebViewExitListener {
        void onExit();
    }

    public interface onPermissionCheckListener {
        void onResult();
    }

    public interface onRuntimePermissionCheckListener {
        void refusePermission();

        void hasPermission();
    }

    public interface onUnregisteredListener {
        void onUnregisteredPopupClose();

        void onUnregisteredNewUser(int statusCode, JSONObject result);

        void onUnregisteredCancel(int statusCode, JSONObject result);
    }

    public Ilovegame(String token, Activity activity, Context context, ILoveResponseHandler handler, String unused, String language, boolean isMultiLogin) {
        m_token = token;
        m_language = language;
        m_isMultiLogin = isMultiLogin;
        m_initHandler = handler;
        s_parent = activity;
        setContext(context != null ? context : activity);

        Settings.set_token(token);
        Settings.set_language(language);
        readDevice(s_context);

        httpClient = new HttpRequest();
        httpClient.doInit(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                if (statusCode == RESULT_OK) {
                    applyInit(result);
                    Settings.set_sdkinit(true);
                    registerPush();
                    if (m_initHandler != null) {
                        m_initHandler.onSuccess(statusCode, result);
                    }
                } else {
                    onFailure(statusCode, result);
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                logDebug("init failed : " + statusCode + " " + result);
                if (m_initHandler != null) {
                    m_initHandler.onFailure(statusCode, result);
                }
            }
        });
    }

    /** Puts what the device tells into Settings, as the headers of every request carry it. */
    private static void readDevice(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Settings.set_packagename(context.getPackageName());
            Settings.set_version(info.versionName);
            Settings.set_version_code(info.versionCode);
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            Settings.set_installStore(installer == null ? "" : installer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Settings.set_devicename(Build.MODEL);
        Settings.set_deviceos(Build.VERSION.RELEASE);
        Settings.set_deviceLanguage(Locale.getDefault().getLanguage());
        Settings.set_deviceCountry(Locale.getDefault().getCountry());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        Settings.set_deviceNetworkType(network == null ? "" : network.getTypeName());
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        Settings.set_deviceNetworkCarrier(telephony == null ? "" : String.valueOf(telephony.getNetworkOperatorName()));
        if (operator != null && operator.length() > 3) {
            Settings.set_mcc(operator.substring(0, 3));
            Settings.set_mnc(operator.substring(3));
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Settings.set_deviceDisplaySize(metrics.widthPixels + "x" + metrics.heightPixels);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        Settings.set_totalRamSize(String.valueOf(memory.totalMem));
        Settings.set_availableRamSize(String.valueOf(memory.availMem));
        Settings.set_internalStoreageSize(availableBytes(Environment.getDataDirectory()));
        Settings.set_externalStoreageSize(availableBytes(Environment.getExternalStorageDirectory()));
        Settings.set_utcOffset(String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000));
    }

    private static String availableBytes(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            return String.valueOf(stat.getAvailableBytes());
        } catch (Exception e) {
            return "0";
        }
    }

    /** Fills Settings from the answer of /init. */
    private void applyInit(JSONObject r) {
        Settings.set_game_id(r.optInt("game_id"));
        Settings.set_sdkversion(r.optString("sdkversion"));
        Settings.set_sender_id(r.optString("sender_id"));
        Settings.set_homepagesite(r.optString("homepagesite"));
        Settings.set_introsite(r.optString("introsite"));
        Settings.set_introsite_count(r.optInt("introsite_count"));
        Settings.set_eventsite(r.optString("eventsite"));
        Settings.set_helpsite(r.optString("helpsite"));
        Settings.set_rulesite(r.optString("rulesite"));
        Settings.set_privacysite(r.optString("privacysite"));
        Settings.set_agreementsite(r.optString("agreementsite"));
        Settings.set_pushsite(r.optString("pushsite"));
        m_pushStatus = r.optBoolean("pushEnabled");
        Settings.set_ticketsite(r.optString("ticketsite"));
        Settings.set_surveysite(r.optJSONArray("surveysite"));
        Settings.set_isVisibleAgreePopup(r.optBoolean("isVisibleAgreePopup"));
        Settings.setMenusEvent(r.optJSONObject("menusEvent"));
        Settings.setMenusHelp(r.optJSONObject("menusHelp"));
        Settings.setWebviewConfig(r.optJSONObject("webviewConfig"));
        Settings.set_productLists(r.optJSONArray("productLists"));
        Settings.set_priceLists(r.optJSONArray("priceLists"));
        Settings.set_inappProducts(r.optJSONObject("inappProducts"));
        m_bNewCharge = r.optJSONObject("inappProducts") != null;
        m_cafeKey = r.optJSONObject("cafeKey");
        Settings.setAwsS3(r.optJSONObject("awsS3"));
        Settings.setAdjustAppToken(r.optString("adjustAppToken"));
        Settings.setAdjustData(r.optJSONObject("adjustData"));
        Settings.setUseAppsFlyer(r.optString("useAppsFlyer"));
        Settings.setAppsFlyerAppID(r.optString("appsFlyerAppID"));
        Settings.setUseAdbrix(r.optString("useAdbrix"));
        Settings.set_cashslide(r.optString("cashslide"));
        Settings.set_cashslide_login(r.optString("cashslide_login"));
        Settings.setUseGooglePlayService(r.optBoolean("useGooglePlayService"));
        Settings.setUseAppguard(r.optBoolean("useAppguard"));
        Settings.setLinkingMessage(r.optJSONObject("linkingMessage"));
        Settings.setSocialLandingUrl(r.optJSONObject("socialLandingUrl"));
        Settings.setLinkingInfo(r.optJSONObject("linkingInfo"));
        JSONArray permissions = r.optJSONArray("facebookPermission");
        List<String> facebookPermission = new ArrayList<String>();
        for (int i = 0; permissions != null && i < permissions.length(); i++) {
            facebookPermission.add(permissions.optString(i));
        }
        Settings.set_facebookPermission(facebookPermission);
    }

    // ---- web pages, the menu dialog, the cafe, the back key and the exit popup ----
    /** The terms dialog, shown again when an agreement page closes; null when none is pending. */
    public static Dialog agreementDialog = null;
    /** Told when a page, the menu or the cafe closes. */
    public onWebViewExitListener webviewExitListener = null;
    private onExitListener m_exitListener = null;
    private ILoveGameWebView m_webView = null;
    private ILoveGameWebViewDialog m_webViewDialog = null;
    private ILovemoa m_moa = null;
    private NaverCafe m_naverCafe = null;

    public void setWebViewExitHandler(onWebViewExitListener listener) {
        webviewExitListener = listener;
    }

    public void setExitHandler(onExitListener listener) {
        m_exitListener = listener;
    }

    public boolean openIntro() {
        return openPage(ILoveGameWebView.WEBVIEWTYPE.INTRO, Settings.get_introsite());
    }

    /** The event page is the intro site's event view. */
    public boolean openEvent() {
        return openPage(ILoveGameWebView.WEBVIEWTYPE.EVENT, Settings.get_introsite());
    }

    public boolean openHelp() {
        return openPage(ILoveGameWebView.WEBVIEWTYPE.HELP, Settings.get_helpsite());
    }

    public boolean openHomePage() {
        return openPage(ILoveGameWebView.WEBVIEWTYPE.HOMEPAGE, Settings.get_homepagesite());
    }

    /** The rule and privacy pages are views of the agreement site. */
    public boolean openRule() {
        return openPage(ILoveGameWebView.WEBVIEWTYPE.RULE, Settings.get_agreementsite());
    }

    public boolean openPrivacy() {
        return openPage(ILoveGameWebView.WEBVIEWTYPE.PRIVACY, Settings.get_agreementsite());
    }

    public boolean openPush() {
        return openPage(ILoveGameWebView.WEBVIEWTYPE.PUSH, Settings.get_pushsite());
    }

    /**
     * Opens a page over the current activity: as a dialog when /init's webviewConfig says
     * "dialog", else laid over the activity's window. False (and nothing opens) without a site.
     */
    private boolean openPage(int type, String site) {
        Activity activity = getParent();
        if (activity == null || TextUtils.isEmpty(site)) {
            return false;
        }
        if (Settings.getWebviewConfig().optBoolean("dialog")) {
            m_webViewDialog = new ILoveGameWebViewDialog(activity, type);
            m_webViewDialog.setWebViewExitHandler(webviewExitListener);
            m_webViewDialog.show();
        } else {
            m_webView = new ILoveGameWebView(activity, type);
            m_webView.setApi(this);
            m_webView.setWebViewExitHandler(webviewExitListener);
            m_webView.show();
        }
        return true;
    }

    /**
     * Opens the tabbed menu (a menus JSON of /init) on the tab defaultIndex names; false when the
     * menu has no tab. Closing it (its close button, the page, or the back key) tells the web-view
     * exit listener.
     */
    public boolean openILovemoaWithIndex(String menuJson, String defaultIndex, String tag) {
        JSONObject menu;
        try {
            menu = new JSONObject(menuJson);
        } catch (Exception e) {
            return false;
        }
        JSONArray list = menu.optJSONArray("list");
        if (getParent() == null || list == null || list.length() == 0) {
            return false;
        }
        try {
            int index = Integer.parseInt(defaultIndex.trim());
            if (index >= 0 && index < list.length()) {
                menu.put("defaultIndex", index);
            }
        } catch (Exception e) {
            logDebug("menu index " + defaultIndex + " ignored");
        }
        final ILovemoa moa = new ILovemoa(getParent(), menu);
        moa.setTag(tag);
        moa.setExitListener(webviewExitListener);
        moa.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (webviewExitListener != null) {
                    webviewExitListener.onExit();
                }
            }
        });
        moa.show();
        m_moa = moa;
        return true;
    }

    /** Redeems a coupon on the server the game chose; onSuccess only for an accepted code. */
    public void Coupon(String number, ILoveResponseHandler handler) {
        httpClient.doCoupon(number, Settings.get_serverid(), checked(handler));
    }

    /** Asks the server for the invitation texts of {"to":[{"id":phone}, ...]}. */
    public void deepInviteProc(String json, ILoveResponseHandler handler) {
        httpClient.doDeepInvite(json, checked(handler));
    }

    public void setTrackingEx(String tag, String detail) {
        if (httpClient != null) {
            httpClient.doTracking(tag, "0", detail);
        }
    }

    /** The game user's name. */
    public String get_username() {
        return Settings.get_username();
    }

    /** The cafe of the cafe key /init gave; null when there is none or the cafe SDK cannot run. */
    public NaverCafe getNaverCafe() {
        if (m_naverCafe == null && m_cafeKey != null) {
            try {
                m_naverCafe = new NaverCafe(this, m_cafeKey);
            } catch (RuntimeException e) {
                logDebug("no cafe : " + e.getMessage());
            }
        }
        return m_naverCafe;
    }

    /** The back key: closes an open page or menu, else shows the exit popup when a listener is set. */
    public boolean onBackPressed(Activity activity) {
        return onBackPressed(activity, true);
    }

    /** With exitPopup false only an open page or menu is closed. */
    public boolean onBackPressed(Activity activity, boolean exitPopup) {
        if (m_webView != null && m_webView.isVisible()) {
            m_webView.Close();
            return true;
        }
        if (m_webViewDialog != null && m_webViewDialog.isVisible()) {
            m_webViewDialog.Close();
            return true;
        }
        if (m_moa != null && m_moa.isShowing()) {
            m_moa.cancel();
            return true;
        }
        if (!exitPopup || m_exitListener == null || activity == null) {
            return false;
        }
        final onExitListener listener = m_exitListener;
        new AlertDialog.Builder(activity)
                .setMessage(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_exit_popup))
                .setPositiveButton(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_common_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onDismiss();
                    }
                })
                .show();
        return true;
    }

    /** Hands the server's 1000 to onSuccess and any other answer to onFailure. */
    private static ILoveResponseHandler checked(final ILoveResponseHandler handler) {
        return new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                if (statusCode == RESULT_OK) {
                    handler.onSuccess(statusCode, result);
                } else {
                    handler.onFailure(statusCode, result);
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                handler.onFailure(statusCode, result);
            }
        };
    }

    // ---- push ----
    /** The player's push setting as the game server keeps it: /init or /login says it, /pushstate turns it. */
    private boolean m_pushStatus = false;
    /** The ticker over the game's activity while it shows. */
    private TextView m_ticker = null;
    private static final long TICKER_MS = 15000;

    /**
     * Registers with the push service under the sender id /init gave; the id it issues reaches
     * GCMRegister through GCMIntentService. An id issued earlier goes to the game server if it has not yet.
     */
    private void registerPush() {
        String senderId = Settings.get_sender_id();
        if (s_context == null || TextUtils.isEmpty(senderId)) {
            return;
        }
        String regId = GCMRegistrar.getRegistrationId(s_context);
        if (TextUtils.isEmpty(regId)) {
            GCMRegistrar.register(s_context, senderId);
        } else if (!GCMRegistrar.isRegisteredOnServer(s_context)) {
            GCMRegister(regId);
        }
    }

    /** Tells the game server the push service's registration id (its answer is only logged). */
    public void GCMRegister(String regId) {
        httpClient.doGCMRegister(regId, null);
    }

    public void GCMUnRegister(String regId) {
        httpClient.doGCMUnRegister(regId, null);
    }

    /** Shows message over the game's current activity: one line scrolling across the top for a while. */
    public void addTickerMessage(final String message) {
        final Activity activity = s_parent;
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                if (content == null) {
                    return;
                }
                if (m_ticker != null && m_ticker.getParent() == content) {
                    m_ticker.setText(m_ticker.getText() + "     " + message);
                    return;
                }
                final TextView ticker = new TextView(activity);
                ticker.setText(message);
                ticker.setSingleLine(true);
                ticker.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                ticker.setMarqueeRepeatLimit(-1);
                ticker.setSelected(true);
                ticker.setTextColor(Color.WHITE);
                ticker.setBackgroundColor(0x99000000);
                ticker.setPadding(16, 8, 16, 8);
                content.addView(ticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                m_ticker = ticker;
                ticker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        content.removeView(ticker);
                    }
                }, TICKER_MS);
            }
        });
    }

    public boolean getPushStatus() {
        return m_pushStatus;
    }

    /** Asks the game server for the other push setting; on 1000 it is kept, so getPushStatus reads it. */
    public void togglePushStatus(final ILoveResponseHandler handler) {
        final boolean enable = !m_pushStatus;
        httpClient.doPushState(enable, new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                if (statusCode != RESULT_OK) {
                    onFailure(statusCode, result);
                    return;
                }
                m_pushStatus = enable;
                if (handler != null) {
                    handler.onSuccess(statusCode, result);
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                logDebug("pushstate failed : " + statusCode + " " + result);
                if (handler != null) {
                    handler.onFailure(statusCode, result);
                }
            }
        });
    }

    // ---- sharing ----
    /** Asks the game server for the reward of a post of this type (it grants one per type and user); the answer is only logged. */
    public void rewardPosting(final String postType) {
        httpClient.doSendPosting(Settings.get_serverid(), postType, checked(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                logDebug("posting reward " + postType + " : " + getMessage(result, "error"));
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                logDebug("no posting reward " + postType + " : " + statusCode + " " + getMessage(result, "error"));
            }
        }));
    }

    /** Has the game server check an uploaded image of this type; onSuccess gets the "uri" to share. */
    public void validateS3Url(String type, String uri, ILoveResponseHandler handler) {
        httpClient.doValidateS3Url(type, uri, checked(handler));
    }

    public static void logDebug(String msg) {
        logDebug(TAG, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (Settings.is_debugable()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static Activity getParent() {
        return s_parent;
    }

    public void setActivity(Activity activity) {
        s_parent = activity;
    }

    public void setContext(Context context) {
        if (context != null) {
            s_context = context.getApplicationContext();
        }
    }

    public void setSplashWithDeveloper(boolean splashWithDeveloper) {
        m_splashWithDeveloper = splashWithDeveloper;
    }

    /** The text under key in an answer; "" when there is none. */
    public String getMessage(JSONObject result, String key) {
        return result == null ? "" : result.optString(key, "");
    }

    /** Whether the device has a connected network. */
    public static boolean IsConnect() {
        Context context = s_context != null ? s_context : s_parent;
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** A cover with a progress wheel over the current activity, shared by whoever shows and removes it. */
    public WaitCoverView getCoverView() {
        if (m_coverView == null || m_coverView.getActivity() != s_parent) {
            if (m_coverView != null) {
                m_coverView.remove();
            }
            m_coverView = new WaitCoverView(s_parent);
        }
        return m_coverView;
    }

    /** Hands an activity's result to the part of the SDK that started it; true when one took it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return m_moa != null && m_moa.onActivityResult(requestCode, resultCode, data);
    }

    /** Immersive full screen: the status and navigation bars stay hidden until the user swipes. */
    public static void setHideyBar(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 19) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            setHideyBar(activity);
        }
    }

    public static void setNeedToPermission(String[] permissions) {
        s_needPermissions = permissions == null ? new String[0] : permissions;
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the permission screen for the needed permissions still missing, or calls the listener
     * at once when none is missing.
     */
    public static void checkPermission(Activity activity, onPermissionCheckListener listener) {
        List<String> missing = new ArrayList<String>();
        for (String permission : s_needPermissions) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            listener.onResult();
            return;
        }
        ILovePermissionActivity.setListener(listener);
        Intent intent = new Intent(activity, ILovePermissionActivity.class);
        intent.putExtra(ILovePermissionActivity.PERMISSION_LIST, missing.toArray(new String[missing.size()]));
        activity.startActivity(intent);
    }

    /** Asks for one permission; the listener hears the answer through runtimeRequestPermissionsResult. */
    public static void runtimeCheckPermission(Activity activity, String permission, int requestCode, onRuntimePermissionCheckListener listener) {
        if (isGranted(activity, permission) || Build.VERSION.SDK_INT < 23) {
            listener.hasPermission();
            return;
        }
        s_runtimeListeners.put(requestCode, listener);
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    public static void runtimeRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onRuntimePermissionCheckListener listener = s_runtimeListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        s_runtimeListeners.remove(requestCode);
        boolean granted = grantResults != null && grantResults.length > 0;
        for (int i = 0; granted && i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.hasPermission();
        } else {
            listener.refusePermission();
        }
    }
}
