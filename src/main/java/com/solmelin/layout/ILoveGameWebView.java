/*
 * Shows web pages in a full-screen overlay with a bottom toolbar (close, back, and a "don't show"
 * checkbox with its label), attached to the activity's decor view. Construction stores the page
 * type and runs init(), which builds the view tree in SetLayout(), configures the WebView, fills
 * the shared header map and loads a URL chosen by that type. show() then attaches the overlay.
 * Page scripts call back through the "HybridApp" bridge, whose methods act only while the host of
 * mCurrentUrl, recorded in onPageStarted, passes isOwnHost(). Close() and slientClose() detach the
 * overlay on the UI thread, and only Close() notifies the exit listener.
 */
package com.solmelin.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
 * Serves as its own click listener for every toolbar control, and tells the controls apart in
 * onClick by the ids below.
 */
public class ILoveGameWebView extends FrameLayout implements android.view.View.OnClickListener
{
	/**
	 * Ids assigned in SetLayout and switched on in onClick; the checkbox and its label share one
	 * branch, so a tap on either text or box is handled the same way.
	 */
	public static final int WEBVIEW_ID = 100;
	public static final int CHECKBTN_ID = 101;
	public static final int CLOSEBTN_ID = 102;
	public static final int CHECKBTN_TEXT_ID = 103;
	public static final int BACKBTN_ID = 104;
	
	/**
	 * Page kinds passed as _nType. init() maps each kind to a URL, SetLayout() maps it to toolbar
	 * visibility, and onClick/Close() map it to closing behaviour; NONE and any unlisted value
	 * load nothing.
	 */
	public class WEBVIEWTYPE
	{
		public static final int NONE = 0;
		public static final int INTRO = 1;
		public static final int RULE = 2;
		public static final int HOMEPAGE = 3;
		public static final int HELP = 4;
		public static final int EVENT = 5;
		public static final int TICKET = 6;
		public static final int AGREEMENT = 7;
		public static final int SURVEY = 8;
		public static final int CUSTOM = 9;
		public static final int CUSTOMURL = 10;
		public static final int PRIVACY = 11;
		public static final int PUSH = 12;
	}

	/**
	 * Asset-relative image paths opened with AssetManager in SetLayout; if one cannot be opened
	 * the IOException is only printed and that control is left without its image.
	 */
	private static final String CHECK_OFF_IMAGE_PATH =	"Solmelin/bt_check_off.png" ;
	private static final String CHECK_ON_IMAGE_PATH =	"Solmelin/bt_check_on.png" ;
	private static final String CLOSE_IMAGE_PATH =		"Solmelin/bt_close.png" ;
	private static final String BOTTOM_IMAGE_PATH =		"Solmelin/bg_checkbox.png" ;
	private static final String BACK_IMAGE_PATH =		"Solmelin/bt_arrow.png" ;
	
	/**
	 * Static, so every instance shares it; each init() replaces it through setHeader(), and later
	 * navigations of any live instance send the map built most recently.
	 */
	private static Map<String,String> m_mapHeader = null;

	private WebView				mWebView =				null ;
	private CheckBox			mCheckBtn =				null ;
	private ImageView			mCloseBtn =				null ;
	private TextView			mCheckTextView =		null ;
	private ImageView			mBackBtn =				null ;
	
	/**
	 * State for building the link URL: mParams is an accumulator that getBaseKakaoLinkUrl() resets
	 * at the start of each build, and appendParam/appendMetaInfo extend it.
	 */
	private Charset				KakaoLinkCharset =		Charset.forName("UTF-8");
	private String				mKakaoLinkEncoding =	KakaoLinkCharset.name();
	private String				mKakaoLinkApiVersion =  "2.0";
	private String				mKakaoLinkURLBaseString = "kakaolink://sendurl";
	private String				mParams =				"";
	
	/**
	 * Fixed at construction; it drives the URL, the toolbar layout and the close behaviour.
	 */
	private int					m_nWebviewType =		0 ;
	/**
	 * Set true by show() and false by both close paths; isVisible() reports it.
	 */
	private boolean				mIsVisible =			false ;
	private Activity			m_activity =			null ;
	private View				m_viewMain =			null ;
	/**
	 * Only set by the String constructor; loaded for CUSTOMURL and SURVEY, and included in the
	 * host list isOwnHost accepts.
	 */
	private String				m_strCustomUrl =		"" ;
	/**
	 * Only set by the three-argument int constructor and appended to the CUSTOM page path.
	 */
	private int					m_nCustomType =		0 ;
	private WaitCoverView		mCoverView = 			null;
	/**
	 * Volatile because onPageStarted writes it on the UI thread while the JavaScript bridge
	 * methods, which WebView runs on a background thread, read it for their host check.
	 */
	private volatile String		mCurrentUrl =			null;
	
