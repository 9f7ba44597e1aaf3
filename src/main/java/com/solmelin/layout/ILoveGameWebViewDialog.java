/*
 * Shows a full-screen dialog with a WebView that loads a service page picked by the web view type,
 * plus a bottom bar with a close button and either a "don't show" check box or a back button.
 * datasetting configures the WebView, builds the request headers and loads the start URL. The page
 * can call back into Java through the bridge registered as "HybridApp", but every bridge call
 * first checks that the page now shown is on a service host. Navigation, progress spinner, SSL
 * errors and JavaScript alerts go through the two client classes. The activity, WebView, header
 * map and current instance are static and shared.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.Base64;
import com.solmelin.api.ILoveCommonUtil;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.ILoveShared;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.ilovegamesdk.R;
import com.solmelin.layout.ILoveGameWebView.WEBVIEWTYPE;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CustomDialog. The same object is the click listener for the bottom-bar views and the
 * owner of the static state that the bridge and the clients read.
 */
public class ILoveGameWebViewDialog extends CustomDialog {

	/**
	 * View ids used both by findViewById in datasetting and onClick and as the switch keys in
	 * onClick.
	 */
	private final static int WEBVIEW_ID = 100;
	private final static int CHECKBTN_ID = 101;
	private final static int CLOSEBTN_ID = 102;
	private final static int CHECKBTN_TEXT_ID = 103;
	private final static int BACKBTN_ID = 104;

	/**
	 * Set in customView. Used for assets, resources, system services and every runOnUiThread post
	 * in this class.
	 */
	private static Activity m_activity = null;

	/**
	 * The WebView and header map are static, so the latest dialog's customView and datasetting
	 * replace them for every instance.
	 */
	private static WebView m_webview = null;
	private static Map<String, String> m_mapHeader = null;
	/**
	 * Points to the most recently constructed dialog. Close and slientClose dismiss this object,
	 * not necessarily the one they were called on.
	 */
	private static ILoveGameWebViewDialog mInstance = null;

	private int m_nWebViewType = 0;
	private Charset KakaoLinkCharset = Charset.forName("UTF-8");
	private String mKakaoLinkEncoding = KakaoLinkCharset.name();
	private String mKakaoLinkApiVersion = "2.0";
	private String mKakaoLinkURLBaseString = "kakaolink://sendurl";
	/**
	 * The share URL under construction, kept as instance state. appendParam and appendMetaInfo
	 * append to it, so a link must be fully built and sent before the next one starts.
	 */
	private String mParams = "";

	private Ilovegame.onWebViewExitListener exitListener = null;

	/**
	 * Only SURVEY and CUSTOMURL read the custom URL, and only CUSTOM reads the custom type; the
	 * other types ignore both.
	 */
	private String m_strCustomUrl = "";
	private int m_nCustomType = 0;

	/**
	 * Holds the URL actually loaded at start. isServiceHost counts its host as a service host, so
	 * a SURVEY, CUSTOMURL or CUSTOM page gets the headers and the bridge on its own host.
	 */
	private String m_strStartUrl = null;

	// onPageStarted 에서 기록하고, 브릿지는 이 페이지가 서비스 호스트일 때만 동작한다.
	private volatile String m_strCurrentUrl = null;

	/**
	 * Set true at the end of datasetting and false by Close and slientClose. isVisible reports it.
	 */
	private boolean mIsVisible = false;

	private static final String BOTTOM_IMAGE_PATH = "Solmelin/bg_checkbox.png";
	private static final String CHECK_OFF_IMAGE_PATH = "Solmelin/bt_check_off.png";
	private static final String CHECK_ON_IMAGE_PATH = "Solmelin/bt_check_on.png";
	private static final String CLOSE_IMAGE_PATH = "Solmelin/bt_close.png";
	private static final String BACK_IMAGE_PATH = "Solmelin/bt_arrow.png";

	/**
	 * datasetting runs last because it needs the views and the static WebView that customView
	 * builds. The three constructors differ only in which custom field they fill.
	 */
	public ILoveGameWebViewDialog(Activity _activity, int _type) {
		super(_activity, false);
		ILoveGameWebViewDialog.mInstance = this;

		this.m_nWebViewType = _type;

		datasetting();
	}

	public ILoveGameWebViewDialog(Activity _activity, int _type, int _customType) {
		super(_activity, false);
		ILoveGameWebViewDialog.mInstance = this;

		this.m_nWebViewType = _type;
		this.m_nCustomType = _customType;

		datasetting();
	}

