/*
 * Shows a paged explanation of each requested Android permission group, then asks the system for
 * the permissions and reports back through a static listener. onCreate reads a String[] of
 * permission names from the launching intent, and makePermissionView folds them into one ViewPager
 * card per group using PermissionList; shownView lets each card play its intro animation once. The
 * next button walks the cards and, on the last one, checks the permissions and requests the
 * missing ones under PERMISSION_INIT. The system's answer either closes the screen through doClose
 * or, when something is denied, shows a popup whose only button ends the process.
 */
package com.solmelin.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solmelin.ilovegamesdk.R;
import com.solmelin.permission.AndroidPermissions;
import com.solmelin.permission.Checker;
import com.solmelin.permission.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ILovePermissionActivity extends ILoveBaseActivity {
	/**
	 * Request code shared by the requestPermissions call in the next button and the filter in
	 * onRequestPermissionsResult; results arriving under any other code are ignored here.
	 */
	private static final int PERMISSION_INIT = 1100;
	public final static String REQUEST_CODE = "requestcode";
	public static final String PERMISSION_LIST = "permissionList";
	/**
	 * Static, so every instance of this activity shares it and it outlives them. setListener has
	 * to be called before the screen closes for onResult to be delivered; with a null listener,
	 * doClose only finishes.
	 */
	private static Ilovegame.onPermissionCheckListener mListener = null;
	public static void setListener(Ilovegame.onPermissionCheckListener _listener){
		mListener = _listener;
	}
	/**
	 * Filled in onCreate from the PERMISSION_LIST extra and read by makePermissionView and the
	 * next button. If the extra is missing it stays null and the page loop throws a
	 * NullPointerException. The whole array, including permissions that have no card, is what gets
	 * checked and requested.
	 */
	private String[] requestPermissionList = null;
	/**
	 * Maps each Android permission to the card group that explains it. Several permissions share a
	 * group, so the pager shows one card per group. Permissions absent from this map, such as the
	 * calendar ones or BODY_SENSORS, get no card, though the denial popup still names them.
	 */
	Map<String,PERMISSIONTYPE> PermissionList = new HashMap<String,PERMISSIONTYPE>(){
		// Needed because the double-brace initializer creates an anonymous subclass of HashMap,
		// which is Serializable.
		private static final long serialVersionUID = 1L;
		{
			put(Manifest.permission.CAMERA,PERMISSIONTYPE.CAMERA);
			put(Manifest.permission.READ_CONTACTS,PERMISSIONTYPE.CONTACTS);
			put(Manifest.permission.WRITE_CONTACTS,PERMISSIONTYPE.CONTACTS);
			put(Manifest.permission.GET_ACCOUNTS,PERMISSIONTYPE.CONTACTS);
			put(Manifest.permission.ACCESS_FINE_LOCATION,PERMISSIONTYPE.LOCATION);
			put(Manifest.permission.ACCESS_COARSE_LOCATION,PERMISSIONTYPE.LOCATION);
			put(Manifest.permission.READ_PHONE_STATE,PERMISSIONTYPE.PHONE);
			put(Manifest.permission.CALL_PHONE,PERMISSIONTYPE.PHONE);
			put(Manifest.permission.READ_CALL_LOG,PERMISSIONTYPE.PHONE);
			put(Manifest.permission.WRITE_CALL_LOG,PERMISSIONTYPE.PHONE);
			put(Manifest.permission.ADD_VOICEMAIL,PERMISSIONTYPE.PHONE);
			put(Manifest.permission.USE_SIP,PERMISSIONTYPE.PHONE);
			put(Manifest.permission.PROCESS_OUTGOING_CALLS,PERMISSIONTYPE.PHONE);
			put(Manifest.permission.SEND_SMS,PERMISSIONTYPE.SMS);
			put(Manifest.permission.RECEIVE_SMS,PERMISSIONTYPE.SMS);
			put(Manifest.permission.READ_SMS,PERMISSIONTYPE.SMS);
			put(Manifest.permission.RECEIVE_WAP_PUSH,PERMISSIONTYPE.SMS);
			put(Manifest.permission.RECEIVE_MMS,PERMISSIONTYPE.SMS);
			put(Manifest.permission.READ_EXTERNAL_STORAGE,PERMISSIONTYPE.STORAGE);
			put(Manifest.permission.WRITE_EXTERNAL_STORAGE,PERMISSIONTYPE.STORAGE);
			put(Manifest.permission.RECORD_AUDIO,PERMISSIONTYPE.MIC);
		}

	};
	public enum PERMISSION_ID {
		LOCATION_ID,STORAGE_ID,SMS_ID,CONTACTS_ID,MIC_ID,PHONE_ID,CAMERA_ID,SENSOR_ID
	}
	/**
	 * Card content per group. The title and message are string resource ids resolved through
	 * ILoveCommonUtil.getStringByRes, and the icon is an asset path opened through the
	 * AssetManager in PermissionAdapterView. The comma before the semicolon after CAMERA is legal
	 * Java.
	 */
	public enum PERMISSIONTYPE {
		LOCATION(R.string.ilove_msg_permission_local_title,R.string.ilove_msg_permission_local_msg,"Solmelin/ic_location_black.png"),
		STORAGE(R.string.ilove_msg_permission_media_title,R.string.ilove_msg_permission_media_msg,"Solmelin/ic_folder_black.png"),
		SMS(R.string.ilove_msg_permission_sms_title,R.string.ilove_msg_permission_sms_msg,"Solmelin/ic_sms_black.png"),
		CONTACTS(R.string.ilove_msg_permission_address_title,R.string.ilove_msg_permission_address_msg,"Solmelin/ic_contacts_black.png"),
		MIC(R.string.ilove_msg_permission_mic_title,R.string.ilove_msg_permission_mic_msg,"Solmelin/ic_mic_black.png"),
		PHONE(R.string.ilove_msg_permission_phone_title,R.string.ilove_msg_permission_phone_msg,"Solmelin/ic_phone_black.png"),
		CAMERA(R.string.ilove_msg_permission_camera_title,R.string.ilove_msg_permission_camera_msg,"Solmelin/ic_camera_black.png"),;

		private int	titleId = 0;
		private	int	messageId = 0;
		private String iconPath = "";
		PERMISSIONTYPE(int _titleId,int _messageId,String _iconPath){
			this.titleId = _titleId;
			this.messageId = _messageId;
			this.iconPath = _iconPath;
		}
		public	int	getTitleId(){return this.titleId;}
		public	int	getMessageId(){return this.messageId;}
		public	String	getIconPath(){return this.iconPath;}
	}
	public  class PermissionDescription {
		private String strTitle;
		private String strExpression;
		private String strImgIconPath;

		public PermissionDescription(String _strTitle,String _strExpression,String _imgIconPath) {
			this.strTitle = _strTitle;
			this.strExpression = _strExpression;
			this.strImgIconPath = _imgIconPath;
		}
		public String getTitle(){return strTitle;}
		public String getExpression(){return strExpression;}
		public String getImageIconPath(){return strImgIconPath;}
	}

	private Button btnNext = null;
	private ViewPager viewPager = null;
	/**
	 * Card groups in order of first appearance in requestPermissionList. The adapter receives this
	 * same list object, so its size is the page count the next button compares against.
	 */
	private ArrayList<PERMISSIONTYPE> presentPermissionList = null;
	/**
	 * Runs parallel to presentPermissionList, with one flag per page. A flag becomes true once
	 * that page's intro animation has started, so returning to the page shows it fully instead of
	 * replaying the intro.
	 */
	private ArrayList<Boolean> shownView = null;
	/**
	 * Markers set on the parts of each card so the page transformer can find them with
	 * findViewWithTag, which compares tags with equals.
	 */
	private final String VIEWPAGER_MAIN_TAG = "VIEWPAGER_MAIN";
	private final String VIEWPAGER_IMAGE_TAG = "VIEWPAGER_IMAGE";
	private final String VIEWPAGER_TITLE_TAG = "VIEWPAGER_TITLE";
	private final String VIEWPAGER_MESSAGE_TAG = "VIEWPAGER_MESSAGE";
	private final String VIEWPAGER_LINE_TAG = "VIEWPAGER_LINE";
	/**
	 * Set in onCreate and rendered with Html.fromHtml as the heading and subheading above the
	 * pager.
	 */
	private String MSG_MAIN = "";
	private String MSG_SUB = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(false,false,savedInstanceState);
		MSG_MAIN = ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_title_main);
		MSG_SUB = ILoveCommonUtil.getStringByRes(activity,R.string.ilove_msg_permission_title_sub);
		// Returns null when the extra is absent, and the cast expects the sender to have put a
		// String[]. Both strings and this array have to be ready before makePermissionView runs,
		// because it reads all three.
		requestPermissionList = (String[])getIntent().getSerializableExtra(PERMISSION_LIST);
		contentLayout.addView(makePermissionView());
	}
	@Override
	protected void doClose(){
		if(mListener!=null){
			mListener.onResult();
		}
		finish();
	}
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the request made by the next button is handled; other request codes fall through
		// without closing the screen.
		if(requestCode == PERMISSION_INIT){
			// Registers the two callbacks for this request code; result(...) then passes the raw
			// grant results to the library, which picks the callback to run.
			AndroidPermissions.result(this)
					.addPermissions(requestCode, permissions)
					.putActions(requestCode,
							// 권한 다 받았을때
							new Result.Action0() {
								@Override
								public void call() {
									Log.d("permission", "called");
									// Closes the screen without any popup.
									doClose();
								}
							},
							new Result.Action1() {
								// 권한 일부만 받았을때
								@Override
								public void call(String[] hasPermissions, String[] noPermissions) {
									Log.d("permission", "hasPermission = " + hasPermissions.toString() + " noPermission = " + noPermissions.toString());

									// The partial callback can still arrive with an empty denied
									// list; the else branch then closes the screen just like the
									// all-granted case.
									if(noPermissions.length > 0) {
										Log.d("permission", "noPermission = " + noPermissions.toString());

										// The popup text is the intro string, a blank line, the
										// denied group titles, another blank line, then the
										// closing string.
										StringBuilder message = new StringBuilder();
										message.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_msg));

										StringBuilder permissionMsg = new StringBuilder();

										String strTempPermission;
										// Each denied permission is mapped to a group title, and
										// the indexOf check keeps a title from being appended
										// twice. For example, denied {CAMERA, READ_CONTACTS,
										// WRITE_CONTACTS, READ_CALENDAR} gives the camera title,
										// the address title once, then the calendar title.
										for(int n=0; n<noPermissions.length; n++) {
											strTempPermission = noPermissions[n];

											// Calendar and BODY_SENSORS have popup titles here,
											// although PermissionList gives them no card.
											if (strTempPermission.equals(Manifest.permission.READ_CALENDAR) || strTempPermission.equals(Manifest.permission.WRITE_CALENDAR)) {
												if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_calender_title)) == -1) {
													permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_calender_title));
												}
											}
											else if (strTempPermission.equals(Manifest.permission.CAMERA)) {
												if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_camera_title)) == -1) {
													permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_camera_title));
												}
											}
											else if (strTempPermission.equals(Manifest.permission.READ_CONTACTS) || strTempPermission.equals(Manifest.permission.WRITE_CONTACTS) || strTempPermission.equals(Manifest.permission.GET_ACCOUNTS)) {
												if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_address_title)) == -1) {
													permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_address_title));
												}
											}
											else if (strTempPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || strTempPermission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
												if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_local_title)) == -1) {
													permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_local_title));
												}
											}
											else if (strTempPermission.equals(Manifest.permission.READ_PHONE_STATE) || strTempPermission.equals(Manifest.permission.CALL_PHONE) || strTempPermission.equals(Manifest.permission.READ_CALL_LOG) || strTempPermission.equals(Manifest.permission.WRITE_CALL_LOG) || strTempPermission.equals(Manifest.permission.ADD_VOICEMAIL) || strTempPermission.equals(Manifest.permission.USE_SIP) || strTempPermission.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
												if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_phone_title)) == -1) {
													permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_phone_title));
												}
											}
											else if (strTempPermission.equals(Manifest.permission.BODY_SENSORS)) {
												if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_sensor_title)) == -1) {
													permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_sensor_title));
												}
											}
											else if (strTempPermission.equals(Manifest.permission.SEND_SMS) || strTempPermission.equals(Manifest.permission.RECEIVE_SMS) || strTempPermission.equals(Manifest.permission.READ_SMS) || strTempPermission.equals(Manifest.permission.RECEIVE_WAP_PUSH) || strTempPermission.equals(Manifest.permission.RECEIVE_MMS)) {
												if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_sms_title)) == -1) {
													permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_sms_title));
												}
											}
											else if (strTempPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || strTempPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
												if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_storage_title)) == -1) {
													permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_storage_title));
												}
											}
											else if (strTempPermission.equals(Manifest.permission.RECORD_AUDIO)) {
												if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_audio_title)) == -1) {
													permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_audio_title));
												}
											}
											else {
												// Permissions with no group are listed by raw name,
												// one line each, without de-duplication.
												permissionMsg.append("* " + strTempPermission + "\n");
											}
										}
										message.append("\n" + permissionMsg + "\n");
										message.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_msg_1));

										AlertDialog.Builder builder = new AlertDialog.Builder(ILovePermissionActivity.this);
										builder.setMessage(message);
										// The popup is not cancelable and has only one button, so
										// the exit action is the only way out of it.
										builder.setCancelable(false);
										builder.setPositiveButton(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_exit), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Sends the task to the background and ends this
												// app's process.
												moveTaskToBack(true);
												android.os.Process.killProcess(android.os.Process.myPid());
												finish();
												System.exit(0);
											}
										});

										AlertDialog dialog = builder.create();
										dialog.show();
									} else {
										Log.d("permission","gain Permission = " + hasPermissions.toString());
										doClose();
									}
								}
							})
					.result(requestCode, permissions, grantResults);
		}
	}


	private View makePermissionView(){
		Ilovegame.logDebug("makePermissionView");
		// The dialog body is 400 by 275 units as converted by getConvertDensity, centered in its
		// parent.
		RelativeLayout.LayoutParams mainlp = new RelativeLayout.LayoutParams(
				getConvertDensity(400), getConvertDensity(275));
		mainlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout mainLayout = new RelativeLayout(getApplicationContext());
		mainLayout.setLayoutParams(mainlp);


		LinearLayout.LayoutParams inneerViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout innerLayout = new LinearLayout(getApplicationContext());
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		innerLayout.setLayoutParams(inneerViewLp);

		//Title
		TextView guideMessage = new TextView(getApplicationContext());
		// fromHtml lets the resource strings carry markup such as bold or colored text.
		guideMessage.setText(Html.fromHtml(MSG_MAIN));
		guideMessage.setTextSize(18f);
		guideMessage.setGravity(Gravity.CENTER);

		innerLayout.addView(guideMessage);

		TextView guideMessage2 = new TextView(getApplicationContext());
		guideMessage2.setText(Html.fromHtml(MSG_SUB));
		guideMessage2.setTextSize(12f);
		guideMessage2.setGravity(Gravity.CENTER);

		innerLayout.addView(guideMessage2);

		// The pager is 180 converted units tall with a 10-unit gap above it, and the cards fill
		// it.
		LinearLayout.LayoutParams viewPagerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(180));
		viewPagerLp.setMargins(0,getConvertDensity(10),0,0);

		//MakeVireoPager;
		viewPager = new ViewPager(getApplicationContext());
		viewPager.setLayoutParams(viewPagerLp);
		// false keeps the normal drawing order of pages; the transformer drives each card's alpha
		// and intro animation.
		viewPager.setPageTransformer(false,makeTransformer());

		// Both lists are rebuilt on each call, so the page list and the shown flags start fresh.
		presentPermissionList = new ArrayList<>();
		shownView = new ArrayList<Boolean>();
		PERMISSIONTYPE type;

		// Collapses the requested permissions into one page per group, in order of first
		// appearance, and keeps shownView the same length. For example, {ACCESS_FINE_LOCATION,
		// ACCESS_COARSE_LOCATION, CAMERA} gives pages [LOCATION, CAMERA] and shownView [false,
		// false]. A permission outside the groups (e.g. READ_CALENDAR) has no page but is still
		// asked for.
		for(int n=0; n<requestPermissionList.length; n++){
			type = PermissionList.get(requestPermissionList[n]);
			if(type != null && !presentPermissionList.contains(type)) {
				presentPermissionList.add(type);
				shownView.add(false);
			}
		}

		// The adapter keeps a reference to presentPermissionList, so later changes to the list
		// would need to be reported to the adapter.
		viewPager.setAdapter(new ViewPagerAdapter(this,presentPermissionList));
		innerLayout.addView(viewPager);

		btnNext = new Button(getApplicationContext());
		btnNext.setText(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_next));
		btnNext.setTextSize(18f);
		btnNext.setTextColor(Color.parseColor("#F57C00"));
		btnNext.setGravity(Gravity.RIGHT);
		btnNext.setBackgroundColor(Color.TRANSPARENT);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advances one page until the last one, then runs the permission check. With three
				// cards, taps on items 0 and 1 advance, and a tap on item 2 meets 2 >= 2. With no
				// cards the bound is -1, so the first tap checks at once.
				int nCurrnetItem = viewPager.getCurrentItem();

				if(nCurrnetItem >= presentPermissionList.size()-1){
					// Blocks further taps so the check and request can't start twice; nothing in
					// this class turns it back on.
					btnNext.setClickable(false);

					Ilovegame.setNeedToPermission(requestPermissionList);
					// Splits requestPermissionList into held and missing permissions. The held
					// callback closes the screen, and the missing callback asks the system for
					// those permissions.
					AndroidPermissions.check(ILovePermissionActivity.this)
							.permissions(requestPermissionList)
							.hasPermissions(
									new Checker.Action0() {
										@Override
										public void call(String[] permissions) {
											Log.d("permission", "check Permission >> hasPermission = " + Arrays.toString(permissions));
											doClose();
										}
									})
							.noPermissions(
									new Checker.Action1() {
										@Override
										public void call(String[] permissions) {
											Log.d("permission", "check Permission >> noPermission = " + Arrays.toString(permissions));
											// Only the missing permissions are requested, under
											// PERMISSION_INIT, so the answer comes back through
											// onRequestPermissionsResult.
											requestPermissions(permissions, ILovePermissionActivity.PERMISSION_INIT);
										}
									}
							).check();
				}
				else {
					// true animates the scroll, which drives the page transformer through the
					// intermediate positions.
					viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
				}
			}
		});

		innerLayout.addView(btnNext);


		mainLayout.addView(innerLayout);

		return mainLayout;
	}

	/*
	Adapter For Dialog Pager
	 */
	class ViewPagerAdapter extends PagerAdapter {
		private Context mContext;
		private List<PERMISSIONTYPE> mPermissionList;

		/**
		 * Builds one PermissionAdapterView per entry of permissionList when the pager asks for it.
		 * The list is held by reference, not copied.
		 */
		public ViewPagerAdapter(Context context, List<PERMISSIONTYPE> permissionList) {
			this.mContext = context;
			this.mPermissionList = permissionList;
		}

		@Override
		public int getCount() {
			return mPermissionList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			PERMISSIONTYPE permission = mPermissionList.get(position);

			PermissionAdapterView pageView = new PermissionAdapterView(mContext,permission);
			// The Integer position tag lets the transformer find a neighboring page with
			// viewPager.findViewWithTag(position).
			pageView.setTag(position);
			// Entries are keyed by position, and an entry is replaced when its page is built
			// again.
			pageViews.put(position, pageView);
			((ViewPager)container).addView(pageView);

			return pageView;
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {

		}
	}

	/**
	 * One card: a white rounded panel with the group icon on the left and the title, rule and
	 * scrolling description on the right. Each part is tagged for the transformer.
	 */
	class PermissionAdapterView extends LinearLayout{
		public PermissionAdapterView(Context context,PERMISSIONTYPE expressionData){
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);

			GradientDrawable gdDefault = new GradientDrawable();
			gdDefault.setColor(Color.WHITE);
			// The radius of 15 is in raw pixels, unlike the margins, which go through
			// getConvertDensity.
			gdDefault.setCornerRadius(15);

			LinearLayout.LayoutParams mainlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			mainlp.setMargins(getConvertDensity(5), getConvertDensity(5),
					getConvertDensity(5), getConvertDensity(5));
			LinearLayout mainLayout = new LinearLayout(context);
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);
			mainLayout.setLayoutParams(mainlp);
			mainLayout.setTag(VIEWPAGER_MAIN_TAG);
			mainLayout.setBackground(gdDefault);

			addView(mainLayout);

			LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(getConvertDensity(100),LayoutParams.MATCH_PARENT);
			imagelp.setMargins(getConvertDensity(0),getConvertDensity(5),getConvertDensity(5),getConvertDensity(10));
			ImageView ivImage = new ImageView(context);
			ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

			ivImage.setLayoutParams(imagelp);
			ivImage.setTag(VIEWPAGER_IMAGE_TAG);

			try {
				// Opens the group's icon from the app assets. On IOException the stack trace is
				// printed and the card shows with an empty icon slot.
				ivImage.setImageDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(context.getAssets().open(expressionData.getIconPath()))));
				// The multiply color zeroes every RGB channel, and the add color then supplies F5,
				// 7C, 00. Each pixel therefore turns the same orange as the next button's text,
				// while its alpha is kept.
				ColorFilter filter = new LightingColorFilter(0xFF000000,0xFFF57C00);
				ivImage.setColorFilter(filter);
			} catch (IOException e) {
				e.printStackTrace();
			}

			mainLayout.addView(ivImage);

			// FILL_PARENT is the older name of MATCH_PARENT.
			RelativeLayout.LayoutParams textArealp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
			textArealp.setMargins(0, 0, 0, getConvertDensity(20));
			RelativeLayout textAreaLayout = new RelativeLayout(context);
			textAreaLayout.setLayoutParams(textArealp);
			textAreaLayout.setPadding(0, 0, 0, getConvertDensity(20));
			textAreaLayout.setGravity(Gravity.CENTER_VERTICAL);

			LinearLayout.LayoutParams textInnterAreaLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			LinearLayout textInnerAreaLayout = new LinearLayout(context);
			textInnerAreaLayout.setLayoutParams(textInnterAreaLp);
			textInnerAreaLayout.setOrientation(LinearLayout.VERTICAL);
			textInnerAreaLayout.setGravity(Gravity.CENTER_VERTICAL);

			TextView tvTitle = new TextView(context);
			tvTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			tvTitle.setTextSize(18);
			tvTitle.setTextColor(Color.BLACK);
			tvTitle.setText(ILoveCommonUtil.getStringByRes(activity, expressionData.getTitleId()));
			tvTitle.setTag(VIEWPAGER_TITLE_TAG);

			textInnerAreaLayout.addView(tvTitle);

			View line = new View(context);
			line.setTag(VIEWPAGER_LINE_TAG);
			// The rule is 2 raw pixels high, not converted.
			line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
			line.setBackgroundColor(Color.BLACK);

			textInnerAreaLayout.addView(line);

			// Long descriptions scroll inside the card instead of enlarging it.
			ScrollView scrollView = new ScrollView(context);
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			LinearLayout.LayoutParams tvDescriptionLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tvDescriptionLp.setMargins(0,0,getConvertDensity(10),0);

			TextView tvDescription = new TextView(context);
			tvDescription.setLayoutParams(tvDescriptionLp);
			// Adds 3 dp of extra line spacing, converted to pixels with the screen's display
			// metrics, with a multiplier of 1.
			tvDescription.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()), 1f);
			tvDescription.setTextSize(14);
			tvDescription.setPadding(0,0,getConvertDensity(10),0);
			tvDescription.setTextColor(Color.DKGRAY);
			tvDescription.setText(ILoveCommonUtil.getStringByRes(activity, expressionData.getMessageId()));
			tvDescription.setTag(VIEWPAGER_MESSAGE_TAG);

			scrollView.addView(tvDescription);

			textInnerAreaLayout.addView(scrollView);

			textAreaLayout.addView(textInnerAreaLayout);
			mainLayout.addView(textAreaLayout);
		}
	}
	/*
	SparseArray i use for hold Origianlview
	 */

	SparseArray<View> pageViews = new SparseArray<>();

	/*
	   DialogPage Chagne Custom Animtion Class
	    */
	private ViewPager.PageTransformer makeTransformer() {
		// Called for each attached page on every scroll step, with its offset from the current
		// page: 0 when centered, -1 one page to the left, 1 one page to the right. The alpha
		// changes and animations here work with shownView so that each card's intro runs only
		// once.
		return new ViewPager.PageTransformer() {
			@Override
			public void transformPage(final View view, float position) {
				// view is a page built by instantiateItem, so each tagged part exists in it.
				final View mainView = view.findViewWithTag(VIEWPAGER_MAIN_TAG);
				final View iconView = view.findViewWithTag(VIEWPAGER_IMAGE_TAG);
				final View titleView = view.findViewWithTag(VIEWPAGER_TITLE_TAG);
				final View messageView = view.findViewWithTag(VIEWPAGER_MESSAGE_TAG);
				final View lineView = view.findViewWithTag(VIEWPAGER_LINE_TAG);

				// Only the page on screen and its neighbors are touched.
				if(position >= -1 && position <= 1) {
					//Init View For Next view;
					int nNextPostion = viewPager.getCurrentItem()+1;
					if(nNextPostion <shownView.size()){
						View nextView = viewPager.findViewWithTag(nNextPostion);

						if(nextView != null) {
							View mainView1 = nextView.findViewWithTag(VIEWPAGER_MAIN_TAG);
							View iconView1 = nextView.findViewWithTag(VIEWPAGER_IMAGE_TAG);
							View titleView1 = nextView.findViewWithTag(VIEWPAGER_TITLE_TAG);
							View messageView1 = nextView.findViewWithTag(VIEWPAGER_MESSAGE_TAG);
							View lineView1 = nextView.findViewWithTag(VIEWPAGER_LINE_TAG);

							if (shownView.get(nNextPostion)) {
								mainView1.setAlpha(1);
								iconView1.setAlpha(1);
								titleView1.setAlpha(1);
								messageView1.setAlpha(1);
								lineView1.setAlpha(1);
							} else {
								mainView1.setAlpha(1);
								iconView1.setAlpha(0);
								titleView1.setAlpha(0);
								messageView1.setAlpha(0);
								lineView1.setAlpha(0);
							}

						}
					}

					// Exactly 0 occurs only once the page has settled in the center, so the intro
					// starts after a swipe ends, not during it.
					if (position == 0){
						int nPosition = viewPager.getCurrentItem();

						if(shownView.get(nPosition)){
							mainView.setAlpha(1);
							iconView.setAlpha(1);
							titleView.setAlpha(1);
							messageView.setAlpha(1);
							lineView.setAlpha(1);
						}
						else {
							// Marked as shown before the animation starts, so later calls at
							// position 0 take the fully-visible branch instead of restarting the
							// intro.
							shownView.set(nPosition,true);
							mainView.setAlpha(1);
							iconView.setAlpha(1);
							titleView.setAlpha(0);
							messageView.setAlpha(0);
							lineView.setAlpha(0);

							final AnimationSet aniSet = new AnimationSet(false);
							aniSet.setFillAfter(true);

							// Grows the icon from nothing over 500 ms about its center. This
							// constructor takes pivot coordinates in absolute pixels, and the
							// overshoot interpolator briefly passes full size.
							ScaleAnimation scaleAni = new ScaleAnimation(0,1,0,1,iconView.getWidth()/2,iconView.getHeight()/2);
							scaleAni.setInterpolator(new OvershootInterpolator());
							scaleAni.setDuration(500);

							// Moves the icon from the middle of the card to its own slot. For a
							// 390 by 170 card and a 100 by 155 icon, it starts 145 right and 8
							// down (195 - 50 and 85 - 77 by integer division) and ends at 0, 0.
							TranslateAnimation translateAni = new TranslateAnimation(TranslateAnimation.ABSOLUTE,mainView.getWidth()/2 - iconView.getWidth()/2,TranslateAnimation.ABSOLUTE,0,
										TranslateAnimation.ABSOLUTE,mainView.getHeight()/2 - iconView.getHeight()/2,TranslateAnimation.ABSOLUTE,0);
							translateAni.setFillAfter(false);
							translateAni.setInterpolator(new AccelerateDecelerateInterpolator());
							// Starts once the 500 ms scale has finished, so the whole set runs for
							// 1000 ms.
							translateAni.setStartOffset(500);
							translateAni.setDuration(500);

							aniSet.addAnimation(scaleAni);
							aniSet.addAnimation(translateAni);

							//First page: start the animation after a short delay
							if(viewPager.getCurrentItem() == 0) {
								iconView.setAlpha(0);

								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										iconView.setAlpha(1);
										iconView.startAnimation(aniSet);
									}
								}, 300);
							}
							else {
								iconView.startAnimation(aniSet);
							}

							// Attached after startAnimation is called; this still works because
							// the animation first runs on a later frame of this same thread.
							aniSet.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// Alpha is set back to 1 first, because the fade is multiplied
									// with the view's own alpha and would otherwise leave the
									// views invisible.
									mainView.setAlpha(1);
									titleView.setAlpha(1);
									messageView.setAlpha(1);
									lineView.setAlpha(1);

									AlphaAnimation alphaAni = new AlphaAnimation(0,1);
									alphaAni.setDuration(300);

									// One AlphaAnimation object is shared by the three views, so
									// they fade in together over 300 ms.
									titleView.startAnimation(alphaAni);
									messageView.startAnimation(alphaAni);
									lineView.startAnimation(alphaAni);
								}
							});

						}
					}
				}
			}
		};
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// consume the back key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
	}
}