	/**
	 * Optional; while null, OpenCoupon and openMoa do nothing and closing an INTRO page skips the
	 * exit listener.
	 */
	private  Ilovegame iloveapi = null;
	private  Ilovegame.onWebViewExitListener exitListener = null;
	
	
	/**
	 * init() runs inside each constructor, so the type must be stored first; setApi and
	 * setWebViewExitHandler can only be applied after loading has already begun.
	 */
	public ILoveGameWebView( Activity _activity, int _nType ) {
		super( _activity );
		m_activity = _activity ;
		m_nWebviewType = _nType ;
		
		init() ;
	}
	
	/**
	 * Used for CUSTOM pages; m_nCustomType becomes the last path segment of the loaded URL.
	 */
	public ILoveGameWebView( Activity _activity, int _nType, int _customType ) {
		super( _activity );
		m_activity = _activity ;
		m_nWebviewType = _nType ;
		m_nCustomType = _customType;
		
		init() ;
	}
	
	/**
	 * Used for CUSTOMURL and SURVEY pages, whose URL is taken as given.
	 */
	public ILoveGameWebView( Activity _activity, int _nType, String _url  ) {
		super( _activity );
		m_activity = _activity ;
		m_nWebviewType = _nType ;
		m_strCustomUrl = _url ;
		
		init() ;
	}
	
	/**
	 * Called by Close() only; slientClose() tears down without it.
	 */
	public void setWebViewExitHandler(Ilovegame.onWebViewExitListener listener){
		exitListener = listener;
	}
	
	public void setApi(Ilovegame api){
		this.iloveapi = api;
	}
	
	/**
	 * Attaches this frame to the decor view, then adds the layout SetLayout() built; as view-tree
	 * changes, these must run on the UI thread.
	 */
	public void show()
	{
		((FrameLayout)m_activity.getWindow().getDecorView()).addView(this) ;
		bringToFront(); 
		addView( m_viewMain ) ;
		
		mIsVisible = true ;
		
	}
	
	public boolean isVisible()
	{
		return mIsVisible ;
	}
	
	/**
	 * Converts dp to pixels, rounding up: with density 2.75, 50 dp gives 137.5 and ceil makes it
	 * 138 px.
	 */
	private int getConvertDensity( int nSize )
	{
		return (int)Math.ceil( ((float)nSize) * m_activity.getResources().getDisplayMetrics().density );
	}
	
	/**
	 * setBackground exists from API 16; older devices fall back to the deprecated
	 * setBackgroundDrawable.
	 */
	@SuppressLint("NewApi") 
	private void setCustomBackground( View _view,  Drawable _drawable )
	{
		if( Build.VERSION.SDK_INT < 16 ) {
			_view.setBackgroundDrawable( _drawable );
		} else {
			_view.setBackground( _drawable );
		}		
	}
	
