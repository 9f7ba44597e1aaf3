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

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.google.android.gcm.GCMRegistrar;
import com.solmelin.ilovegamesdk.R;
import com.solmelin.layout.ILoveGameWebView;
import com.solmelin.layout.ILoveGameWebViewDialog;
import com.solmelin.layout.ILovemoa;
import com.solmelin.layout.WaitCoverView;
import com.solmelin.network.HttpRequest;
import com.solmelin.trackers.AdjustTracker;
import com.solmelin.trackers.AppsflyerTracker;
import com.solmelin.trackers.CashslideTracker;
import com.solmelin.trackers.DeeplinkReferralCatcher;
import com.solmelin.trackers.FacebookTracker;
import com.solmelin.trackers.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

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
                    startTrackers();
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
        Settings.set_inappkey(r.optString("inappkey"));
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
        track(Observable.Action.TRACKER_EVENT, new Observable.TrackerEventBuilder(tag, detail));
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
                        if (m_realTime != null) {
                            m_realTime.onClear();
                        }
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
        httpClient.doPushState(enable, checked(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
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
        }));
    }

    // ---- login, account and linking ----
    /** The request code of the last login screen the game opened; an error popup opens it again with it. */
    private int m_loginRequestCode = 292912;
    private String m_simpleId = "";
    private String m_simplePassword = "";
    /** The Play games client achievements go through. */
    private GoogleManager m_googleManager = null;

    /** Opens the login screen; it ends with 1 (logged in), -99 with "message" and "code", or cancelled. */
    public void LoginWithUI(Activity activity, int requestCode) {
        m_loginRequestCode = requestCode;
        activity.startActivityForResult(new Intent(activity, ILoveLoginActivity.class), requestCode);
    }

    /** Whether a guest account is stored on the device; when it is, its id and password are loaded. */
    public boolean IsValidLogin() {
        android.content.SharedPreferences prefs = s_context.getSharedPreferences(ILoveLoginActivity.ILOVELOGIN, Context.MODE_PRIVATE);
        String id = prefs.getString(ILoveLoginActivity.KEY_ID, "");
        String password = prefs.getString(ILoveLoginActivity.KEY_PW, "");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(password)) {
            return false;
        }
        m_simpleId = id;
        m_simplePassword = password;
        return true;
    }

    public void set_simpleId(String id) {
        m_simpleId = id;
    }

    public String get_simpleId() {
        return m_simpleId;
    }

    public void set_simplePassword(String password) {
        m_simplePassword = password;
    }

    public String get_simplePassword() {
        return m_simplePassword;
    }

    /** Registers the guest id and password set before; the handler hears every answer the server gives. */
    public void Register(ILoveResponseHandler handler) {
        httpClient.doRegister(m_simpleId, m_simplePassword, Settings.get_email(), Settings.get_nickname(), "", handler);
    }

    /**
     * Logs in with the guest account and the line number stored on the device. On success the user's
     * name, private key and token are kept and the token signs the next requests.
     */
    public void Login(final com.solmelin.listener.LoginResponseListener listener) {
        String lineNumber = s_context.getSharedPreferences(ILoveLoginActivity.ILOVELOGIN, Context.MODE_PRIVATE).getString(ILoveLoginActivity.KEY_PHONE, "");
        httpClient.doLogin(m_simpleId, m_simplePassword, Settings.get_email(), Settings.get_nickname(), "", Settings.get_profileimageurl(),
                Settings.get_hashedtoken(), Settings.is_messageblocked(), lineNumber, new ILoveResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject result) {
                        if (statusCode == RESULT_OK) {
                            Settings.set_username(result.optString("username"));
                            Settings.set_user_id(result.optString("username"));
                            Settings.set_private_key(result.optString("private_key"));
                            Settings.set_token(result.optString("token"));
                            Settings.set_islogin(true);
                            httpClient.changeToken(Settings.get_token());
                            m_pushStatus = result.optBoolean("pushEnabled", m_pushStatus);
                            onLoginComplete();
                            listener.onSuccess();
                        } else if (statusCode == RESULT_UNREGISTERED) {
                            // the user the account logs in as: /unregister_cancel names it
                            Settings.set_username(result.optString("username"));
                            listener.onUnregistered(result);
                        } else {
                            listener.onFail(statusCode, result);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, JSONObject result) {
                        // no answer from the server: the login may be tried again
                        listener.onRetry();
                    }
                });
    }

    /** What follows a successful login. */
    private void onLoginComplete() {
        logDebug("login complete : " + Settings.get_username());
        track(Observable.Action.TRACKER_LOGIN_COMPLETE, null);
        startPresence();
    }

    /** The line number of the device's SIM, "" when the phone permission is missing or there is none. */
    public String getLineNumber() {
        if (s_context == null || !isGranted(s_context, android.Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            String number = ((TelephonyManager) s_context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getPrivateKey() {
        return Settings.get_private_key();
    }

    /** Ends the user's login; the next requests are signed with the game token again. */
    public void Logout(final ILoveResponseHandler handler) {
        httpClient.doLogout(checked(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                signOut();
                handler.onSuccess(statusCode, result);
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                handler.onFailure(statusCode, result);
            }
        }));
    }

    /** Asks to unregister the user; its account's next login answers that it is leaving. */
    public void Unregister(final ILoveResponseHandler handler) {
        httpClient.doUnregister(checked(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                signOut();
                handler.onSuccess(statusCode, result);
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                handler.onFailure(statusCode, result);
            }
        }));
    }

    private void signOut() {
        if (m_realTime != null) {
            m_realTime.onRemoveListener();
        }
        Settings.set_username("");
        Settings.set_private_key("");
        Settings.set_islogin(false);
        Settings.set_token(m_token);
        httpClient.changeToken(m_token);
    }

    /**
     * The popup of an account whose user asked to unregister (the login's answer, its "error" the
     * text): start anew with a new user, take the unregistration back, or close.
     */
    public void showUnregisteredPopup(Activity activity, JSONObject result, final onUnregisteredListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(getMessage(result, "error"))
                .setCancelable(false)
                .setPositiveButton(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_unregistered_cancel), unregisterCancel(false, listener))
                .setNeutralButton(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_unregistered_new_user), unregisterCancel(true, listener))
                .setNegativeButton(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_unregistered_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onUnregisteredPopupClose();
                    }
                })
                .show();
    }

    /** A button of the unregistered popup: /unregister_cancel, whose answer (either way) goes to the listener. */
    private DialogInterface.OnClickListener unregisterCancel(final boolean newUser, final onUnregisteredListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                httpClient.doUnregisterCancel(newUser, new ILoveResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject answer) {
                        if (newUser) {
                            listener.onUnregisteredNewUser(statusCode, answer);
                        } else {
                            listener.onUnregisteredCancel(statusCode, answer);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, JSONObject answer) {
                        onSuccess(statusCode, answer);
                    }
                });
            }
        };
    }

    /** Shows a login error; once it is dismissed the login screen opens again, so the pending login still ends. */
    public void showErrorPopup(final Activity activity, int code, String message) {
        logDebug("login error " + code + " : " + message);
        new AlertDialog.Builder(activity)
                .setMessage(TextUtils.isEmpty(message) ? ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login_error) : message)
                .setPositiveButton(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_common_confirm), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LoginWithUI(activity, m_loginRequestCode);
                    }
                })
                .show();
    }

    /** Opens the linking screen; it ends with 1 (or -2) when closed, 3 when the account moved to another user. */
    public void showLinking(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ILoveLinkingActivity.class), requestCode);
    }

    /** The linking screen after a first guest login: it offers to go on as a guest and has no close button. */
    public void showLinkingEx(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ILoveLinkingActivity.class).putExtra("scheme", "guest"), requestCode);
    }

    /**
     * Links a social account (ILoveLinkingActivity's LINKINGTYPE_*) to the user; overwrite "" asks,
     * "Y" moves the link to this user, "N" moves this account to the user it is linked to. The link
     * key given then signs the next requests.
     */
    public void linkingProc(int type, String overwrite, String userid, String email, String accessToken, final ILoveResponseHandler handler) {
        httpClient.doLinking(String.valueOf(type), overwrite, Settings.get_username(), userid, email, accessToken, checked(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                setLinkKey(getMessage(result, "mb_link_key"));
                handler.onSuccess(statusCode, result);
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                handler.onFailure(statusCode, result);
            }
        }));
    }

    public void setLinkKey(String key) {
        httpClient.setLinkKey(key);
    }

    public void achievementUnlock(final Activity activity, final String achievementId) {
        withPlayGames(activity, new Runnable() {
            @Override
            public void run() {
                m_googleManager.achievementUnlock(activity, achievementId);
            }
        });
    }

    /** Opens the Play games achievements screen over activity. */
    public void showAchievement(final Activity activity) {
        withPlayGames(activity, new Runnable() {
            @Override
            public void run() {
                m_googleManager.showAchievement(activity);
            }
        });
    }

    /**
     * Runs action once Play games is signed in: through the linking screen's client when it was
     * made for Play games, else through one of our own, signing in first when needed.
     */
    private void withPlayGames(Activity activity, final Runnable action) {
        GoogleManager linking = ILoveLinkingActivity.getGoogleManager();
        if (linking != null && Settings.get_isUseGooglePlayService()) {
            m_googleManager = linking;
        } else if (m_googleManager == null || m_googleManager == linking) {
            m_googleManager = new GoogleManager(activity, true);
        }
        if (m_googleManager.isOpened()) {
            action.run();
            return;
        }
        m_googleManager.login(activity, new GoogleManager.GoogleLoginResultListener() {
            @Override
            public void onSuccess(GoogleLoginResultMessage message) {
                action.run();
            }

            @Override
            public void onError(GoogleLoginResultMessage message) {
                logDebug("play games : " + message.getMessage());
            }
        });
    }

    /** The results of the Facebook and Google screens this SDK started over the game's activity. */
    private boolean onSocialResult(int requestCode, int resultCode, Intent data) {
        com.facebook.Session session = com.facebook.Session.getActiveSession();
        if (session != null && s_parent != null && session.onActivityResult(s_parent, requestCode, resultCode, data)) {
            return true;
        }
        for (int code : GOOGLE_REQUEST_CODES) {
            if (code == requestCode && m_googleManager != null) {
                m_googleManager.onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }

    /** GoogleManager's request codes: sign-in, Play services, achievements, leaderboards. */
    private static final int[] GOOGLE_REQUEST_CODES = {1, 2, 9000001, 9000002};
    private static final int RESULT_UNREGISTERED = -1005;

    // ---- purchases, the server list, the server check and player info ----
    private static final int PURCHASE_REQUEST = 10001;
    /** The store's billing client, once one has been set up. */
    private IabHelper m_iab = null;
    /** The last level told to the trackers. */
    private int m_level = 0;

    /** The game's servers: the reply's "serverlist", kept in Settings as well. */
    public void ServerList(final ILoveResponseHandler handler) {
        httpClient.doServerList("asc", checked(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                Settings.set_serverlist(getMessage(result, "serverlist"));
                handler.onSuccess(statusCode, result);
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                handler.onFailure(statusCode, result);
            }
        }));
    }

    /** Whether the game server with this id takes players. */
    public void healthCheckServer(int serverId, ILoveResponseHandler handler) {
        httpClient.doHealthCheckServer(String.valueOf(serverId), checked(handler));
    }

    /**
     * Tells the game server the player's character. Once it is taken, the character's server is
     * the one later requests name, and a new level goes to the trackers.
     */
    public void playerInfo(final JSONObject info, final ILoveResponseHandler handler) {
        httpClient.doPlayerInfo(info, checked(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                String serverId = info.optString("serverid");
                Settings.set_serverid(serverId);
                try {
                    httpClient.setServerId(Integer.parseInt(serverId));
                } catch (NumberFormatException e) {
                    logDebug("server id " + serverId + " is not a number");
                }
                if (m_realTime != null) {
                    m_realTime.onReset();
                }
                int level = info.optInt("level");
                if (level != m_level) {
                    m_level = level;
                    notifyLevel(level);
                }
                handler.onSuccess(statusCode, result);
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                handler.onFailure(statusCode, result);
            }
        }));
    }

    /** The game's id of the next purchase; the server and the store receipt carry it. */
    public void setOrderID(String id) {
        Settings.set_order_id(id);
    }

    /**
     * Buys the product the game's key names: /check registers the order for the product, the
     * store's purchase screen takes the payment, then /purchase hands the game server the receipt,
     * its signature and the order id; its 1000 is a completed purchase (consumed, so the product can
     * be bought again). A store answer other than a payment (-1005 when the user cancels) reaches
     * onFailure with the store's "message".
     */
    public void ChargeV2(final String productKey, final ILoveResponseHandler handler) {
        final String productId = Settings.get_productLists(productKey);
        final String price = Settings.get_priceLists(productKey);
        final String orderId = Settings.get_order_id();
        if (TextUtils.isEmpty(productId)) {
            handler.onFailure(-1, answer("error", "상품 정보가 없습니다: " + productKey));
            return;
        }
        httpClient.doCheckPurchase(Settings.get_serverid(), productId, currency(), orderId, Settings.is_debugable() ? "Y" : "N", checked(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                buy(productId, price, orderId, handler);
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                handler.onFailure(statusCode, result);
            }
        }));
    }

    /** The store's purchase flow for a checked order, set up first if no billing client is. */
    private void buy(final String productId, final String price, final String orderId, final ILoveResponseHandler handler) {
        if (m_iab == null) {
            final IabHelper iab = new IabHelper(s_context, Settings.get_inappkey());
            iab.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isFailure()) {
                        handler.onFailure(result.getResponse(), answer("message", result.getMessage()));
                        return;
                    }
                    if (m_iab == null) {
                        m_iab = iab;
                    }
                    buy(productId, price, orderId, handler);
                }
            });
            return;
        }
        final IabHelper iab = m_iab;
        iab.launchPurchaseFlow(getParent(), productId, PURCHASE_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
                if (result.isFailure()) {
                    handler.onFailure(result.getResponse(), answer("message", result.getMessage()));
                    return;
                }
                httpClient.doVerifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
                httpClient.doPurchase(Settings.get_serverid(), productId, Settings.get_giftusername(), purchase.getOriginalJson(), purchase.getSignature(), orderId, new ILoveResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject result) {
                        if (statusCode == RESULT_OK) {
                            iab.consumeAsync(purchase, null);
                            notifyBuy(productId, price, currency());
                        }
                        handler.onSuccess(statusCode, result);
                    }

                    @Override
                    public void onFailure(int statusCode, JSONObject result) {
                        handler.onFailure(statusCode, result);
                    }
                });
            }
        }, orderId);
    }

    /** The currency of the prices /init gives, by the market the language names. */
    private static String currency() {
        String language = Settings.get_language();
        return "tw".equals(language) ? "TWD" : language.contains("global") ? "USD" : "KRW";
    }

    private static JSONObject answer(String key, String text) {
        JSONObject answer = new JSONObject();
        try {
            answer.put(key, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer;
    }

    /** The player's new level goes to the trackers. */
    private void notifyLevel(int level) {
        track(Observable.Action.TRACKER_LEVEL, new Observable.TrackerLevelBuilder(level));
    }

    /** A completed purchase goes to the trackers. */
    private void notifyBuy(String productId, String price, String currency) {
        track(Observable.Action.TRACKER_BUY, new Observable.TrackerBuyBuilder(productId, price, currency));
    }

    // ---- trackers, the referral upload and realtime presence ----
    /** The trackers of the services /init enables; each hears the SDK's actions. */
    private final Observable m_trackers = new Observable();
    /** The poller uploading the install referral; one in the process, so a new SDK stops the last one's. */
    static DeeplinkReferralCatcher s_referralCatcher = null;
    private static final int REFERRAL_UPLOAD = 1;
    /** This device's presence record, kept from init on. */
    private RealTime m_realTime = null;

    /**
     * After init: the trackers Settings enables (one whose service's SDK is absent is left out)
     * hear the application start; the install referral upload and the presence record start.
     */
    private void startTrackers() {
        Activity activity = getParent();
        if (activity == null) {
            logDebug("no activity : no trackers");
            return;
        }
        try {
            if (!TextUtils.isEmpty(Settings.getAdjustAppToken())) {
                m_trackers.addObserver(new AdjustTracker(activity, this));
            }
        } catch (ClassNotFoundException e) {
            logDebug("no Adjust SDK");
        }
        try {
            if ("Y".equals(Settings.getUseAppsFlyer())) {
                m_trackers.addObserver(new AppsflyerTracker(activity, this));
            }
        } catch (ClassNotFoundException e) {
            logDebug("no AppsFlyer SDK");
        }
        try {
            if (!TextUtils.isEmpty(Settings.get_cashslide()) || !TextUtils.isEmpty(Settings.get_cashslide_login())) {
                m_trackers.addObserver(new CashslideTracker(activity, this));
            }
        } catch (ClassNotFoundException e) {
            logDebug("no Cashslide SDK");
        }
        try {
            m_trackers.addObserver(new FacebookTracker(activity));
        } catch (ClassNotFoundException e) {
            logDebug("no Facebook SDK");
        }
        track(Observable.Action.TRACKER_APPLICATION_START, null);

        if (s_referralCatcher != null) {
            s_referralCatcher.forceStop();
        }
        s_referralCatcher = new DeeplinkReferralCatcher(activity, this);
        s_referralCatcher.appendAction(REFERRAL_UPLOAD, true);
        m_realTime = new RealTime(presenceId());
    }

    /** The one place the SDK's actions reach the trackers; data null for an action without any. */
    private void track(Observable.Action action, Object data) {
        m_trackers.notifyObservers(action, data);
    }

    /** The game's activity resumed: the trackers hear it. */
    public void onResume(Activity activity) {
        track(Observable.Action.TRACKER_RESUME, activity);
    }

    /** The game's activity paused: the trackers hear it. */
    public void onPause(Activity activity) {
        track(Observable.Action.TRACKER_PAUSE, activity);
    }

    /** A custom event of the game, e.g. "Stage Clear", for the trackers. */
    public void sendTracking(String token) {
        track(Observable.Action.TRACKER_CUSTOM, token);
    }

    /** Tells the game server the tracker Adjust attributed the install to. */
    public void sendAdjustReferral(String trackerToken, String trackerName, String network, String campaign, String adgroup,
                                   String creative, String clickLabel, ILoveResponseHandler handler) {
        httpClient.doAdjustReferral(trackerToken, trackerName, network, campaign, adgroup, creative, clickLabel, checked(handler));
    }

    /** Hands the game server the install referral; onSuccess hears every answer, 1000 when it is taken. */
    public void deepLinkProc(String referral, ILoveResponseHandler handler) {
        httpClient.doDeepLink(referral, handler);
    }

    /** The id of this device's presence record: the advertising id when known, else one kept for the install. */
    private String presenceId() {
        String id = Settings.get_advertising_id();
        android.content.SharedPreferences prefs = s_context.getSharedPreferences("IloveGameSDK", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(id)) {
            id = prefs.getString("PresenceId", "");
        }
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("PresenceId", id).commit();
        }
        return id;
    }

    /** After a login the server's realtime token signs the presence in, and the record shows the user logged in. */
    private void startPresence() {
        if (m_realTime == null) {
            return;
        }
        httpClient.doRefreshRealtimeToken(checked(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                Settings.set_realtimeToken(getMessage(result, "jwt_token"));
                if (getParent() != null) {
                    m_realTime.startSignIn(getParent(), Settings.get_realtimeToken());
                }
                m_realTime.setRealTimeValue(RealTime.APP_LOGIN, Settings.get_username());
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                logDebug("realtime token failed : " + statusCode + " " + result);
            }
        }));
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
        return (m_moa != null && m_moa.onActivityResult(requestCode, resultCode, data)) || onSocialResult(requestCode, resultCode, data);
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