	public ILoveGameWebViewDialog(Activity _activity, int _type, String _url) {
		super(_activity, false);
		ILoveGameWebViewDialog.mInstance = this;

		this.m_nWebViewType = _type;
		this.m_strCustomUrl = _url;

		datasetting();
	}

	public void setWebViewExitHandler(Ilovegame.onWebViewExitListener listener) {
		Ilovegame.logDebug("set WebViewExit Listener");
		this.exitListener = listener;
	}

	public boolean isVisible() {
		return mIsVisible;
	}

	@Override
	public int getMargin() {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View customView(Activity activity) {

		// Stores the activity statically before any view is built, because every view below is
		// created with m_activity.
		ILoveGameWebViewDialog.m_activity = activity;

		int nScreenWidth = 0;
		int nScreenHeight = 0;

		try {

			// If the size lookup throws, the dialog is dismissed, but the window is still given
			// the zero sizes still held in these variables.
			nScreenWidth = ILoveCommonUtil.getScreenRealSize(activity).x;
			nScreenHeight = ILoveCommonUtil.getScreenRealSize(activity).y;

		} catch (Exception e) {

			dismiss();

		}

		// The window size is set explicitly, so the dialog covers the full real screen size.
		getWindow().setLayout(nScreenWidth, nScreenHeight);

		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout mainLayout = new RelativeLayout(m_activity);
		mainLayout.setLayoutParams(mainLayoutParams);
		final View viewMain = mainLayout;

		// WebView 생성 : MATCH_PARENT : 부모의 크기와 동일하게 설정
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ILoveGameWebViewDialog.m_webview = new WebView(m_activity);
		ILoveGameWebViewDialog.m_webview.setLayoutParams(webViewParams);
		ILoveGameWebViewDialog.m_webview.setId(WEBVIEW_ID);
		mainLayout.addView(ILoveGameWebViewDialog.m_webview);

		// The bar is added after the full-size WebView, so it sits on top of the bottom 50 units
		// of the page rather than shrinking it.
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getConvertDensity(50));
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout bottomLayout = new RelativeLayout(m_activity);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		try (InputStream ipsm = ILoveGameWebViewDialog.m_activity.getAssets().open(BOTTOM_IMAGE_PATH)) {
			setCustomBackground(bottomLayout, new BitmapDrawable(ILoveGameWebViewDialog.m_activity.getResources(), BitmapFactory.decodeStream(ipsm)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		mainLayout.addView(bottomLayout);

		// 팝업 닫기 버튼
		RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(getConvertDensity(50), getConvertDensity(50));
		closeButtonLayoutParams.rightMargin = getConvertDensity(10);
		closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The 50-unit layout is the tap target and carries the click id. The 30-unit image inside
		// it is only the picture.
		RelativeLayout closeBtnLayout = new RelativeLayout(m_activity);
		closeBtnLayout.setLayoutParams(closeButtonLayoutParams);
		bottomLayout.addView(closeBtnLayout);
		RelativeLayout.LayoutParams closeButtonImageParams = new RelativeLayout.LayoutParams(getConvertDensity(30), getConvertDensity(30));
		closeButtonImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView closeBtn = new ImageView(m_activity);
		closeBtn.setLayoutParams(closeButtonImageParams);
		try (InputStream ipsm = ILoveGameWebViewDialog.m_activity.getAssets().open(CLOSE_IMAGE_PATH)) {
			setCustomBackground(closeBtn, new BitmapDrawable(ILoveGameWebViewDialog.m_activity.getResources(), BitmapFactory.decodeStream(ipsm)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeBtnLayout.setId(CLOSEBTN_ID);
		closeBtnLayout.setClickable(true);
		closeBtnLayout.setOnClickListener(this);
		closeBtnLayout.addView(closeBtn);

		// The check box and the back button below are both aligned to the left edge and overlap.
		// datasetting shows the check box only for INTRO and SURVEY and the back button only for
		// HOMEPAGE, so at most one of them is visible.
		RelativeLayout.LayoutParams bottomCheckBottonLayoutParams = new RelativeLayout.LayoutParams(getConvertDensity(34), getConvertDensity(30));
		bottomCheckBottonLayoutParams.leftMargin = getConvertDensity(10);
		bottomCheckBottonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottomCheckBottonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		CheckBox checkBtn = new CheckBox(m_activity);
		checkBtn.setId(CHECKBTN_ID);
		checkBtn.setLayoutParams(bottomCheckBottonLayoutParams);
		checkBtn.setClickable(true);
		checkBtn.setOnClickListener(this);
		StateListDrawable states = new StateListDrawable();

		InputStream ipsmCheck;
		InputStream ipsmChecked;
		Bitmap bitmap;
		Bitmap bitmapResize;

		try {

			ipsmCheck = m_activity.getAssets().open(CHECK_OFF_IMAGE_PATH);
			ipsmChecked = m_activity.getAssets().open(CHECK_ON_IMAGE_PATH);

			bitmap = BitmapFactory.decodeStream(ipsmCheck);
			ipsmCheck.close();

			// 리사이징
			bitmapResize = Bitmap.createScaledBitmap(bitmap, getConvertDensity(30), getConvertDensity(25), true);

			Drawable drawNormal = new BitmapDrawable(m_activity.getResources(), bitmapResize);

			bitmap = BitmapFactory.decodeStream(ipsmChecked);
			ipsmChecked.close();

			// 리사이징
			bitmapResize = Bitmap.createScaledBitmap(bitmap, getConvertDensity(30), getConvertDensity(25), true);

			Drawable drawChecked = new BitmapDrawable(m_activity.getResources(), bitmapResize);

			// Unchecked and checked states use the two resized asset bitmaps. If an asset fails to
			// open, the state list stays empty and the box draws no button image.
			states.addState(new int[] { -android.R.attr.state_checked }, drawNormal);
			states.addState(new int[] { android.R.attr.state_checked }, drawChecked);

		} catch (IOException e) {
			e.printStackTrace();
		}

		checkBtn.setButtonDrawable(states);

		bottomLayout.addView(checkBtn);

		// The text's 50-unit left margin puts it to the right of the check box. Its own click id
		// lets it act like the box in onClick.
		RelativeLayout.LayoutParams bottomCheckBottonTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getConvertDensity(50));
		bottomCheckBottonTextLayoutParams.leftMargin = getConvertDensity(50);
		bottomCheckBottonTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottomCheckBottonTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView checkTextView = new TextView(m_activity);
		checkTextView.setId(CHECKBTN_TEXT_ID);
		checkTextView.setLayoutParams(bottomCheckBottonTextLayoutParams);
		checkTextView.setTextColor(Color.WHITE);
		checkTextView.setTextSize(17);		
		checkTextView.setText(ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_dontshow_day) );
		checkTextView.setGravity(Gravity.CENTER_VERTICAL);
		checkTextView.setClickable(true);
		checkTextView.setOnClickListener(this);
		bottomLayout.addView(checkTextView);		

		RelativeLayout.LayoutParams bottomBackBottonLayoutParams = new RelativeLayout.LayoutParams(getConvertDensity(30), getConvertDensity(35));
		bottomBackBottonLayoutParams.leftMargin = getConvertDensity(5);
		bottomBackBottonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottomBackBottonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView backBtn = new ImageView(m_activity);
		backBtn.setId(BACKBTN_ID);
		backBtn.setLayoutParams(bottomBackBottonLayoutParams);
		backBtn.setClickable(true);
		backBtn.setOnClickListener(this);

		// A failed asset read is ignored here, leaving the back button without an image.
		try (InputStream ipsm = ILoveGameWebViewDialog.m_activity.getAssets().open(BACK_IMAGE_PATH)) {
			setCustomBackground(backBtn, new BitmapDrawable(ILoveGameWebViewDialog.m_activity.getResources(), BitmapFactory.decodeStream(ipsm)));
		} catch (IOException e) {

		}
		bottomLayout.addView(backBtn);

		return viewMain;

	}

	/**
	 * Uses the views from customView, so it must run after customView has returned.
	 */
	private void datasetting() {
		CheckBox checkBtn = (CheckBox) this.findViewById(CHECKBTN_ID);
		TextView checkTextView = (TextView) this.findViewById(CHECKBTN_TEXT_ID);		
		ImageView backBtn = (ImageView) this.findViewById(BACKBTN_ID);

		// the check box is shown only for INTRO and SURVEY
		if (this.m_nWebViewType != WEBVIEWTYPE.INTRO && this.m_nWebViewType != WEBVIEWTYPE.SURVEY) {
			checkBtn.setVisibility(View.INVISIBLE);
			checkTextView.setVisibility(View.INVISIBLE);
		}

		// The back button is shown only for HOMEPAGE.
		if (this.m_nWebViewType == WEBVIEWTYPE.HOMEPAGE) {
			backBtn.setVisibility(View.VISIBLE);
		} else {
			backBtn.setVisibility(View.INVISIBLE);
		}

		// Scripts are on, caching is off, and any page loaded in this WebView can reach the
		// "HybridApp" bridge object. That is why each bridge method checks the current host
		// itself.
		ILoveGameWebViewDialog.m_webview.getSettings().setJavaScriptEnabled(true);
		ILoveGameWebViewDialog.m_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		ILoveGameWebViewDialog.m_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 확대 이용설정을 위하여 사용
		ILoveGameWebViewDialog.m_webview.getSettings().setBuiltInZoomControls(true);
		ILoveGameWebViewDialog.m_webview.getSettings().setSupportZoom(false);

		// 새 창을 여는 링크도 이 웹뷰에서 연다
		ILoveGameWebViewDialog.m_webview.getSettings().setSupportMultipleWindows(false);

		// 브릿지를 연결한다.
		ILoveGameWebViewDialog.m_webview.addJavascriptInterface(new AndroidBridge(), "HybridApp");

		// Rebuilt on every call from Settings. shouldOverrideUrlLoading reuses this map for later
		// service-host navigations.
		ILoveGameWebViewDialog.m_mapHeader = new HashMap<String, String>();
		ILoveGameWebViewDialog.m_mapHeader.put("token", Settings.get_token());
		ILoveGameWebViewDialog.m_mapHeader.put("devicename", Settings.get_devicename());
		ILoveGameWebViewDialog.m_mapHeader.put("deviceos", Settings.get_deviceos());
		ILoveGameWebViewDialog.m_mapHeader.put("version", Settings.get_version());
		String strUserName = Settings.get_private_key();
		final String strPrivate = strUserName + ": ";
		// The Authorization value is "Basic " followed by the Base64 of the private key plus ": ",
		// encoded with the platform default charset.
		final String authEncoded = new String(Base64.encode(strPrivate.getBytes()));
		final String authHeader = "Basic " + authEncoded;
		ILoveGameWebViewDialog.m_mapHeader.put("Authorization", authHeader);

		String strStartUrl = null;
		// Builds the start URL from Settings by type. For example, RULE and PRIVACY use the same
		// agreement site with "?view=rule" or "?view=privacy". A type with no case leaves the URL
		// null, so nothing is loaded.
		switch (this.m_nWebViewType) {
		case WEBVIEWTYPE.INTRO:
			strStartUrl = Settings.get_introsite();
			break;
		case WEBVIEWTYPE.RULE:
			strStartUrl = Settings.get_agreementsite() + "?view=rule";
			break;
		case WEBVIEWTYPE.HOMEPAGE:
			strStartUrl = Settings.get_homepagesite();
			break;
		case WEBVIEWTYPE.HELP:
			strStartUrl = Settings.get_helpsite();
			break;
		case WEBVIEWTYPE.EVENT:
			strStartUrl = Settings.get_introsite() + "?type=event";
			break;
		case WEBVIEWTYPE.TICKET:
			strStartUrl = Settings.get_ticketsite();
			break;
		case WEBVIEWTYPE.AGREEMENT:
			strStartUrl = Settings.get_agreementsite();
			break;
		case WEBVIEWTYPE.SURVEY:
			strStartUrl = this.m_strCustomUrl;
			break;
		case WEBVIEWTYPE.CUSTOM:
			// The CUSTOM type appends the numeric custom type to a fixed path. For example, 7
			// gives ".../eventgame/index/7".
			strStartUrl = "https://api.example/eventgame/index/" + this.m_nCustomType;
			break;
		case WEBVIEWTYPE.CUSTOMURL:
			strStartUrl = this.m_strCustomUrl;
			break;
		case WEBVIEWTYPE.PRIVACY:
			strStartUrl = Settings.get_agreementsite() + "?view=privacy";
			break;
		case WEBVIEWTYPE.PUSH:
			strStartUrl = Settings.get_pushsite();
			break;
		}

		// Only a non-null start URL is recorded and loaded, and the first load is sent with the
		// headers.
		if (strStartUrl != null) {
			this.m_strStartUrl = strStartUrl;
			ILoveGameWebViewDialog.m_webview.loadUrl(strStartUrl, ILoveGameWebViewDialog.m_mapHeader);
		}

		// The clients are attached after loadUrl is called. From then on they handle the progress
		// spinner, link handling, SSL errors and alerts.
		ILoveGameWebViewDialog.m_webview.setWebViewClient(new WebViewClientClass());
		ILoveGameWebViewDialog.m_webview.setWebChromeClient(new WebChromeClientClass());

		mIsVisible = true;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id assigned in customView.
		final int nClickID = v.getId();

		switch (nClickID) {
		// Falls through, so tapping the check box or its text does the same thing. Only INTRO
		// reacts, by calling the page's onIgnore.
		case CHECKBTN_ID:

		case CHECKBTN_TEXT_ID:
			if (this.m_nWebViewType == WEBVIEWTYPE.INTRO) {
				Ilovegame.logDebug("click check");
				ignoreEvent();
			}

			break;

		case BACKBTN_ID:

			// Walks back in the WebView history. On the first page it shows a toast instead of
			// closing.
			if (ILoveGameWebViewDialog.m_webview.canGoBack()) {

				ILoveGameWebViewDialog.m_webview.goBack();

			} else {

				Toast.makeText(m_activity, ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_browser_activity_firstpage), Toast.LENGTH_SHORT).show();

			}

			break;

		case CLOSEBTN_ID:

			CheckBox checkBtn = (CheckBox) this.findViewById(CHECKBTN_ID);

			// The survey time is saved only when the type is SURVEY and the box is visible and
			// checked. It stores the current epoch milliseconds under "surveytime" in the
			// "IloveGameSDK" store.
			if ((checkBtn.getVisibility() == View.VISIBLE) && (checkBtn.isChecked() == true) && (this.m_nWebViewType == WEBVIEWTYPE.SURVEY)) {

				Long lTime = new Long (System.currentTimeMillis());
				
				ILoveShared.putObject(m_activity, "IloveGameSDK", "surveytime", lTime);
				
			}

			// For INTRO and EVENT, the close button only calls the page's onClose. The dialog
			// stays up until the page calls the bridge's closeWindow or the back key is pressed.
			if ((this.m_nWebViewType == WEBVIEWTYPE.INTRO) || (this.m_nWebViewType == WEBVIEWTYPE.EVENT)) {
				
				ILoveGameWebViewDialog.m_webview.loadUrl("javascript:onClose()");				
				return;
			}

			// Other types close directly, which also notifies the exit listener.
			Close();

			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the dialog. It does not walk the WebView history and skips the
		// onClose page call that the close button uses for INTRO and EVENT.
		boolean bReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Close();
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	/**
	 * Bridge calls arrive off the UI thread, so the move to the menu screen is posted to the UI
	 * thread. The dialog is dismissed silently only when openILovemoaWithIndex returns true.
	 */
	private void openMoa(final String data, final String defaultIndex, final String tag) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				
				if ( iloveapi.openILovemoaWithIndex(data, defaultIndex, tag) ) {
					slientClose();
				}
			}
		});

	}

	/**
	 * Dismisses like Close but does not re-show the agreement dialog or call the exit listener.
	 */
	private void slientClose() {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				mIsVisible = false;
				mInstance.dismiss();
			}
		});
	}

	/**
	 * All the work is posted to the UI thread, so a caller on another thread returns before the
	 * dismissal and callbacks run.
	 */
	public void Close() {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				mIsVisible = false;
				mInstance.dismiss();

				// After an AGREEMENT page closes, the agreement popup is shown again when Settings
				// asks for it and the popup exists.
				if (Settings.get_isVisibleAgreePopup() && m_nWebViewType == WEBVIEWTYPE.AGREEMENT && Ilovegame.agreementDialog != null) {
					Ilovegame.agreementDialog.show();
				}

				if (m_nWebViewType == WEBVIEWTYPE.INTRO) {

					if (iloveapi != null) {

						boolean isShow = false;

						// For INTRO, the exit listener fires only when the cafe screen was not
						// opened. If iloveapi is null, no exit callback fires at all.
						if (iloveapi.getNaverCafe() != null) {

							isShow = iloveapi.getNaverCafe().openCafe("introid");

						}

						if (!isShow) {

							if (exitListener != null) {
								Ilovegame.logDebug("send onExit()");
								exitListener.onExit();
							}
						}

					}

				} else {

					if (exitListener != null) {
						Ilovegame.logDebug("send onExit()");
						exitListener.onExit();
					}

				}

			}
		});
	}

	/**
	 * Runs the page-defined onIgnore function in the current page.
	 */
	public void ignoreEvent() {
		ILoveGameWebViewDialog.m_webview.loadUrl("javascript:onIgnore()");
	}

	/**
	 * The path is placed inside single quotes as is, so the value must not contain a quote for the
	 * script to stay valid.
	 */
	public void sendPath(String path) {
		ILoveGameWebViewDialog.m_webview.loadUrl("javascript:receivePath('" + path + "')");
	}

	/**
	 * Delegates to ILoveGameWebView.goAppStore with the same arguments.
	 */
	public static void goAppStore(Activity _activity, int _nStoreType, String _strAppId) {
		ILoveGameWebView.goAppStore(_activity, _nStoreType, _strAppId);
	}

	/**
	 * Throws IllegalArgumentException if any argument is null or only whitespace. Otherwise it
	 * builds the share URL from the base and seven parameters and starts it as an ACTION_SEND
	 * intent.
	 */
	private void openKakaoLink(Activity _activity, String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName, String _strEncoding) {
		// validation check
		if (isEmptyString(_strUrl) || isEmptyString(_strMessage) || isEmptyString(_strAppId) || isEmptyString(_strAppVer) || isEmptyString(_strAppName) || isEmptyString(_strEncoding)) {
			throw new IllegalArgumentException();
		}

		// message encoding check
		try {
			// When the encoding names the same charset as KakaoLinkCharset, the message is encoded
			// to bytes and decoded back with that charset.
			if (KakaoLinkCharset.equals(Charset.forName(_strEncoding))) {
				_strMessage = new String(_strMessage.getBytes(_strEncoding), mKakaoLinkEncoding);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// create params
		mParams = getBaseKakaoLinkUrl();
		appendParam("url", _strUrl);
		appendParam("msg", _strMessage);
		appendParam("apiver", mKakaoLinkApiVersion);
		appendParam("appid", _strAppId);
		appendParam("appver", _strAppVer);
		appendParam("appname", _strAppName);
		appendParam("type", "link");
		openKakaoLink(_activity, mParams);
	}

	/**
	 * Null, "" and whitespace-only strings all count as empty.
	 */
	private boolean isEmptyString(String _strCheckString) {
		return _strCheckString == null || _strCheckString.trim().length() == 0;
	}

	private boolean isServiceHost(String _strUrl) {
		String strHost = (_strUrl == null) ? null : Uri.parse(_strUrl).getHost();
		if (isEmptyString(strHost)) {
			return false;
		}
		String[] arrSites = { m_strStartUrl, Settings.get_introsite(), Settings.get_agreementsite(), Settings.get_homepagesite(), Settings.get_helpsite(), Settings.get_ticketsite(), Settings.get_pushsite() };
		for (String strSite : arrSites) {
			if (strSite != null && strHost.equalsIgnoreCase(Uri.parse(strSite).getHost())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ACTION_SEND carries the built link as its data URI. startActivity throws if no app handles
	 * it.
	 */
	private void openKakaoLink(Activity _activity, String _strParams) {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(_strParams));
		_activity.startActivity(intent);
	}

	private String getBaseKakaoLinkUrl() {
		return mKakaoLinkURLBaseString + "?";
	}

	/**
	 * URLEncoder turns spaces into '+', so ("msg", "hi there") appends "msg=hi+there&". If the
	 * encoding name is unsupported, the pair is logged and left out.
	 */
	private void appendParam(String _strName, String _strValue) {
		try {
			String encodedValue = URLEncoder.encode(_strValue, mKakaoLinkEncoding);
			mParams += _strName + "=" + encodedValue + "&";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same checks and parameters as openKakaoLink, but with type "app" and a metainfo parameter
	 * appended last.
	 */
	private void openKakaoAppLink(Activity _activity, String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName, String _strEncoding, ArrayList<Map<String, String>> _metaInfoArray) {
		// 매개변수 유효성 체크
		if (isEmptyString(_strUrl) || isEmptyString(_strMessage) || isEmptyString(_strAppId) || isEmptyString(_strAppVer) || isEmptyString(_strAppName) || isEmptyString(_strEncoding)) {
			throw new IllegalArgumentException();
		}

		// 한글 메시지 확인
		try {
			if (KakaoLinkCharset.equals(Charset.forName(_strEncoding))) {
				_strMessage = new String(_strMessage.getBytes(_strEncoding), mKakaoLinkEncoding);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 매개변수 생성
		mParams = getBaseKakaoLinkUrl();
		appendParam("url", _strUrl);
		appendParam("msg", _strMessage);
		appendParam("apiver", mKakaoLinkApiVersion);
		appendParam("appid", _strAppId);
		appendParam("appver", _strAppVer);
		appendParam("appname", _strAppName);
		appendParam("type", "app");

		// Must come after the last appendParam, because it relies on the trailing "&" before
		// "metainfo=".
		appendMetaInfo(_metaInfoArray);

		openKakaoLink(_activity, mParams);
	}

	/**
	 * Adds "metainfo=" followed by the URL-encoded JSON {"metainfo":[{...}, ...]}, with one object
	 * per map. The key order inside each object follows the map's iteration order. A JSON error
	 * leaves the arrays as built so far.
	 */
	private void appendMetaInfo(ArrayList<Map<String, String>> _metaInfoArray) {
		mParams += "metainfo=";

		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();

		try {
			for (Map<String, String> metaInfo : _metaInfoArray) {
				JSONObject jsonMetaObj = new JSONObject();

				for (String key : metaInfo.keySet()) {
					jsonMetaObj.put(key, metaInfo.get(key));
				}

				jsonArr.put(jsonMetaObj);
			}

			jsonObj.put("metainfo", jsonArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// The whole JSON text is encoded as one value. For example, '{' becomes "%7B" and '"'
			// becomes "%22".
			String encodedValue = URLEncoder.encode(jsonObj.toString(), mKakaoLinkEncoding);
			mParams += encodedValue;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * JavaScript Bridge
	 * 
	 * @class AndroidBridge
	 */
	private class AndroidBridge {
		/**
		 * vibrate takes milliseconds, so a value of 500 vibrates for half a second. Like every
		 * bridge method, it does nothing unless the page now shown is on a service host.
		 */
		@JavascriptInterface
		public void Vibrator(int _nSec) {
			if (!isServiceHost(m_strCurrentUrl)) return;
			Vibrator vib = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(_nSec);
		}

		@JavascriptInterface
		public void closeWindow() {
			if (!isServiceHost(m_strCurrentUrl)) return;
			Close();

			// Close only posts its work, so this success message (code 1000) can reach the last
			// handler before the dialog is actually dismissed.
			if (Settings.get_lastHandler() != null) {
				Settings.get_lastHandler().sendSuccessMessage(1000, null);
			}
		}

		/**
		 * Only the current page's host is checked. The URL passed in can point anywhere and is
		 * handed to whichever app handles ACTION_VIEW.
		 */
		@JavascriptInterface
		public void OpenBrowser(String _strUrl) {
			if (!isServiceHost(m_strCurrentUrl)) return;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_strUrl));
			m_activity.startActivity(intent);
		}

		/**
		 * 스토어 연결
		 * 
		 * @param _nStoreType
		 * @param _strAppId
		 */
		@JavascriptInterface
		public void OpenAppStore(int _nStoreType, String _strAppId) {
			// Forwards the store type and app id to goAppStore unchanged.
			if (!isServiceHost(m_strCurrentUrl)) return;
			goAppStore(m_activity, _nStoreType, _strAppId);
		}

		/**
		 * Success and failure both show a long toast with the "error" message taken from the
		 * result. Nothing happens when iloveapi is null.
		 */
		@JavascriptInterface
		public void OpenCoupon(String _number) {
			if (!isServiceHost(m_strCurrentUrl)) return;
			if (iloveapi != null) {
				iloveapi.Coupon(_number, new ILoveResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						super.onSuccess(statusCode, result);
						Toast.makeText(Ilovegame.getParent(), iloveapi.getMessage(result, "error"), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(int statusCode, JSONObject result) {
						super.onFailure(statusCode, result);
						Toast.makeText(Ilovegame.getParent(), iloveapi.getMessage(result, "error"), Toast.LENGTH_LONG).show();
					}

				});
			}
		}

		/**
		 * Opens the help menu list at the given id with the "deepHelp" tag, through openMoa.
		 */
		@JavascriptInterface
		public void OpenHelp(String _strId) {
			if (!isServiceHost(m_strCurrentUrl)) return;
			Ilovegame.logDebug("OpenHelp = " + _strId);

			openMoa(Settings.getMenusHelp().toString(), _strId, "deepHelp");
		}

		/**
		 * Same as OpenHelp, but with the event menus and the "deepEvent" tag.
		 */
		@JavascriptInterface
		public void OpenEvent(String _strId) {
			if (!isServiceHost(m_strCurrentUrl)) return;
			Ilovegame.logDebug("OpenEvent = " + _strId);
			openMoa(Settings.getMenusEvent().toString(), _strId, "deepEvent");
		}

		/**
		 * Vibrates for 500 ms, then shares with a fixed "UTF-8" encoding, so the charset
		 * round-trip branch in openKakaoLink is always taken. Empty arguments throw
		 * IllegalArgumentException back into the bridge call.
		 */
		@JavascriptInterface
		public void KakaoLink(String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName) {
			if (!isServiceHost(m_strCurrentUrl)) return;
			Vibrator vib = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(500);

			openKakaoLink(m_activity, _strUrl, _strMessage, _strAppId, _strAppVer, _strAppName, "UTF-8");
		}

		/**
		 * Builds one metainfo map for Android, whose install URL is the market details link for
		 * the given app id and whose execute URL is empty, then sends an app-type link.
		 */
		@JavascriptInterface
		public void KakaoAppLink(String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName) {
			if (!isServiceHost(m_strCurrentUrl)) return;
			Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
			metaInfoAndroid.put("os", "android");
			metaInfoAndroid.put("devicetype", "phone");
			metaInfoAndroid.put("installurl", "market://details?id=" + _strAppId);
			metaInfoAndroid.put("executeurl", "");

			ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
			metaInfoArray.add(metaInfoAndroid);

			openKakaoAppLink(m_activity, _strUrl, _strMessage, _strAppId, _strAppVer, _strAppName, "UTF-8", metaInfoArray);
		}
	}

	/**
	 * Tracks the current URL for the bridge's host check, shows a spinner while pages load, and
	 * keeps all navigation inside this WebView.
	 */
	private class WebViewClientClass extends WebViewClient {

		/**
		 * Holds at most one spinner dialog. It is non-null only between a page start and that
		 * page's finish.
		 */
		Dialog progressDialog;

		/**
		 * Calls the superclass first, then records the URL before anything else, so the bridge's
		 * host check follows each new page as it starts.
		 */
		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			m_strCurrentUrl = url;

			// A start that arrives while a spinner is already up reuses it, so redirects do not
			// stack spinners. Any failure to build or show the spinner is ignored.
			if (progressDialog == null) {
				try {
					progressDialog = new Dialog(m_activity, R.style.progress_bar_style);
					progressDialog.setCanceledOnTouchOutside(false);

					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					params.gravity = Gravity.CENTER;

					progressDialog.addContentView(new ProgressBar(m_activity), params);
					progressDialog.show();
				} catch (Exception e) {

				}

			}
		}

		/**
		 * Dismisses and clears the spinner, so the next page start creates a fresh one.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);

			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {

			}

		}

		/**
		 * The auth and device headers are sent only to service hosts. Other links load without
		 * them.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView _webview, String _url) {
			if (isServiceHost(_url)) {
				_webview.loadUrl(_url, ILoveGameWebViewDialog.m_mapHeader);
			} else {
				_webview.loadUrl(_url);
			}
			// Returning true after loading the URL ourselves keeps every link in this WebView
			// instead of handing it to another app.
			return true;
		}

		/**
		 * Any SSL error cancels the load and closes the dialog, which also triggers the normal
		 * Close callbacks.
		 */
		@Override
		public void onReceivedSslError(WebView _webview, SslErrorHandler _handler, SslError _error) {
			super.onReceivedSslError(_webview, _handler, _error);
			_handler.cancel();
			Close();
		}
	}

	private class WebChromeClientClass extends WebChromeClient {

		/**
		 * Shows page alerts as a native dialog that cannot be cancelled, so the confirm button is
		 * the only way out.
		 */
		@Override
		public boolean onJsAlert(WebView _webview, String _url, String _strMessage, final JsResult _jsResult) {
			new AlertDialog.Builder(_webview.getContext()).setMessage(_strMessage).setPositiveButton(ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_common_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the result lets the script that called alert continue.
					_jsResult.confirm();
				}
			}).setCancelable(false).create().show();
			// Returning true tells the WebView this alert was handled, so its default dialog is
			// not shown.
			return true;
		}
	}
}