	/**
	 * The WebView fills the main layout and the 50 dp bottom bar is drawn over its lower edge. The
	 * checkbox (10 dp left margin) and back arrow (5 dp) occupy the same corner, but the
	 * visibility rules at the end never show both: the check is for INTRO/SURVEY, the back arrow
	 * for HOMEPAGE.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void SetLayout()
	{
		RelativeLayout.LayoutParams lp ;
		
		// View Class Declare
		RelativeLayout mainLayout ;
		RelativeLayout bottomLayout ;
		
		
		
		lp = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		mainLayout = new RelativeLayout( m_activity ) ;
		mainLayout.setLayoutParams( lp ) ;
		m_viewMain = mainLayout ;
		
		
		// WebView
		lp = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		mWebView = new WebView( m_activity ) ;
		mWebView.setLayoutParams( lp ) ;
		mWebView.setId( WEBVIEW_ID ) ;
		
		mainLayout.addView( mWebView );
		
		
		// Bottom Layout
		lp = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, getConvertDensity( 50 ) );
		lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		
		bottomLayout = new RelativeLayout( m_activity ) ;
		bottomLayout.setLayoutParams( lp ) ;
		
		// try-with-resources closes the asset stream even when decoding throws.
		try ( InputStream ipsm = m_activity.getAssets().open( BOTTOM_IMAGE_PATH ) ) {
			setCustomBackground( bottomLayout, new BitmapDrawable( m_activity.getResources(), 
					BitmapFactory.decodeStream( ipsm ) ) );
		} catch (IOException e) { e.printStackTrace(); }
		
		mainLayout.addView( bottomLayout );
		
		
		
		// Close Button
		lp = new RelativeLayout.LayoutParams( getConvertDensity( 30 ), getConvertDensity( 30 ) );
		lp.rightMargin = getConvertDensity( 10 ) ;
		lp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		lp.addRule( RelativeLayout.CENTER_VERTICAL );
		
		mCloseBtn = new ImageView( m_activity ) ;
		mCloseBtn.setId( CLOSEBTN_ID ) ;
		mCloseBtn.setLayoutParams( lp );
		mCloseBtn.setClickable( true ) ;
		mCloseBtn.setOnClickListener( this );

		
		try ( InputStream ipsm = m_activity.getAssets().open( CLOSE_IMAGE_PATH ) ) {
			setCustomBackground( mCloseBtn, new BitmapDrawable( m_activity.getResources(), 
					BitmapFactory.decodeStream( ipsm ) ) );
		} catch (IOException e) { e.printStackTrace(); }

		bottomLayout.addView( mCloseBtn );
		
		
		
		
		// Bottom Check Button
		lp = new RelativeLayout.LayoutParams( getConvertDensity( 34 ), getConvertDensity( 30 ) );
		lp.leftMargin = getConvertDensity( 10 ) ;
		lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
		lp.addRule( RelativeLayout.CENTER_VERTICAL );
		
		mCheckBtn = new CheckBox( m_activity ) ;
		mCheckBtn.setId( CHECKBTN_ID ) ;
		mCheckBtn.setLayoutParams( lp );
		mCheckBtn.setClickable( true ) ;
		mCheckBtn.setOnClickListener( this );

		// For INTRO both states use the off image, so tapping never shows a check mark there; the
		// tap is instead forwarded to the page via ignoreEvent().
		StateListDrawable states = new StateListDrawable(); 
		try {
			InputStream ipsmCheck = m_activity.getAssets().open( CHECK_OFF_IMAGE_PATH );
			InputStream ipsmChecked ;
			if ( m_nWebviewType == WEBVIEWTYPE.INTRO )
				ipsmChecked = m_activity.getAssets().open( CHECK_OFF_IMAGE_PATH );
			else
				ipsmChecked = m_activity.getAssets().open( CHECK_ON_IMAGE_PATH );
			
			
			Bitmap bitmap = BitmapFactory.decodeStream( ipsmCheck );
			ipsmCheck.close();

			// Both bitmaps are scaled to 30x25 dp, slightly smaller than the 34x30 dp button area.
			Bitmap bitmapResize = Bitmap.createScaledBitmap( bitmap, getConvertDensity( 30 ), getConvertDensity( 25 ), true );
			Drawable drawNormal = new BitmapDrawable( m_activity.getResources(), bitmapResize );
			
			
			bitmap = BitmapFactory.decodeStream( ipsmChecked );
			ipsmChecked.close();
			bitmapResize = Bitmap.createScaledBitmap( bitmap, getConvertDensity( 30 ), getConvertDensity( 25 ), true );
			Drawable drawChecked = new BitmapDrawable( m_activity.getResources(), bitmapResize );
			
			// The negated attribute matches the unchecked state; StateListDrawable takes the first
			// entry whose states match, so each state gets exactly one image.
			states.addState( new int[] { -android.R.attr.state_checked }, drawNormal );
			states.addState( new int[] { android.R.attr.state_checked }, drawChecked ); 
		} catch (IOException e) { e.printStackTrace(); }
		
		mCheckBtn.setButtonDrawable( states );
		
		bottomLayout.addView( mCheckBtn );
		
		
		
		
		// Bottom Check Button Text
		lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, getConvertDensity( 50 ) );	
		lp.leftMargin = getConvertDensity( 50 ) ;
		lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
		lp.addRule( RelativeLayout.CENTER_VERTICAL );
		
		mCheckTextView = new TextView( m_activity ) ;
		mCheckTextView.setId( CHECKBTN_TEXT_ID ) ;
		mCheckTextView.setLayoutParams( lp );
		mCheckTextView.setTextColor( Color.WHITE ) ;
		mCheckTextView.setTextSize( 17 );
		mCheckTextView.setText( ILoveCommonUtil.getStringByRes( m_activity, R.string.ilove_msg_dontshow_day ) );
		mCheckTextView.setGravity( Gravity.CENTER_VERTICAL );
		mCheckTextView.setClickable( true ) ;
		mCheckTextView.setOnClickListener( this );
		
		bottomLayout.addView( mCheckTextView );
		
		
		
		
		// Bottom Back Botton
		lp = new RelativeLayout.LayoutParams( getConvertDensity( 30 ), getConvertDensity( 35 ) );
		lp.leftMargin = getConvertDensity( 5 ) ;
		lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
		lp.addRule( RelativeLayout.CENTER_VERTICAL );
		
		mBackBtn = new ImageView( m_activity ) ;
		mBackBtn.setId( BACKBTN_ID) ;
		mBackBtn.setLayoutParams( lp );
		mBackBtn.setClickable( true ) ;
		mBackBtn.setOnClickListener( this );

		
		try ( InputStream ipsm = m_activity.getAssets().open( BACK_IMAGE_PATH ) ) {
			setCustomBackground( mBackBtn, new BitmapDrawable( m_activity.getResources(), 
					BitmapFactory.decodeStream( ipsm ) ) );
		} catch (IOException e) { e.printStackTrace(); }

		bottomLayout.addView( mBackBtn );
		
		
		// The checkbox and its label stay visible only for INTRO and SURVEY; INVISIBLE keeps their
		// space but hides them.
		if( m_nWebviewType == WEBVIEWTYPE.INTRO || m_nWebviewType == WEBVIEWTYPE.SURVEY ) {
			
		} else {
			mCheckBtn.setVisibility( View.INVISIBLE );
			mCheckTextView.setVisibility( View.INVISIBLE );
		}
		
		
		if( m_nWebviewType == WEBVIEWTYPE.HOMEPAGE ) {
			mBackBtn.setVisibility( View.VISIBLE );
		} else {
			mBackBtn.setVisibility( View.INVISIBLE );
		}
		
		
		mCloseBtn.setOnClickListener( this ) ;
		
		
		

	}
	
	/**
	 * SetLayout() must run first because it creates mWebView; setHeader() must run before the
	 * switch so the first loadUrl carries the headers.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	private void init()
	{
		SetLayout();
		
		mCoverView = new WaitCoverView(m_activity);
		WebSettings settings ;
		
		// WebView Setting
		settings =  mWebView.getSettings() ;
		// JavaScript is required for the HybridApp bridge and for the onClose/onIgnore/receivePath
		// calls this class injects; LOAD_NO_CACHE fetches every page from the network.
		settings.setJavaScriptEnabled( true ) ;
		settings.setCacheMode( WebSettings.LOAD_NO_CACHE );
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(false);
        
      
      settings.setSupportMultipleWindows(false);

        
        

        // Exposes AndroidBridge to page scripts as window.HybridApp.
        mWebView.addJavascriptInterface( new AndroidBridge(), "HybridApp" );
        
        setHeader();
        
		// Load Url
		switch( m_nWebviewType ) {
		case WEBVIEWTYPE.NONE :
			break ;
		case WEBVIEWTYPE.INTRO :
			mWebView.loadUrl( Settings.get_introsite(), m_mapHeader ) ;
			break ;
		case WEBVIEWTYPE.RULE :
			// RULE and PRIVACY reuse the agreement site and select the section with a view query
			// parameter.
			mWebView.loadUrl( Settings.get_agreementsite() + "?view=rule", m_mapHeader ) ;
			break ;
		case WEBVIEWTYPE.AGREEMENT :
			mWebView.loadUrl( Settings.get_agreementsite(), m_mapHeader ) ;
			break ;
		case WEBVIEWTYPE.PRIVACY :
			mWebView.loadUrl( Settings.get_agreementsite() + "?view=privacy", m_mapHeader ) ;
			break ;
		case WEBVIEWTYPE.HOMEPAGE :
			mWebView.loadUrl( Settings.get_homepagesite(), m_mapHeader ) ;
			break ;
		case WEBVIEWTYPE.HELP :
			mWebView.loadUrl( Settings.get_helpsite(), m_mapHeader ) ;
			break ;
		case WEBVIEWTYPE.EVENT :
			mWebView.loadUrl( Settings.get_introsite() + "?type=event", m_mapHeader ) ;
			break ;
		case WEBVIEWTYPE.TICKET :
			 mWebView.loadUrl( Settings.get_ticketsite(), m_mapHeader ) ;
			break ;
		case WEBVIEWTYPE.CUSTOMURL :
		case WEBVIEWTYPE.SURVEY :
			mWebView.loadUrl(m_strCustomUrl, m_mapHeader) ;
			break ;
		case WEBVIEWTYPE.CUSTOM:
			// Builds the path from the custom type, e.g. type 3 loads ".../eventgame/index/3".
			mWebView.loadUrl("https://gameapi.example/eventgame/index/" + m_nCustomType, m_mapHeader);
			break;
		case WEBVIEWTYPE.PUSH:
			mWebView.loadUrl( Settings.get_pushsite(), m_mapHeader ) ;
			break ;	
		default :
			break ;
		}
		
		mWebView.setWebViewClient( new WebViewClientClass() );
		mWebView.setWebChromeClient(new WebChromeClientClass());
		
		// Ignores ACTION_DOWN so a back press closes the overlay once, on key-up; other keys
		// return false and go to the WebView.
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
			{
				boolean bReturn = false ;
				Ilovegame.logDebug("onKey, keyCode = " + keyCode + ", keyEvent = " + keyEvent.toString()) ;
				
				if( keyEvent.getAction() == KeyEvent.ACTION_DOWN )
					return false ;
				
				if( keyCode == KeyEvent.KEYCODE_BACK ) {
					Ilovegame.logDebug("onKey - KEYCODE_BACK") ;
					Close();
					return true ;
				}
				
				return bReturn;
			}
		});
	}

	/**
	 * Adds the device and session values from Settings plus a Basic Authorization value: the
	 * private key followed by ": " is Base64-encoded, with bytes from the platform default
	 * charset.
	 */
	private void setHeader() 
	{

		m_mapHeader = new HashMap<String, String>();

		m_mapHeader.put("token", Settings.get_token());
		m_mapHeader.put("devicename", Settings.get_devicename());
		m_mapHeader.put("deviceos", Settings.get_deviceos());
		m_mapHeader.put("version", Settings.get_version());

		String strUserName = Settings.get_private_key();
		String strPrivate = strUserName + ": ";
		
		byte[] encodeBytes = Base64.encode(strPrivate.getBytes());
		String authEncoded = new String(encodeBytes);

		String authHeader = "Basic " + authEncoded;

		m_mapHeader.put("Authorization", authHeader);
	}

