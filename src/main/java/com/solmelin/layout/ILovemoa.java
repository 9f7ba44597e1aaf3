/*
 * Shows a full-screen dialog with a scrolling column of icon buttons on the left and a WebView on
 * the right, where each button loads a URL taken from a JSON menu description. customView builds
 * the view tree with fixed IDs; the constructor then fills a header map of token, device and
 * Authorization values, and generateData adds one button per entry and selects the default one
 * through clickButton. Links followed inside the page are pushed onto mHistoryBucket, which the
 * floating back button and the Back key pop through doBack. A JavaScript object named HybridApp
 * lets pages on a menu entry's scheme and host close the dialog, open other dialogs, share, redeem
 * coupons and start SMS invites, whose results come back through onActivityResult and a broadcast
 * receiver.
 */
package com.solmelin.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.vending.billing.util.Base64;
import com.solmelin.api.GPathUtil;
import com.solmelin.api.ILoveCommonUtil;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.contact.Contact;
import com.solmelin.contact.ILoveContactPickerActivity;
import com.solmelin.ilovegamesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILovemoa extends CustomDialog {

    /**
     * Request codes passed to m_activity.startActivityForResult, so results arrive at the
     * activity, which must hand them to onActivityResult here. Only these two codes are handled
     * there.
     */
    public final static int RC_IMAGECHOOSER = 19582;
    public final static int RC_CONTACTPICKER = 19583;
    private static final String TYPE_IMAGE = "image/*";

    /**
     * Counters shared with the static mSmsReceiver. sendSMS resets them before a batch:
     * mTotalMsgCnt is the size of the server's list, and the receiver counts each SMS_SENT
     * broadcast into mCurrentMsgCnt and each success into mSuccessCnt.
     */
    private static int mCurrentMsgCnt = 0;
    private static int mSuccessCnt = 0;
    private static int mTotalMsgCnt = 0;

    /**
     * Colour strings from the menu JSON, read again by Color.parseColor on every clickButton. A
     * missing or malformed value throws at that point.
     */
    private String defaultIconColor;

    private String pressedBackgroundColor;
    private String pressedIconColor;

    /**
     * IDs given with setId and found again with findViewById. Menu icons use IDs 0 to n-1 but are
     * always looked up inside their own button layout, and button layouts use OFFSET_BUTTON_ID +
     * index.
     */
    private final int ID_MAINVIEW = 1;
    private final int ID_CONTENTVIEW = 2;
    private final int ID_EXITVIEW = 3;
    private final int ID_MENUVIEW = 4;

    private final int ID_MENUINNERVIEW = 5;

    private final int ID_WEBVIEW = 16;
    private final int ID_WEBVIEW_BACK = 17;
    private final int ID_WEBVIEW_SPINNER = 18;

    /**
     * Button i gets ID 100 + i, and onClick treats any ID of 100 or more as a menu button. For
     * example, ID 102 selects index 2. All the fixed view IDs above stay below 100, so they are
     * never taken for buttons.
     */
    private final int OFFSET_BUTTON_ID = 100;

    /**
     * Sizes in the units of getConvertDensity. MENU_WIDTH is both the width of the menu column and
     * the height of each button; EXIT_WIDTH is the side of the square close area.
     */
    private final int MENU_WIDTH = 48;
    private final int EXIT_WIDTH = 38;

    private ArrayList<MenuItem> mMenuList;
    /**
     * Stack of URLs for the in-page back button. Index 0 is the selected menu entry's URL;
     * clickButton clears and reseeds it, and shouldOverrideUrlLoading pushes onto it.
     */
    private ArrayList<String> mHistoryBucket;

    /**
     * Pending file chooser callbacks: the Uri one for older WebViews, the Uri[] one for LOLLIPOP
     * and later. At most one of each is held, and onActivityResult clears each one once it has
     * been answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;

    private Ilovegame.onWebViewExitListener exitListener = null;

    /**
     * Starts at -1 so that the first clickButton call, whatever its index, passes the "changed"
     * check and loads a page.
     */
    private int mPrevSelectedIndex = -1;

    /**
     * Headers sent only with loads whose scheme and host match a menu entry (see
     * loadUrlWithHeaders), so they reach only the menu's own origins.
     */
    private HashMap<String, String> m_mapHeader;

    // set in onPageStarted; the bridge answers only pages from the menu's own origins
    private volatile String mCurrentUrl;

    //=====================================================================================================//
    // PUBLIC
    //=====================================================================================================//

    public ILovemoa(Activity activity, JSONObject menuRawData) {
        super(activity);

        m_mapHeader = new HashMap<String, String>();
        m_mapHeader.put("token", Settings.get_token());
        m_mapHeader.put("devicename", Settings.get_devicename());
        m_mapHeader.put("deviceos", Settings.get_deviceos());
        m_mapHeader.put("version", Settings.get_version());
        // The Authorization value is "Basic " plus the Base64 of the Settings.get_private_key()
        // value followed by ": ". For a value "abc", the bytes of "abc: " are encoded. getBytes
        // uses the platform's default charset.
        String strUserName = Settings.get_private_key();
        String strPrivate = strUserName + ": ";
        byte[] data = strPrivate.getBytes();
        String auth_base64 = new String(Base64.encode(data));
        String authHeader = "Basic " + auth_base64;
        m_mapHeader.put("Authorization", authHeader);

        // generateData looks up ID_MENUVIEW and ID_MENUINNERVIEW, so it relies on the view tree
        // from customView already being in place when the constructor reaches this line.
        generateData(menuRawData);
    }

    public void setExitListener(Ilovegame.onWebViewExitListener listener) {
        exitListener = listener;
    }

    /**
     * Called next to dismiss when the dialog closes from the close button, from bad menu data,
     * from a screen-size failure or from the bridge's closeWindow. openMoa and OpenCafe dismiss
     * without it.
     */
    private void sendExitListener() {
        if (exitListener != null) {
            exitListener.onExit();
        }
    }
    public void setTag(String _tag){
        tag = _tag;
    }

    /**
     * Falls back to "deep" when no tag was set or it is empty. The result is the key for every
     * setTrackingEx call in this class.
     */
    public String getTag(){
        return TextUtils.isEmpty(tag) ? "deep" : tag;
    }
    private String tag;

    /**
     * Reports a tracking event with an empty detail before the dialog appears, skipped when
     * iloveapi is null.
     */
    public void show() {
        if (iloveapi != null) {
            iloveapi.setTrackingEx(getTag(), "");
        }
        super.show();
    }

    private void generateData(JSONObject menuRawData) {
        // A null or empty description closes the dialog at once and builds no buttons.
        if(menuRawData == null || menuRawData.length() <= 0) {
            dismiss();
            sendExitListener();
            return;
        }

        mMenuList = new ArrayList();
        mHistoryBucket = new ArrayList();

        int defaultIndex = 0;
        try {
            // optInt yields 0 when "defaultIndex" is absent, so the first entry becomes the
            // default.
            defaultIndex = menuRawData.optInt("defaultIndex");
            // With no "defaultBackgroundColor", optString gives an empty string and parseColor
            // throws. In the same way, a missing "list" leaves arr null and a non-object element
            // fails the cast; each of these lands in the catch below.
            findViewById(ID_MENUVIEW).setBackgroundColor(Color.parseColor(menuRawData.optString("defaultBackgroundColor")));
            pressedBackgroundColor = menuRawData.optString("pressedBackgroundColor");
            defaultIconColor = menuRawData.optString("defaultIconColor");
            pressedIconColor = menuRawData.optString("pressedIconColor");

            JSONArray arr = (JSONArray) menuRawData.opt("list");
            for(int i=0; i<arr.length(); i++) {
                JSONObject json = (JSONObject) arr.opt(i);
                mMenuList.add(new MenuItem(json.optString("resourceId"), json.optBoolean("badge"), json.optString("url")));
            }
        } catch (Exception e) {
            // Error 처리
            dismiss();
            // The catch does not return. The emptiness check that follows decides whether button
            // building goes on, using whatever entries were added before the exception.
            sendExitListener();
        }

        if(mMenuList.isEmpty()) {
            dismiss();
            sendExitListener();
            return;
        }

        // One button per entry: a clickable RelativeLayout with ID 100 + i that holds the icon (ID
        // i, centred) and a small badge pinned to the top right.
        for(int i=0; i<mMenuList.size(); i++) {
            RelativeLayout backgroundLayout = new RelativeLayout(m_activity);
            backgroundLayout.setOnClickListener(this);
            backgroundLayout.setId(OFFSET_BUTTON_ID + i);

            int btnsize = 26;

            RelativeLayout.LayoutParams imagelp = new RelativeLayout.LayoutParams(getConvertDensity(btnsize), getConvertDensity(btnsize));
            imagelp.addRule(RelativeLayout.CENTER_IN_PARENT);

            ImageView menuiv = new ImageView(m_activity);
            menuiv.setLayoutParams(imagelp);
            menuiv.setId(i);
            menuiv.setImageResource(mMenuList.get(i).getResourceId());

            int badgesize = 7;
            RelativeLayout.LayoutParams badgelp = new RelativeLayout.LayoutParams(getConvertDensity(badgesize), getConvertDensity(badgesize));
            badgelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            badgelp.setMargins(0, getConvertDensity(8), getConvertDensity(8), 0);

            ImageView badgeiv = new ImageView(m_activity);
            badgeiv.setLayoutParams(badgelp);
            badgeiv.setImageResource(ILoveCommonUtil.getResourceId(m_activity, "@drawable/ilovemoa_badge", "drawable", m_activity.getPackageName()));
            // LightingColorFilter(BLACK, c) multiplies every channel by zero and then adds c. The
            // drawable's own colours are therefore replaced by a flat c wherever it is not
            // transparent, which paints the badge solid red. clickButton uses the same trick for
            // the icons.
            ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.parseColor("#FF0000"));
            badgeiv.setColorFilter(filter);

            // Entries whose "badge" flag is false keep the badge view but hide it.
            if(!mMenuList.get(i).isBadge()) {
                badgeiv.setVisibility(View.INVISIBLE);
            }

            backgroundLayout.addView(menuiv);
            backgroundLayout.addView(badgeiv);

            ((LinearLayout) findViewById(ID_MENUINNERVIEW)).addView(backgroundLayout,
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getConvertDensity(MENU_WIDTH)));
        }

        // The default index must lie within 0 to size-1, because clickButton reads mMenuList at
        // that index without a bounds check.
        clickButton(defaultIndex);
    }

    /**
     * Selecting the already active index does nothing, so tapping the current tab neither reloads
     * nor resets history. On a change, history is reset to just the entry's URL, the back button
     * is hidden, the page loads with the header map, and every button is recoloured.
     */
    private void clickButton(int selectedIndex) {
        if(mPrevSelectedIndex != selectedIndex) {
            mPrevSelectedIndex = selectedIndex;

            WebView view = findViewById(ID_WEBVIEW);
            if (view != null) {
                mHistoryBucket.clear();
                mHistoryBucket.add(mMenuList.get(selectedIndex).getUrl());
                findViewById(ID_WEBVIEW_BACK).setVisibility(View.INVISIBLE);
                view.loadUrl(mMenuList.get(selectedIndex).getUrl(), m_mapHeader);
            }

            for (int i = 0; i < mMenuList.size(); i++) {
                RelativeLayout buttonView = findViewById(OFFSET_BUTTON_ID + i);

                if (buttonView != null) {
                    if (selectedIndex == i) {
                        // The selected button gets pressedBackgroundColor and pressedIconColor;
                        // every other button gets a transparent background and defaultIconColor.
                        buttonView.setBackgroundColor(Color.parseColor(pressedBackgroundColor));
                        ImageView iv = (ImageView) buttonView.findViewById(i);
                        ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.parseColor(pressedIconColor));
                        iv.setColorFilter(filter);
                    } else {
                        buttonView.setBackgroundColor(Color.TRANSPARENT);
                        ImageView iv = (ImageView) buttonView.findViewById(i);
                        ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.parseColor(defaultIconColor));
                        iv.setColorFilter(filter);
                    }
                }
            }
        }
    }

    //=====================================================================================================//
    // Override
    //=====================================================================================================//

    @Override
    public int getMargin() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        Ilovegame.logDebug("onBackPressed");
        // The back button's visibility is the flag for whether in-page history exists: visible
        // means doBack pops a page, hidden means the default dialog Back behaviour runs.
        if(findViewById(ID_WEBVIEW_BACK).getVisibility() == View.VISIBLE) {
            doBack();
        } else {
            super.onBackPressed();
        }
    }

    //=====================================================================================================//
    // Override Activity
    //=====================================================================================================//

    @Override
    public View customView(Activity activity) {
        // If the screen size lookup throws, both sizes stay 0 and the dialog is dismissed, but the
        // layout below is still built with those zero sizes.
        int nScreenWidth = 0;
        int nScreenHeight = 0;
        try {
            nScreenWidth = ILoveCommonUtil.getScreenRealSize(m_activity).x;
            nScreenHeight = ILoveCommonUtil.getScreenRealSize(m_activity).y;
        } catch (Exception e) {
            // Error 처리
            dismiss();
            sendExitListener();
        }

        // The window is transparent and as large as the real screen, so only the card and the
        // close button show over the activity.
        getWindow ().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(nScreenWidth, nScreenHeight);

        ////////////////////////////////////////////////////////////////////////////////
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout mainLayout = new RelativeLayout(m_activity);
        mainLayout.setId(ID_MAINVIEW);
        mainLayout.setLayoutParams(mainLayoutParams);

        ////////////////////////////////////////////////////////////////////////////////
        int widthoffset = (nScreenWidth/18);
        int heightoffset = (nScreenHeight/10);

        ///////////////////////////
        int closeLayoutWidth = getConvertDensity(EXIT_WIDTH);
        int closeLayoutHeight = closeLayoutWidth;

        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeLayoutWidth, closeLayoutHeight);
        // The close area's left margin is the screen width minus its own width, minus half the
        // side offset, minus getConvertDensity(25). Its top margin is half the top offset minus
        // getConvertDensity(7). Together these place it near the card's top right corner.
        closeLayoutParams.setMargins(nScreenWidth - closeLayoutWidth - (widthoffset/2) - getConvertDensity(25), (heightoffset/2) - getConvertDensity(7), 0, 0);

        RelativeLayout closeLayout = new RelativeLayout(m_activity);
        closeLayout.setLayoutParams(closeLayoutParams);
        closeLayout.setId(ID_EXITVIEW);

        // The close area has its own listener, so it never reaches onClick and the button ID
        // arithmetic.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismiss();
                sendExitListener();
            }
        });

        RelativeLayout.LayoutParams exitlp = new RelativeLayout.LayoutParams(getConvertDensity(28), getConvertDensity(28));
        exitlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        exitlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        ImageView exitIv = new ImageView(m_activity);
        exitIv.setLayoutParams(exitlp);
        exitIv.setImageResource(ILoveCommonUtil.getResourceId(m_activity, "@drawable/ilovemoa_exit", "drawable", m_activity.getPackageName()));

        closeLayout.addView(exitIv);

        mainLayout.addView(closeLayout);

        ///////////////////////////
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(nScreenWidth - widthoffset, nScreenHeight - heightoffset);
        contentLayoutParams.setMargins(widthoffset/2, (heightoffset/2) + getConvertDensity(10), 0, 0);

        RelativeLayout contentLayout = new RelativeLayout(m_activity);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setBackgroundResource(ILoveCommonUtil.getResourceId(m_activity, "@drawable/ilovemoa_shadow", "drawable", m_activity.getPackageName()));

        mainLayout.addView(contentLayout);

        ///////////////////////////
        int menuLayoutWidth = getConvertDensity(MENU_WIDTH);
        // The menu column fills the card's height at the left edge. The ScrollView inside it lets
        // a list longer than the card scroll vertically.
        RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(menuLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout menuLayout = new RelativeLayout(m_activity);
        menuLayout.setLayoutParams(menuLayoutParams);
        menuLayout.setId(ID_MENUVIEW);

        contentLayout.addView(menuLayout);

        ///////////////////////////
        LinearLayout.LayoutParams menuInnerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout menuInnerLayout = new LinearLayout(m_activity);
        menuInnerLayout.setLayoutParams(menuInnerLayoutParams);
        menuInnerLayout.setOrientation(LinearLayout.VERTICAL);
        menuInnerLayout.setId(ID_MENUINNERVIEW);

        ScrollView sv = new ScrollView(m_activity);
        sv.addView(menuInnerLayout);

        menuLayout.addView(sv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        ///////////////////////////
        RelativeLayout.LayoutParams webviewLayoutParams = new RelativeLayout.LayoutParams(nScreenWidth - menuLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        webviewLayoutParams.addRule(RelativeLayout.RIGHT_OF,  ID_MENUVIEW);

        RelativeLayout webviewLayout = new RelativeLayout(m_activity);
        webviewLayout.setLayoutParams(webviewLayoutParams);
        webviewLayout.setBackgroundColor(Color.WHITE);

        contentLayout.addView(webviewLayout);

        /////////////////////////////
        WebView webview = new WebView(m_activity);

        // JavaScript must be on for the HybridApp bridge. LOAD_NO_CACHE makes every load go to the
        // network, and zoom controls are built in while zoom support itself is off.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setSupportZoom(false);
        webview.setWebViewClient(new WebViewClientClass());

        webview.setWebChromeClient(new WebChromeClientClass());
        // Every bridge method first checks mCurrentUrl with isMenuOrigin, so pages from other
        // hosts or schemes reach none of them.
        webview.addJavascriptInterface(new AndroidBridge(), "HybridApp");
        webview.setId(ID_WEBVIEW);

        webviewLayout.addView(webview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        /////////////////////////////
        int spinnerHeight = getConvertDensity(40);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(spinnerHeight, spinnerHeight);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ProgressBar spinner = new ProgressBar(m_activity);
        spinner.setLayoutParams(spinnerParams);
        spinner.setId(ID_WEBVIEW_SPINNER);
        spinner.setVisibility(View.INVISIBLE);

        webviewLayout.addView(spinner);

        /////////////////////////////
        int backBtnLayoutHeight = getConvertDensity(50);
        RelativeLayout.LayoutParams backBtnLayoutParams = new RelativeLayout.LayoutParams(backBtnLayoutHeight, backBtnLayoutHeight);
        backBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        backBtnLayoutParams.setMargins(getConvertDensity(7), 0, 0, getConvertDensity(7));

        RelativeLayout backBtnLayout = new RelativeLayout(m_activity);
        backBtnLayout.setOnClickListener(this);
        backBtnLayout.setId(ID_WEBVIEW_BACK);
        backBtnLayout.setVisibility(View.INVISIBLE);

        backBtnLayout.setLayoutParams(backBtnLayoutParams);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setColor(0xaa333333);
        gd2.setCornerRadius(90.0f);
        setCustomBackground(backBtnLayout, gd2);

        RelativeLayout.LayoutParams backIvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backIvParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView backIv = new ImageView(m_activity);
        backIv.setLayoutParams(backIvParams);
        backIv.setImageResource(ILoveCommonUtil.getResourceId(m_activity, "@drawable/ilovemoa_back", "drawable", m_activity.getPackageName()));

        backBtnLayout.addView(backIv);
        webviewLayout.addView(backBtnLayout);

        return mainLayout;
    }

    /**
     * Bridge calls arrive off the UI thread, so opening the next dialog is posted with
     * runOnUiThread. This dialog is dismissed only when openILovemoaWithIndex returns true;
     * otherwise it stays open.
     */
    private void openMoa(final String data, final String defaultIndex, final String tag) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if(iloveapi.openILovemoaWithIndex(data, defaultIndex, tag)) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Ilovegame.logDebug("onClick");
        // Menu buttons report their index for tracking: tapping button ID 103 selects index 3 and
        // logs "onClick-3".
        if(v.getId() >= OFFSET_BUTTON_ID) {
            clickButton((v.getId() - OFFSET_BUTTON_ID));

            if (iloveapi != null) {
                iloveapi.setTrackingEx(getTag(), "onClick-"+(v.getId() - OFFSET_BUTTON_ID));
            }

        }

        if(v.getId() == ID_WEBVIEW_BACK) {
            doBack();
        }
    }

    /**
     * Pops the current page and loads the new top of the stack. With history [menu, A, B], one
     * back press drops B and loads A, and the button stays visible because the size is 2. The next
     * press drops A, loads the menu URL, and hides the button at size 1.
     */
    private void doBack() {
        Ilovegame.logDebug("doBack");

        WebView view = findViewById(ID_WEBVIEW);
        if (view != null && mHistoryBucket.size() > 0) {
            int lastIndex = mHistoryBucket.size() - 1;
            mHistoryBucket.remove(lastIndex);

            lastIndex = mHistoryBucket.size() - 1;
            if(lastIndex >= 0) {
                loadUrlWithHeaders(view, mHistoryBucket.get(lastIndex));
            }

            // Hides at one entry or fewer, because popping the last entry would leave nothing to
            // load.
            if(mHistoryBucket.size() <= 1) {
                findViewById(ID_WEBVIEW_BACK).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends the header map only to URLs on a menu entry's scheme and host. Links to any other
     * origin load without the token or Authorization values.
     */
    private void loadUrlWithHeaders(WebView view, String url) {
        if (isMenuOrigin(url)) {
            view.loadUrl(url, m_mapHeader);
        } else {
            view.loadUrl(url);
        }
    }

    /**
     * Compares only scheme and host, both case-insensitive, against every menu URL; port and path
     * are ignored. A URL with the same host but http instead of https fails. A null URL, or one
     * without a host such as about:blank, gives false, as does any call before mMenuList exists.
     */
    private boolean isMenuOrigin(String url) {
        if (url == null || mMenuList == null) return false;
        Uri target = Uri.parse(url);
        String host = target.getHost();
        String scheme = target.getScheme();
        if (host == null || scheme == null) return false;
        for (MenuItem item : mMenuList) {
            if (item.getUrl() == null) continue;
            Uri menuUri = Uri.parse(item.getUrl());
            if (host.equalsIgnoreCase(menuUri.getHost()) && scheme.equalsIgnoreCase(menuUri.getScheme())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for both known request codes even when nothing else happened, and false
     * otherwise, so the caller can tell whether the result was consumed here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        Ilovegame.logDebug("requestCode : " + requestCode + ", resultCode : " + resultCode);
        boolean bProcessed = true;
        if(requestCode == RC_IMAGECHOOSER) {
            if(resultCode == Activity.RESULT_OK) {

                // LOLLIPOP and later answer the Uri[] callback from onShowFileChooser; older
                // versions answer the single-Uri callback from openFileChooser. A result with no
                // usable Uri is answered with null, so the page's file input is released.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(mFilePathCallback != null) {

                        Uri result = getResultUri(data);
                        if (result != null) {

                            Uri[] results = {result};

                            if (results != null) {
                                Ilovegame.logDebug("openFileChooser : " + result);
                                mFilePathCallback.onReceiveValue(results);
                                mFilePathCallback = null;
                            }
                        } else {
                            mFilePathCallback.onReceiveValue(null);
                            mFilePathCallback = null;
                        }
                    }
                } else {
                    if(mUploadMessage != null) {
                        Uri result = getResultUri(data);
                        if (result != null) {

                            Ilovegame.logDebug("openFileChooser : " + result);
                            mUploadMessage.onReceiveValue(result);
                            mUploadMessage = null;
                        } else {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    }
                }
            } else {
                // On cancel or failure, both pending callbacks get null and are cleared, so the
                // WebView is not left waiting for a file.
                if(mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
                if(mUploadMessage != null) mUploadMessage.onReceiveValue(null);

                mFilePathCallback = null;
                mUploadMessage = null;
            }

        } else if(requestCode == RC_CONTACTPICKER) {
            // Only a successful contact pick reaches sendSMS; any other result is dropped
            // silently.
            if(resultCode == Activity.RESULT_OK) {
                sendSMS(data);
            }
        } else {
            bProcessed = false;
        }

        return bProcessed;
    }

    /**
     * Returns null when the intent or its data string is missing or empty, or when anything
     * throws. LOLLIPOP and later pass the data string through unchanged; older versions resolve a
     * filesystem path through GPathUtil and prefix it with "file:".
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;

        try {
            if(data != null && !TextUtils.isEmpty(data.getDataString())) {
                String filePath = "";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    filePath = data.getDataString();
                } else {
                    filePath = "file:" + GPathUtil.getRealPath(m_activity, data.getData());
                }
                result = Uri.parse(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
    //=====================================================================================================//
    // Util Class
    //=====================================================================================================//
    private class WebChromeClientClass extends WebChromeClient {
        /**
         * Shows JavaScript alerts as a native dialog. It cannot be cancelled, so the JsResult is
         * released only by the confirm button, and returning true tells the WebView the alert is
         * handled here.
         */
        public boolean onJsAlert(WebView _webview, String _url, String _strMessage, final JsResult _jsResult)
        {
            new AlertDialog.Builder(_webview.getContext()).setMessage(_strMessage)
                .setPositiveButton(ILoveCommonUtil.getStringByRes(m_activity,R.string.ilove_msg_common_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        _jsResult.confirm();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
            return true;
        }

        @TargetApi(11)
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebSettings settings = view.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);

            view.setWebChromeClient(this);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(view);
            resultMsg.sendToTarget();

            return false;
        }

        /**
         * Older WebViews call this one-argument form without an accept type. It launches the image
         * picker directly, with no chooser title, and replaces mUploadMessage without answering
         * the previous one.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Ilovegame.logDebug("OS Version : " + Build.VERSION.SDK_INT);

            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(TYPE_IMAGE);

            m_activity.startActivityForResult(intent, RC_IMAGECHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Ilovegame.logDebug("OS Version : " + Build.VERSION.SDK_INT + ", " + acceptType);
            openFileChooser(uploadMsg, acceptType, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            Ilovegame.logDebug("OS Version : " + Build.VERSION.SDK_INT + ", " + acceptType + ", " + capture);

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }

            mUploadMessage = uploadFile;
            imageChooser();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Ilovegame.logDebug("OS Version : " + Build.VERSION.SDK_INT);

            if(mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }

            mFilePathCallback = filePathCallback;
            imageChooser();

            return true;
        }

        private void imageChooser() {
            try {
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType(TYPE_IMAGE);

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);

                chooserIntent.putExtra(Intent.EXTRA_TITLE,  ILoveCommonUtil.getStringByRes(m_activity,R.string.ilove_msg_help_imagechooser));
                m_activity.startActivityForResult(chooserIntent, RC_IMAGECHOOSER);
            } catch (Exception e) {
                Toast.makeText(m_activity, ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_common_unsupported), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mCurrentUrl = url;

            findViewById(ID_WEBVIEW_SPINNER).setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            findViewById(ID_WEBVIEW_SPINNER).setVisibility(View.INVISIBLE);
            view.setVisibility(View.VISIBLE);
            
        }

        /**
         * Every navigation the WebView offers here is pushed onto history, shows the back button
         * and is loaded by this code. Returning true cancels the WebView's own load, so the header
         * rule in loadUrlWithHeaders applies to links as well.
         */
        public boolean shouldOverrideUrlLoading(WebView _webview, String _url) {
            Ilovegame.logDebug("url = " + _url);

            mHistoryBucket.add(_url);
            findViewById(ID_WEBVIEW_BACK).setVisibility(View.VISIBLE);
            loadUrlWithHeaders(_webview, _url);

            return true;
        }

        public void onReceivedSslError(WebView _webview, final SslErrorHandler _handler, SslError _error){
            super.onReceivedSslError(_webview, _handler, _error);
            // Cancelling the handler stops the load of any page with a certificate error.
            _handler.cancel();

        }
    }

    /**
     * JavaScript methods exposed as HybridApp. Each one returns without effect when mCurrentUrl is
     * not on a menu origin. They run off the UI thread, which is why openMoa and OpenTab post
     * their work with runOnUiThread.
     */
    private class AndroidBridge {
        @JavascriptInterface
        public void closeWindow() {
            if (!isMenuOrigin(mCurrentUrl)) return;
            dismiss();
            sendExitListener();
        }

        @JavascriptInterface
        public void OpenBrowser(String _strUrl)
        {
            if (!isMenuOrigin(mCurrentUrl)) return;
            if(iloveapi != null) {
                iloveapi.setTrackingEx(getTag(), "OpenBrowser");
            }

            // Opens the given string in whichever external app handles ACTION_VIEW for it.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_strUrl));
            m_activity.startActivity(intent);
        }

        @JavascriptInterface
        public void OpenCoupon(final String _number) {
            if (!isMenuOrigin(mCurrentUrl)) return;
            if(iloveapi != null && m_activity != null) {
                iloveapi.setTrackingEx(getTag(), "OpenCoupon");
                // Both the success and the failure path toast whatever iloveapi.getMessage returns
                // for the key "error" of the response.
                iloveapi.Coupon(_number, new ILoveResponseHandler() {
                    @Override
                    public void onSuccess(final int statusCode, final JSONObject result) {
                        super.onSuccess(statusCode, result);
                        Toast.makeText(m_activity, iloveapi.getMessage(result, "error"), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(final int statusCode, final JSONObject result) {
                        super.onFailure(statusCode, result);
                        Toast.makeText(m_activity, iloveapi.getMessage(result, "error"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void OpenInvite(String msg, String url, String packagename, String classname)
        {
            if (!isMenuOrigin(mCurrentUrl)) return;
            Ilovegame.logDebug("OpenInvite");

            if(iloveapi != null) {
                iloveapi.setTrackingEx(getTag(), "OpenInvite-" + packagename);
            }
            // With neither package nor class given, this opens the contact picker when the device
            // has telephony, and the picked contacts flow through onActivityResult into sendSMS.
            // Otherwise the text "msg url" is shared to an app matching packagename and classname.
            if(TextUtils.isEmpty(packagename) && TextUtils.isEmpty(classname)) {
                if(ILoveCommonUtil.hasDeviceFeature(m_activity, PackageManager.FEATURE_TELEPHONY)) {
                    Intent intent = new Intent(m_activity, ILoveContactPickerActivity.class);
                    m_activity.startActivityForResult(intent, RC_CONTACTPICKER);
                } else {
                    Toast.makeText(m_activity, ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_common_unsupported), Toast.LENGTH_LONG).show();
                }
            } else {
                String s = msg + " " + url;
                sendShare(s, packagename, classname);
            }
        }

        @JavascriptInterface
        public void OpenShare(String msg, String url)
        {
            if (!isMenuOrigin(mCurrentUrl)) return;
            if(iloveapi != null) {
                iloveapi.setTrackingEx(getTag(), "OpenShare");
            }
            // Passes no target package or class, so sendShare always ends in the system share
            // chooser.
            String s = msg + " " + url;
            sendShare(s, "", "");
        }

        @JavascriptInterface
        public void OpenCafe(String _strId)
        {
            if (!isMenuOrigin(mCurrentUrl)) return;
            Ilovegame.logDebug("OpenCafe = " + _strId);
            if(iloveapi != null) {
                iloveapi.setTrackingEx(getTag(), "OpenCafe");
                // The dialog closes only when the object from getNaverCafe() exists and its
                // openCafe returns true. A null iloveapi, a null cafe object or a false result all
                // lead to the "try again" toast.
                if(iloveapi.getNaverCafe() != null && iloveapi.getNaverCafe().openCafe(_strId)) {
                    dismiss();
                    return;
                }
            }
            Toast.makeText(m_activity, ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_try_again), Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void OpenHelp(final String _strId)
        {
            if (!isMenuOrigin(mCurrentUrl)) return;
            Ilovegame.logDebug("OpenHelp = " + _strId);
            if(iloveapi != null) {
                iloveapi.setTrackingEx(getTag(),"OpenHelp");
            }
            // Opens a dialog from the Settings help menu data, using the page's string as the
            // default index and "deepHelp" as the tracking tag. OpenEvent does the same with the
            // event menu and "deepEvent".
            openMoa(Settings.getMenusHelp().toString(), _strId, "deepHelp");
        }

        @JavascriptInterface
        public void OpenEvent(final String _strId)
        {
            if (!isMenuOrigin(mCurrentUrl)) return;
            Ilovegame.logDebug("OpenEvent = " + _strId);
            if(iloveapi != null) {
                iloveapi.setTrackingEx(getTag(),"OpenEvent");
            }
            openMoa(Settings.getMenusEvent().toString(), _strId, "deepEvent");
        }

        @JavascriptInterface
        public void OpenTab(final String _strId)
        {
            if (!isMenuOrigin(mCurrentUrl)) return;
            Ilovegame.logDebug("OpenTab = " + _strId);
            if(iloveapi != null) {
                iloveapi.setTrackingEx(getTag(),"OpenTab-"+_strId);
            }

            // A non-numeric id falls back to tab 0. An out-of-range id such as "9" with three
            // entries throws inside clickButton after mPrevSelectedIndex has become 9, so the
            // fallback clickButton(0) still passes the change check and runs its full path.
            m_activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        clickButton(Integer.parseInt(_strId));
                    } catch (Exception e) {
                        clickButton(0);
                    }
                }
            });
        }
    }

    /**
     * Builds a request {"to":[{"id":phone},...]} from the picked contacts and sends it to
     * deepInviteProc. The reply carries a "message" template and a "to" list of {"k","u"} objects;
     * each entry with a non-empty k and u gets one SMS with "{{k}}" replaced by its k. For
     * example, a message "Join {{k}}" with k "X1" is sent as "Join X1".
     */
    private void sendSMS(Intent data) {
        if(data != null) {
            Ilovegame.logDebug("sendSMS");

            ArrayList<Contact> selectedContacts = data.getParcelableArrayListExtra("SelectedContacts");
            if(selectedContacts != null && selectedContacts.size() > 0) {

                JSONObject result = new JSONObject();

                JSONArray arr = new JSONArray();
                for(int i=0;i<selectedContacts.size();i++) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", selectedContacts.get(i).getPhoneNumber());
                        arr.put(obj);
                    } catch (JSONException e) {}
                }

                try {
                    // "to" is added only when at least one number was stored, so an empty result
                    // object means no request is sent.
                    if(arr.length() > 0) {
                        result.put("to", arr);
                    }
                } catch (JSONException e) {}

                Ilovegame.logDebug("result = " + result.toString());

                if (result.length() > 0) {
                    iloveapi.deepInviteProc(result.toString(), new ILoveResponseHandler() {
                        @Override
                        public void onSuccess(final int statusCode, final JSONObject result) {
                            if (result != null) {
                                Ilovegame.logDebug("result = " + result.toString());

                                String msg = result.optString("message");
                                if(!TextUtils.isEmpty(msg)) {

                                    JSONArray invitelist = result.optJSONArray("to");
                                    if (invitelist != null && invitelist.length() > 0) {
                                        // The counters are reset to this batch before sending: the
                                        // total is the length of the server's list, including
                                        // entries that are later skipped for a missing k or u.
                                        mTotalMsgCnt = invitelist.length();
                                        mCurrentMsgCnt = 0;
                                        mSuccessCnt = 0;

                                        try {
                                            // The receiver is registered once for the whole batch
                                            // and unregisters itself when the count of SMS_SENT
                                            // broadcasts reaches the total.
                                            m_activity.registerReceiver(mSmsReceiver, new IntentFilter("SMS_SENT"));
                                            for (int i = 0; i < invitelist.length(); i++) {
                                                JSONObject obj = (JSONObject) invitelist.opt(i);
                                                if (obj != null) {
                                                    String keyword = obj.optString("k");
                                                    if (!TextUtils.isEmpty(keyword)) {
                                                        String smsMsg = msg.replace("{{k}}", keyword);
                                                        String user = obj.optString("u");

                                                        if (!TextUtils.isEmpty(smsMsg) && !TextUtils.isEmpty(user)) {
                                                            Ilovegame.logDebug("user = " + user + ", sms = " + smsMsg);

                                                            // Every message uses the same action and request
                                                            // code 0, so getBroadcast hands back matching
                                                            // PendingIntents. Each send still reports through an
                                                            // SMS_SENT broadcast counted by mSmsReceiver.
                                                            PendingIntent sendPI = PendingIntent.getBroadcast(m_activity, 0, new Intent("SMS_SENT"), 0);
                                                            PendingIntent deliveredPI = PendingIntent.getBroadcast(m_activity, 0, new Intent("SMS_DELIVERED"), 0);

                                                            SmsManager sms = SmsManager.getDefault();
                                                            sms.sendTextMessage(user, null, smsMsg, sendPI, deliveredPI);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(m_activity, ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_try_again), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(final int statusCode, final JSONObject result) {
                            // Shows the response's "error" field, read with optString.
                            Toast.makeText(m_activity, result.optString("error"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Tallies the outcome of each SMS_SENT broadcast and keeps a text for the most recent failure.
     * When the count reaches mTotalMsgCnt, it unregisters and shows one toast: the "sent" string
     * if at least one message succeeded, else the last failure text. For example, with three
     * messages where the results are OK, radio off, OK, mSuccessCnt is 2 and the "sent" string is
     * shown.
     */
    private static BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String lastmsg="";
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    mSuccessCnt++;
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    lastmsg = "Generic failure cause";
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    lastmsg = "Failed because radio was explicitly turned off";
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    lastmsg = "Failed because no pdu provided";
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    lastmsg = "Failed because service is currently unavailable";
                    break;
                default:
                    lastmsg = "something wrong. " + getResultCode();
                    break;
            }
            mCurrentMsgCnt++;

            Ilovegame.logDebug("mTotalMsgCnt = " + mTotalMsgCnt + " / mCurrentMsgCnt = "+mCurrentMsgCnt+ " / mSuccessCnt = "+mSuccessCnt);
            Ilovegame.logDebug("lastmsg = "+lastmsg);

            if(m_activity != null) {
                if (mTotalMsgCnt == mCurrentMsgCnt) {
                    context.unregisterReceiver(this);
                    if(mSuccessCnt > 0) {
                        lastmsg = ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_sms_sent);
                    }
                    Toast.makeText(m_activity, lastmsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Shares plain text. With a package hint, it scans the activities that accept ACTION_SEND for
     * the first package name containing the hint, case-insensitive. With no class hint it stops
     * there and limits the intent to that package. With a class hint it keeps scanning until an
     * activity name also contains that hint, and only then targets the exact component.
     */
    private void sendShare(String shareMsg, String packagename, String classname) {
        Ilovegame.logDebug("shareMsg = " + shareMsg + ", packagename = " + packagename + ", classname = " + classname);

        if(m_activity != null && !TextUtils.isEmpty(shareMsg)) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);

            boolean bPackageFound = false;
            String pn = "";

            boolean bClassFound = false;
            String cn = "";

            if(!TextUtils.isEmpty(packagename)) {
                PackageManager pm = m_activity.getPackageManager();
                // A null PackageManager or activity list ends the call without sharing anything.
                if (pm == null) return;

                List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
                if (resInfo == null) return;

                // look for a specific intent filter and if all goes well do the call
                for (int i = 0; i < resInfo.size(); i++) {
                    ResolveInfo ri = resInfo.get(i);

                    String entryPackage = ri.activityInfo.packageName;
                    Ilovegame.logDebug(entryPackage);
                    Ilovegame.logDebug(ri.activityInfo.name);

                    // Substring matching means a hint "abc" matches a package such as
                    // "com.example.abc.app". pn is overwritten on each package match, so when no
                    // class matches, the last matching package is the one used.
                    if (entryPackage.toLowerCase().contains(packagename.toLowerCase())) {
                        pn = entryPackage;
                        bPackageFound = true;

                        if (TextUtils.isEmpty(classname)) break;

                        cn = ri.activityInfo.name;
                        if (cn.toLowerCase().contains(classname.toLowerCase())) {
                            bClassFound = true;
                            break;
                        }
                    }
                }
            }

            Ilovegame.logDebug("bPackageFound = " + bPackageFound + ", bClassFound  = "+bClassFound);
            if(bPackageFound && bClassFound) {
                ComponentName comp = new ComponentName(pn, cn);
                sendIntent.setComponent(comp);

                m_activity.startActivity(sendIntent);
            } else if(bPackageFound) {
                // Package found but no class match: setPackage lets the system pick among that
                // package's matching activities.
                sendIntent.setPackage(pn);

                m_activity.startActivity(sendIntent);
            } else {
                // When no package matched, a toast appears only if a package was actually
                // requested, and the system chooser opens in every case.
                if(!TextUtils.isEmpty(packagename)) {
                    Toast.makeText(m_activity, ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_share_app_no_exist), Toast.LENGTH_SHORT).show();
                }
                m_activity.startActivity(Intent.createChooser(sendIntent, ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_share)));
            }
        }
    }

    private class MenuItem {
        private int resourceId;
        private boolean badge;
        private String url;

        public MenuItem(String resourceId, boolean badge, String url) {
            this.resourceId = ILoveCommonUtil.getResourceId(m_activity, "@drawable/"+resourceId, "drawable", m_activity.getPackageName());
            this.badge = badge;
            this.url = url;
        }

        public int getResourceId() {
            return resourceId;
        }

        public boolean isBadge() {
            return badge;
        }

        public String getUrl() {
            return url;
        }
    }
}