	private boolean isOwnHost( String _url )
	{
		if( _url == null )
			return false;
		String host = Uri.parse( _url ).getHost();
		if( host == null )
			return false;
		String[] sites = { Settings.get_introsite(), Settings.get_agreementsite(), Settings.get_homepagesite(),
				Settings.get_helpsite(), Settings.get_ticketsite(), Settings.get_pushsite(), m_strCustomUrl,
				"https://gameapi.example/" };
		for( String site : sites ) {
			if( site != null && host.equalsIgnoreCase( Uri.parse( site ).getHost() ) )
				return true;
		}
		return false;
	}

	
	/**
	 * CheckBox toggles its own checked state before this listener runs, so on SURVEY the close
	 * branch sees the new state; tapping the label does not toggle the box.
	 */
	@Override
	public void onClick( View v )
	{
		int nClickID = v.getId() ;
		switch( nClickID ) {
		case CHECKBTN_ID :
		case CHECKBTN_TEXT_ID :
			
			// Only INTRO reacts here, by telling the page the user chose to ignore it.
			if( m_nWebviewType == WEBVIEWTYPE.INTRO ) {	// Only for Intro
				Ilovegame.logDebug( "click check" ) ;
				invalidate();
				ignoreEvent() ;
			}
			break ;
		case CLOSEBTN_ID :
			
			// A checked SURVEY box records the current time in milliseconds under "surveytime"
			// before closing.
			if( mCheckBtn.getVisibility() == View.VISIBLE  ) {
				if(mCheckBtn.isChecked() == true && m_nWebviewType == WEBVIEWTYPE.SURVEY) {
					Long lTime = new Long( System.currentTimeMillis() );
					ILoveShared.putObject( m_activity, "IloveGameSDK", "surveytime", lTime );
				}
			}
			
			// INTRO and EVENT do not close natively; the page's onClose() script is run instead,
			// leaving closing to the page.
			if( m_nWebviewType == WEBVIEWTYPE.INTRO || m_nWebviewType == WEBVIEWTYPE.EVENT ) {
				invalidate();
				mWebView.loadUrl( "javascript:onClose()" ) ;
			} else {
				Close() ;
			}
			break ;
		case BACKBTN_ID :
			// Steps back through WebView history; on the first page a toast is shown and the
			// overlay stays open.
			if( mWebView.canGoBack() ) {
				mWebView.goBack() ;
			} else {
				Toast.makeText(m_activity, ILoveCommonUtil.getStringByRes( m_activity, R.string.ilove_msg_browser_activity_firstpage ), Toast.LENGTH_SHORT).show();
			}
			break ;
		default :
			break ;
		}
	}
	
	/**
	 * Bridge calls arrive off the UI thread, so the open is posted to it; when the API reports
	 * success the overlay closes without firing the exit listener.
	 */
	private void openMoa(final String data,final String defaultIndex,final String  tag){
		

		
		m_activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {

				if(iloveapi != null && iloveapi.openILovemoaWithIndex(data, defaultIndex, tag)){
					slientClose();
				}
				
			}
			
		});
		
		
	}
	/**
	 * Same teardown as Close(), but without the agreement popup or the exit listener, for when
	 * another screen replaces this one.
	 */
	private void slientClose(){
		//Close callback not called;
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if( mCoverView != null )
					mCoverView.remove();
				removeAllViews();
				
				((FrameLayout)m_activity.getWindow().getDecorView()).removeView(ILoveGameWebView.this) ;
				mIsVisible = false ;
			
			}
		});
	}
	/**
	 * Posts its work to the UI thread, so it can be called from the key listener, the SSL callback
	 * or the bridge thread; the caller returns before teardown runs.
	 */
	public void Close()
	{
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if( mCoverView != null )
					mCoverView.remove();
				removeAllViews();
				
				((FrameLayout)m_activity.getWindow().getDecorView()).removeView(ILoveGameWebView.this) ;
				mIsVisible = false ;
				// Reopens the agreement dialog after an AGREEMENT page closes, when Settings says
				// that popup is enabled.
				if(Settings.get_isVisibleAgreePopup() == true && m_nWebviewType == WEBVIEWTYPE.AGREEMENT) {
					if(Ilovegame.agreementDialog != null){
						Ilovegame.agreementDialog.show();
					}
				}
								
				// For INTRO the exit listener fires only when iloveapi is set and getNaverCafe()
				// is null or openCafe returns false; every other type notifies the listener
				// directly.
				switch( m_nWebviewType ) {
				case WEBVIEWTYPE.INTRO:
					if(iloveapi != null){
						boolean isShow = false;
						if(iloveapi.getNaverCafe() != null){
							isShow = iloveapi.getNaverCafe().openCafe("introid");
						}
						if(isShow == false){
							if(exitListener != null){
								Ilovegame.logDebug("send onExit()");
								exitListener.onExit();
							}
						}
					}
					break;
				default:
					if(exitListener != null){
						exitListener.onExit();
					}
				}
			}
		});
	}
	
	
	/**
	 * Runs the page's onIgnore() function; the page must define it.
	 */
	public void ignoreEvent()
	{
		mWebView.loadUrl( "javascript:onIgnore()" );
	}
	/**
	 * Backslashes are escaped first so the escapes added for quotes and line breaks are not
	 * doubled: a'b becomes receivePath('a\'b'). A null path is concatenated as the text null.
	 */
	public void sendPath( String path)
	{
		// escape the value so it stays inside the JavaScript string literal
		String safePath = path == null ? null : path.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		mWebView.loadUrl( "javascript:receivePath('"+safePath+"')" );
	}
	
	/**
	 * Every method returns without effect unless the page last started belongs to an accepted
	 * host.
	 */
	private class AndroidBridge
	{
		@android.webkit.JavascriptInterface
		public void Vibrator( int _nSec )
		{
			if( !isOwnHost( mCurrentUrl ) )
				return;
			// The value is passed straight to vibrate, which takes milliseconds.
			Vibrator vib = (Vibrator)m_activity.getSystemService( Context.VIBRATOR_SERVICE ) ;
			vib.vibrate( _nSec );
		}
		
		@android.webkit.JavascriptInterface
		public void closeWindow()
		{
			if( !isOwnHost( mCurrentUrl ) )
				return;
			
			// Close() only posts the teardown, so the last handler gets status 1000 before the
			// overlay is actually removed.
			Close() ;
			
			if( Settings.get_lastHandler() != null ) {
				Settings.get_lastHandler().sendSuccessMessage( 1000, null ) ;
			}
		}
		
		@android.webkit.JavascriptInterface
		public void OpenBrowser( String _strUrl )
		{
			if( !isOwnHost( mCurrentUrl ) )
				return;
			// Hands the URL to whatever app handles ACTION_VIEW for it, leaving this WebView
			// unchanged.
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( _strUrl ) );
			m_activity.startActivity( intent );
		}
		
		@android.webkit.JavascriptInterface
		public void OpenAppStore( int _nStoreType, String _strAppId ) 
		{
			if( !isOwnHost( mCurrentUrl ) )
				return;
			goAppStore( m_activity, _nStoreType, _strAppId );
		}

		
		
		@android.webkit.JavascriptInterface
		public void OpenCoupon( String _number)
		{
			if( !isOwnHost( mCurrentUrl ) )
				return;
			if(iloveapi != null){
				// Success and failure are handled alike, showing the response message under
				// "error" as a long toast.
				iloveapi.Coupon(_number, new ILoveResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObject) {
						super.onSuccess(statusCode, jsonObject);

						Toast.makeText(Ilovegame.getParent(),
								iloveapi.getMessage(jsonObject,"error"), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(int statusCode, JSONObject jsonObject) {
						super.onFailure(statusCode, jsonObject);
						
						Toast.makeText(Ilovegame.getParent(),
								iloveapi.getMessage(jsonObject,"error"), Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@android.webkit.JavascriptInterface
		public void OpenHelp( String _strId)
		{
			if( !isOwnHost( mCurrentUrl ) )
				return;
			Ilovegame.logDebug("OpenHelp = " + _strId);
			// Passes the help menu JSON text, the page's id as the default index and the
			// "deepHelp" tag.
			openMoa(Settings.getMenusHelp().toString(),_strId,"deepHelp");
		}
		
		@android.webkit.JavascriptInterface
		public void OpenEvent( String _strId)
		{
			if( !isOwnHost( mCurrentUrl ) )
				return;
			Ilovegame.logDebug("OpenEvent = " + _strId);
			openMoa(Settings.getMenusEvent().toString(),_strId,"deepEvent");
		}
		
		
		@android.webkit.JavascriptInterface
		public void KakaoLink( String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName )
		{
			if( !isOwnHost( mCurrentUrl ) )
				return;
			// Vibrates for 500 ms, then builds and sends a link; blank arguments make
			// openKakaoLink throw IllegalArgumentException back into the bridge call.
			Vibrator vib = (Vibrator)m_activity.getSystemService( Context.VIBRATOR_SERVICE ) ;
			vib.vibrate( 500 );
			openKakaoLink( m_activity, _strUrl, _strMessage, _strAppId, _strAppVer, _strAppName, "UTF-8" );
		}
		
		@android.webkit.JavascriptInterface
		public void KakaoAppLink( String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName )
		{
			if( !isOwnHost( mCurrentUrl ) )
				return;
			// One metadata entry describing this platform, with an install URL built from the app
			// id and an empty execute URL.
			Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
			metaInfoAndroid.put("os", "android");
			metaInfoAndroid.put("devicetype", "phone");
			metaInfoAndroid.put("installurl", "market://details?id="+_strAppId);
			metaInfoAndroid.put("executeurl", "");
			ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
			metaInfoArray.add(metaInfoAndroid);
			openKakaoAppLink(m_activity, _strUrl, _strMessage, _strAppId, _strAppVer, _strAppName, "UTF-8", metaInfoArray);
		}
		
	}
	
	
	/**
	 * Builds an intent per store type: 1, 2 and 12 are view URIs, 3 and 5 target explicit
	 * components with extras, 4 is a typed view intent, and 11 opens the given URL and then ends
	 * the process. Unknown types leave intent null and reach the same try/catch around
	 * startActivity.
	 */
	public static void goAppStore( Activity _activity, int _nStoreType, String _strAppId ) 
	{
		Uri uri = Uri.parse( _strAppId ) ;
		Intent intent = null ;
		String addUri = "";
		
		switch( _nStoreType ) {
		case 1 :	// Google Play
			uri = Uri.parse( "market://details?id=" + _strAppId );
			intent = new Intent( Intent.ACTION_VIEW, uri );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			break;
		
		case 2 :
			addUri = "appstore://store?version=7&action=view&originalProductId=" + _strAppId;
			Log.e("ILOVEGAME", addUri);
			uri = Uri.parse( addUri );
			intent = new Intent( Intent.ACTION_VIEW, uri );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			break;
			
		case 3 :	// T store
			intent = new Intent();
			intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
			
			intent.setClassName( "com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040" );
			intent.setAction( "COLLAB_ACTION" );
			
			String tstoreValue = "PRODUCT_VIEW/" + _strAppId + "/0";
			intent.putExtra("com.skt.skaf.COL.URI", tstoreValue.getBytes());
			intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
	
			break;
			
		case 4 :
			intent = new Intent( Intent.ACTION_VIEW );
			intent.setType( "vnd.kt.olleh.storefront/detail.kt.olleh.storefront" );
			
			intent.putExtra( "CONTENT_TYPE", "APPLICATION" );
			intent.putExtra( "P_TYPE", "c" );
			intent.putExtra( "P_ID", _strAppId );
			intent.putExtra( "N_ID", "A001" );
			intent.putExtra( "IS_ADULT", "" );
			intent.putExtra( "CAT_TYPE", "GAME" );
			break;
			
		case 5 :
			intent = new Intent();
			intent.setClassName( "android.lgt.appstore", "android.lgt.appstore.Store" );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			String productId = "PID=" + _strAppId;
			intent.putExtra( "payload", productId );
			break;
		
		case 12 :	// Kakao shop
			uri = Uri.parse( "http://gameapi.example/rest/api/v1/redirect/kakaoshop?store_id=" + _strAppId );
			intent = new Intent( Intent.ACTION_VIEW, uri );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			break;

		case 11 :	// external URL, then quit the app
			// After trying to open the URL, the activity is finished and System.exit(0) ends the
			// process, so nothing after this case runs.
			Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_strAppId));
			try
			{
				_activity.startActivity( intent2 );
			} catch ( Exception e ) {
				e.printStackTrace() ;
			}
			if(_activity != null)
				_activity.finish();
			System.exit( 0 ) ;
			return ;
		
		default :
			break;
		}
		
		try
		{
			_activity.startActivity( intent );
		} catch ( Exception e ) {
			e.printStackTrace() ;
		}
	}
	
	
	private void openKakaoAppLink( Activity _activity, String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName, String _strEncoding, ArrayList<Map<String, String>> _metaInfoArray) {
		if (isEmptyString(_strUrl) || isEmptyString(_strMessage) || isEmptyString(_strAppId) ||
				isEmptyString(_strAppVer) || isEmptyString(_strAppName) || isEmptyString(_strEncoding)) {
			throw new IllegalArgumentException();
		}

		try {
			// The message is re-encoded only when the requested encoding is UTF-8; any other name
			// is left as is.
			if (KakaoLinkCharset.equals(Charset.forName(_strEncoding))) {
				_strMessage = new String(_strMessage.getBytes(_strEncoding), mKakaoLinkEncoding);
			}
		} catch (UnsupportedEncodingException e) { e.printStackTrace();	}
		
		mParams = getBaseKakaoLinkUrl();
		appendParam("url", _strUrl);
		appendParam("msg", _strMessage);
		appendParam("apiver", mKakaoLinkApiVersion);
		appendParam("appid", _strAppId);
		appendParam("appver", _strAppVer);
		appendParam("appname", _strAppName);
		appendParam("type", "app");
		appendMetaInfo(_metaInfoArray);

		openKakaoLink(_activity, mParams);
	}

	/**
	 * Same as the app variant but with type=link and no metainfo, so the URL ends with the
	 * trailing "&" left by the last appendParam.
	 */
	private void openKakaoLink( Activity _activity, String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName, String _strEncoding ) {
		if (isEmptyString(_strUrl) || isEmptyString(_strMessage) || isEmptyString(_strAppId) ||
				isEmptyString(_strAppVer) || isEmptyString(_strAppName) || isEmptyString(_strEncoding)) {
			throw new IllegalArgumentException();
		}

		try {
			if (KakaoLinkCharset.equals(Charset.forName(_strEncoding))) {
				_strMessage = new String(_strMessage.getBytes(_strEncoding), mKakaoLinkEncoding);
			}
		} catch (UnsupportedEncodingException e) { e.printStackTrace();	}
		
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
	 * Whitespace-only strings count as empty, so "  " fails validation like null does.
	 */
	private boolean isEmptyString(String _strCheckString) {
		return _strCheckString == null || _strCheckString.trim().length() == 0;
	}

	/**
	 * Starts ACTION_SEND with the built URL as the intent data.
	 */
	private void openKakaoLink( Activity _activity, String _strParams ) {
		Intent intent = new Intent( Intent.ACTION_SEND, Uri.parse( _strParams ) ) ;
		_activity.startActivity( intent ) ;
	}
	
	/**
	 * URL-encodes the value as UTF-8 (a space becomes "+"), so "hi there" adds "msg=hi+there&". If
	 * encoding throws, the parameter is skipped.
	 */
	private void appendParam(String _strName, String _strValue) {
		try {
			String encodedValue = URLEncoder.encode(_strValue, mKakaoLinkEncoding);
			mParams = mParams + _strName + "=" + encodedValue + "&";
		} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
	}
	
	private String getBaseKakaoLinkUrl() {
		return mKakaoLinkURLBaseString + "?";
	}
	
	/**
	 * Wraps the maps as {"metainfo":[{...}]} and URL-encodes it, so "{" becomes "%7B"; key order
	 * inside each object follows the map's iteration order.
	 */
	private void appendMetaInfo(ArrayList<Map<String, String>> _metaInfoArray) {
		mParams = mParams + "metainfo=";
		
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
		} catch (JSONException e) { e.printStackTrace(); }
		
		try {
			String encodedValue = URLEncoder.encode(jsonObj.toString(), mKakaoLinkEncoding);
			mParams = mParams + encodedValue;
		} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
	}
	
	
	/**
	 * Tracks the current URL for the bridge check and shows the wait cover from page start until
	 * page finish.
	 */
	private class WebViewClientClass extends WebViewClient
	{
		@Override
		public void onPageStarted( WebView view, String url, Bitmap favicon ) {
			super.onPageStarted( view, url, favicon );
			mCurrentUrl = url;
			
			if( mCoverView != null )
				mCoverView.show();
		}

		@Override
		public void onPageFinished( WebView view, String url ) {
			super.onPageFinished( view, url );
			
			if( mCoverView != null )
				mCoverView.remove();
		}
		
		/**
		 * Reloads every navigation inside this WebView and always returns true, so links never
		 * leave it; only URLs passing isOwnHost get the shared headers.
		 */
		@Override
		public boolean shouldOverrideUrlLoading( WebView _webview, String _url )
		{
			if( isOwnHost( _url ) )
				_webview.loadUrl( _url, m_mapHeader);
			else
				_webview.loadUrl( _url );
			return true;
		}
		
		/**
		 * Any SSL error cancels the load and closes the whole overlay rather than showing the
		 * page.
		 */
		@Override
		public void onReceivedSslError( WebView _webview, SslErrorHandler _handler, SslError _error )
		{
			super.onReceivedSslError( _webview, _handler, _error );
			_handler.cancel();
			Close();
		}
		
	}
	
	
	
	/**
	 * Shows page alert() calls as native dialogs.
	 */
	private class WebChromeClientClass extends WebChromeClient
	{
		/**
		 * The dialog cannot be cancelled, so the only way out is the confirm button, which
		 * resolves the JsResult; returning true tells WebView the alert is handled.
		 */
		@Override
        public boolean onJsAlert( WebView _webview, String _url, String _strMessage, final JsResult _jsResult )
        {
			new AlertDialog.Builder( _webview.getContext() )
				.setMessage( _strMessage )
				.setPositiveButton( ILoveCommonUtil.getStringByRes( m_activity, R.string.ilove_msg_common_confirm ), 
                        new DialogInterface.OnClickListener()
                {
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						_jsResult.confirm();
					}
				} )
				.setCancelable( false ).create().show() ;
			
			return true ;
        }
	}
	
}
