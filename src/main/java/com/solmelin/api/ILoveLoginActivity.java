/*
 * Runs the guest login screen: after the precondition check it either registers a newly generated
 * account, logs in with the stored one, or first shows an agreement panel built in code whose
 * Agree button leads to registration. Registration stores the generated id and password under
 * ILOVELOGIN, then finalLogin calls iloveapi.Login, retrying once. On success showLinking either
 * opens the linking screen with request code 34633 or finishes with result 1. Every failure path
 * removes the cover view and finishes with result -99 plus "message" and "code" extras. isFirst is
 * captured before the base setup and later decides, for the tw language only, whether linking is
 * shown.
 */
package com.solmelin.api;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelin.ilovegamesdk.R;
import com.solmelin.listener.LoginResponseListener;

import org.json.JSONObject;

public class ILoveLoginActivity extends ILoveBaseActivity implements OnClickListener {

	/**
	 * Preference file name and keys; KEY_ID and KEY_PW are written only after a registration
	 * answered with status 1000, and resgisterWithLogin reads them back to choose between logging
	 * in and registering anew.
	 */
	static final String ILOVELOGIN = "ilovesimplelogin";
	static final String KEY_ID = "ilovesimpleid";
	static final String KEY_PW = "ilovesimplepw";
	/**
	 * Written only when alarm consent is checked, not disabled by config, and READ_PHONE_STATE is
	 * granted.
	 */
	static final String KEY_PHONE = "ilovephone";
	static final String KEY_LINK = "ilovelinkingkey";
	
	/**
	 * Passed to runtimeCheckPermission and matched again in onRequestPermissionsResult.
	 */
	static final int REQUESTCODE_PERMISSION = 34034;
	
	/**
	 * Created in makeAgreeView and null before it runs; their listeners reference each other,
	 * which is only reached after all four exist.
	 */
	private CheckBox ckalarm = null;
	private CheckBox ckPrivacy = null;
	private CheckBox ckRule = null;
	private CheckBox ckall = null;
	
	/**
	 * Kept as fields so customizeLocalization can hide alarmLayout after the panel is built.
	 */
	LinearLayout ruleLayout = null;
	LinearLayout privacyLayout = null;
	LinearLayout alarmLayout = null;

	/**
	 * Set from the disablealarm config in customizeLocalization; when true the Agree button skips
	 * the phone permission request even if the alarm box is checked.
	 */
	private boolean disableAlarm = false;
	private boolean isFirst = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Read before the base setup runs, so it records whether a valid login existed when the
		// screen opened.
		isFirst = (iloveapi.IsValidLogin() == false);
		// The second argument is true exactly when doLogin will not show the agreement panel,
		// because that panel appears only when both conditions are false.
		super.onCreate(false, ILoveCommonUtil.getBoolByRes(this, R.bool.ilove_config_disableagree)||iloveapi.IsValidLogin(), savedInstanceState);
		
        Ilovegame.logDebug("onCreate");
        // Makes this screen the activity iloveapi works with for the rest of the flow.
        iloveapi.setActivity(this);
        // Only onSuccess continues the flow; both failures finish with result -99 and code -999
        // and differ only in the message.
        checkPrecondition(new ILoveBaseActivity.InitCheckListener() {
            @Override
            public void onSuccess() {
                doLogin();
            }

            @Override
            public void onNetworkFail() {
                Intent result = new Intent();
                result.putExtra("message", ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_check_network_status));
                result.putExtra("code", -999);
                finishWithData(activity, -99, result);
            }

            @Override
            public void onInitFail() {
                Intent result = new Intent();
                result.putExtra("message", ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_init_failed_sdk));
                result.putExtra("code", -999);
                finishWithData(activity, -99, result);
            }
        });
    }
	
	/**
	 * The disableagree config is checked first, so it wins even when a valid login exists;
	 * resgisterWithLogin then still uses stored credentials when both are present.
	 */
	private void doLogin() {
        // 약관 동의를 해제한 경우.
        if (ILoveCommonUtil.getBoolByRes(activity, R.bool.ilove_config_disableagree)) {
            resgisterWithLogin();
        } else if(iloveapi.IsValidLogin() == true) {
    		finalLogin();
    	} else {
    		// customizeLocalization has to follow makeAgreeView because it reads alarmLayout,
    		// which makeAgreeView assigns.
    		contentLayout.addView(makeAgreeView());
    		customizeLocalization();
    	}
	}
	
	/**
	 * Handles the guest registration reply; only status 1000 counts as success, and any other
	 * status passed to onSuccess calls resgisterWithLogin again, which generates fresh credentials
	 * and registers again for as long as the status stays different.
	 */
	private ILoveResponseHandler registerlistener = new ILoveResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, JSONObject result) {
			// The cover shown before Register is removed first on both paths, before any retry or
			// login shows it again.
			iloveapi.getCoverView().remove();
			
			if(1000 != statusCode){
				resgisterWithLogin();
			}else{
				// Stored before finalLogin so the next launch takes the stored-credential branch
				// in resgisterWithLogin.
				ILoveShared.putObject(activity, ILOVELOGIN, KEY_ID, iloveapi.get_simpleId());
				ILoveShared.putObject(activity, ILOVELOGIN, KEY_PW, iloveapi.get_simplePassword());
				finalLogin();
			}
			
		}
		
		@Override
		public void onFailure(int statusCode, JSONObject result) {
			iloveapi.getCoverView().remove();
			
			// The activity stays open; only a toast with the "error" message is shown, so with the
			// panel visible the user can press Agree again.
			Toast.makeText(activity, iloveapi.getMessage(result, "error"), Toast.LENGTH_LONG).show();
			
		}
	};
	
	/**
	 * Builds the consent panel in code with sizes in dp converted by getConvertDensity; in
	 * landscape the panel is 350 wide and the buttons take 145 + 10 spacer + 185 = 340, in
	 * portrait 300 wide with 120 + 10 + 160 = 290.
	 */
	private View makeAgreeView(){
	       
        Ilovegame.logDebug("makeAgreeView");
        int mainLayoutWidth;
        int agreeBtnWidth, opposeBtnWidth;
        
        switch (ILoveCommonUtil.getScreenOrientation(activity)) {
            case Configuration.ORIENTATION_LANDSCAPE:
    	        mainLayoutWidth = 350;
    	        agreeBtnWidth = 185;
    	        opposeBtnWidth = 145;
                break;
            default:
        	    mainLayoutWidth = 300;
        	    agreeBtnWidth = 160;
        	    opposeBtnWidth = 120;
                break;
        }
        
        RelativeLayout.LayoutParams mainLp = new RelativeLayout.LayoutParams(getConvertDensity(mainLayoutWidth),LayoutParams.WRAP_CONTENT);
		mainLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout mainlayout = new RelativeLayout(getApplicationContext());
		mainlayout.setLayoutParams(mainLp);  

		
		LinearLayout innerlayout = new LinearLayout(getApplicationContext());
		innerlayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams innerLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		innerlayout.setLayoutParams(innerLp);
		
		
		//상단 선택 문구 
		LinearLayout.LayoutParams titlelp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView tvTitle = new TextView(this);		
		tvTitle.setText(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login_need_agree));
		tvTitle.setLayoutParams(titlelp);	
		tvTitle.setTextSize(16);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(0, getConvertDensity(10), 0, getConvertDensity(10));
		tvTitle.setTextColor(Color.WHITE);
		
		innerlayout.addView(tvTitle);
		
		//전체 동의		
		LinearLayout allLayout = new LinearLayout(this);
		LinearLayout.LayoutParams allLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		// The 60dp right margin narrows the centered row, so the all-accept box sits about 30dp
		// left of the panel's center.
		allLp.setMargins(0, 0, getConvertDensity(60), getConvertDensity(10));
		allLayout.setLayoutParams(allLp);
		allLayout.setGravity(Gravity.CENTER);
		
		ckall = new CheckBox(this);
		allLayout.addView(ckall);
		// An OnClickListener rather than a change listener, so only user taps fan out to the three
		// boxes; the items' listeners calling ckall.setChecked do not re-enter here, which avoids
		// a loop.
		ckall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ckall.isChecked()) {
					// Each setChecked fires that box's change listener, which recomputes ckall:
					// after ckRule and ckPrivacy ckall is set false since ckalarm is still
					// unchecked, and only ckalarm's turn sets it back to true.
					ckRule.setChecked(true);
					ckPrivacy.setChecked(true);
					ckalarm.setChecked(true);
				} else {
					ckRule.setChecked(false);
					ckPrivacy.setChecked(false);
					ckalarm.setChecked(false);
				}
			}
		});
		
		TextView tvall = new TextView(this);
		LinearLayout.LayoutParams alllp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		alllp.setMargins(getConvertDensity(5), 0, 0, 0);
		
		tvall.setText(ILoveCommonUtil.getStringByRes(activity,
				R.string.ilove_msg_all_accept));
		tvall.setTextColor(Color.WHITE);
		tvall.setLayoutParams(alllp);		

		allLayout.addView(tvall);		
		innerlayout.addView(allLayout);
		
		
		//이용약관
		ruleLayout = new LinearLayout(this);
		LinearLayout.LayoutParams ruleLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		// The tw language adds a 50dp left inset to each item row; other languages keep only the
		// 5dp bottom gap.
		if(ILoveCommonUtil.getMetaData(activity, "ILOVEGAME_LANGUAGE").equals("tw")){
			ruleLayout.setPadding(getConvertDensity(50), 0, 0, getConvertDensity(5));
		}else{
			ruleLayout.setPadding(0, 0, 0, getConvertDensity(5));
		}		
		ruleLayout.setLayoutParams(ruleLp);
		
		ckRule = new CheckBox(this);
		ruleLayout.addView(ckRule);
		// Keeps ckall in sync: it is checked only when all three items are checked, and unchecking
		// any item clears it.
		ckRule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
				
			    @Override  
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
			        if(isChecked && ckPrivacy.isChecked() && ckalarm.isChecked()){  
			        	ckall.setChecked(true);
			        } else {  
			        	ckall.setChecked(false);
			        }  
			    }  
			  
			});  
		
		TextView tvRule = new TextView(this);
		LinearLayout.LayoutParams rulelp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
		rulelp.setMargins(getConvertDensity(5), 0, 0, 0);
		tvRule.setText(ILoveCommonUtil.getStringByRes(activity,
				R.string.ilove_msg_login_agreement));
		tvRule.setLayoutParams(rulelp);
		// Tapping the label opens the terms instead of toggling the box.
		tvRule.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iloveapi.openRule();
			}
		});
		ruleLayout.addView(tvRule);		
		innerlayout.addView(ruleLayout);
		
		//개인 정보 보호약관
		privacyLayout = new LinearLayout(this);
		LinearLayout.LayoutParams privacyLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		if(ILoveCommonUtil.getMetaData(activity, "ILOVEGAME_LANGUAGE").equals("tw")){
			privacyLayout.setPadding(getConvertDensity(50), 0, 0, getConvertDensity(5));
		}else{
			privacyLayout.setPadding(0, 0, 0, getConvertDensity(5));
		}		
		privacyLayout.setLayoutParams(privacyLp);
		
		ckPrivacy = new CheckBox(this);
		privacyLayout.addView(ckPrivacy);
		ckPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){  
				
			    @Override  
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
			        if(isChecked && ckRule.isChecked() && ckalarm.isChecked()){  
			        	ckall.setChecked(true);
			        }else{
			        	ckall.setChecked(false);
			        }  
			    }  
			  
			});  
		
		TextView tvPrivacy = new TextView(this);
		LinearLayout.LayoutParams privacylp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
		privacylp.setMargins(getConvertDensity(5), 0, 0, 0);
		tvPrivacy.setText(ILoveCommonUtil.getStringByRes(activity,
				R.string.ilove_msg_login_privacy));
		tvPrivacy.setLayoutParams(privacylp);
		tvPrivacy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iloveapi.openPrivacy();
			}
		});
		privacyLayout.addView(tvPrivacy);		
		
		innerlayout.addView(privacyLayout);
		
		//알림 받기
		alarmLayout = new LinearLayout(this);
		LinearLayout.LayoutParams alarmLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
		// The alarm row has no bottom gap in either case; tw only adds the left inset.
		if(ILoveCommonUtil.getMetaData(activity, "ILOVEGAME_LANGUAGE").equals("tw")){
			alarmLayout.setPadding(getConvertDensity(50), 0, 0, 0);
		}	
		
		alarmLayout.setLayoutParams(alarmLp);
		
		ckalarm = new CheckBox(this);
		alarmLayout.addView(ckalarm);
		ckalarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
			    @Override  
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
			        if(isChecked && ckRule.isChecked() && ckPrivacy.isChecked()){  
			        	ckall.setChecked(true);  
			        } else{
			        	ckall.setChecked(false);  
			        }   
			    }  
			});  
		
		TextView tvalarm = new TextView(this);
		LinearLayout.LayoutParams alarmlp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		alarmlp.setMargins(getConvertDensity(5), 0, 0, 0);
		tvalarm.setText(ILoveCommonUtil.getStringByRes(activity,
				R.string.ilove_msg_login_noti));
		tvalarm.setLayoutParams(alarmlp);
		tvalarm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iloveapi.openPush();
			}
		});
		alarmLayout.addView(tvalarm);		
		innerlayout.addView(alarmLayout);
		
		
		View line = new View(getApplicationContext());
		LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getConvertDensity(1));	
		linelp.setMargins(0, getConvertDensity(15), 0, getConvertDensity(15));
		line.setLayoutParams(linelp);		
		line.setBackgroundColor(Color.WHITE);
		innerlayout.addView(line);
		
		
		LinearLayout buttonLayout = new LinearLayout(this);
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
		buttonLp.setMargins(getConvertDensity(0), getConvertDensity(0), getConvertDensity(0), getConvertDensity(0));
		buttonLayout.setLayoutParams(buttonLp);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		//확인 버튼 
		Button agreeBtn = new Button(this);
		agreeBtn.setText(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login_btn_agree));
		agreeBtn.setLayoutParams(new LinearLayout.LayoutParams(getConvertDensity(agreeBtnWidth),LayoutParams.WRAP_CONTENT));
		agreeBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// Only terms and privacy are required; the alarm box is optional and only decides
				// whether the phone permission is requested first.
				if(ckPrivacy.isChecked() && ckRule.isChecked()){
					if (!disableAlarm && ckalarm.isChecked()) {
                        Ilovegame.runtimeCheckPermission(activity, Manifest.permission.READ_PHONE_STATE, REQUESTCODE_PERMISSION, new Ilovegame.onRuntimePermissionCheckListener() {
                            @Override
                            public void refusePermission() {
                                // On refusal only the alarm box is cleared and nothing is
                                // registered, so the user must press Agree again, which then
                                // registers without asking.
                                ckalarm.setChecked(false);
                            }

                            @Override
                            public void hasPermission() {
                                // The line number is saved before registering, so it is stored
                                // whether or not registration later succeeds.
                                ILoveShared.putObject(activity, ILOVELOGIN, KEY_PHONE, iloveapi.getLineNumber());
                                resgisterWithLogin();
                            }
                        });
                    }
                    else {
                        resgisterWithLogin();
                    }
				}else{
					// Shown when either required box is unchecked; dismissing it leaves the panel
					// as it was.
					AlertDialog.Builder alert = new AlertDialog.Builder(ILoveLoginActivity.this);
					alert.setPositiveButton(
							ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_common_confirm),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.setMessage(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login_need_all_accept));
					alert.show();
				}
			}
		});
		GradientDrawable gd=new GradientDrawable();
	    gd.setColor(0xFFF76215);
	    gd.setCornerRadius(10);
	    setCustomBackground(agreeBtn, gd);
	    agreeBtn.setTextColor(Color.WHITE);		
	    
	    //거부 버튼 
		Button opposeBtn = new Button(this);
		opposeBtn.setText(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login_btn_deny));
		opposeBtn.setLayoutParams(new LinearLayout.LayoutParams(getConvertDensity(opposeBtnWidth),LayoutParams.WRAP_CONTENT));
		opposeBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Closes the screen without result data, unlike the failure paths that use
				// finishWithData.
				finish();
			}
		});
		GradientDrawable gd2=new GradientDrawable();
	    gd2.setColor(Color.TRANSPARENT);
	    gd2.setCornerRadius(10);
	    gd2.setStroke(2, Color.WHITE);
	    setCustomBackground(opposeBtn, gd2);
	    opposeBtn.setTextColor(Color.WHITE);
	    
	    // Order left to right: deny, a 10dp spacer, agree.
	    buttonLayout.addView(opposeBtn);
		View view = new View(getApplicationContext());
		buttonLayout.addView(view, getConvertDensity(10), LayoutParams.MATCH_PARENT);
		buttonLayout.addView(agreeBtn);
		
		innerlayout.addView(buttonLayout);
		
		// Wrapped in a ScrollView so the panel can still be scrolled when it is taller than the
		// screen.
		ScrollView sv = new ScrollView(getApplicationContext());
		sv.addView(innerlayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		mainlayout.addView(sv);
		
		return mainlayout;
	}
	
	/**
	 * Only called after makeAgreeView; on the paths that skip the panel disableAlarm stays false,
	 * which does not matter because there is no Agree button to read it.
	 */
	private void customizeLocalization() {
        disableAlarm = ILoveCommonUtil.getBoolByRes(activity, R.bool.ilove_config_disablealarm);
        Ilovegame.logDebug("disable alarm = " + disableAlarm);
        if (disableAlarm) alarmLayout.setVisibility(View.GONE);
	}

	/**
	 * Required by the implemented interface; it does nothing because every control gets its own
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	private void resgisterWithLogin(){
		Ilovegame.logDebug("registerWithLogin");
		// 네트워크 상태 체크
        if (!Ilovegame.IsConnect()) {
            Toast.makeText(activity, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_check_network_status), Toast.LENGTH_LONG).show();
            return;
        }
		
		String id = ILoveShared.getString(activity, ILOVELOGIN, KEY_ID);
		String pw = ILoveShared.getString(activity, ILOVELOGIN, KEY_PW);
		
		
		// Both stored values must be non-empty; if either is missing, both are regenerated and a
		// new guest account is registered.
		if( !TextUtils.isEmpty(id) && !TextUtils.isEmpty(pw)){
			iloveapi.IsValidLogin();
			finalLogin();
    	} else { // 로그인 정보가 없는 경우 게스트 신규 가입 시도.
			  	
            // 자동 생성된 아이디와 비밀번호 설정.
        	iloveapi.set_simpleId(Base62.generate(14));
        	iloveapi.set_simplePassword(Base62.generate(8));
        	
        	// The cover stays up until registerlistener removes it in either callback.
        	iloveapi.getCoverView().show();
        	iloveapi.Register(registerlistener);			
		}
	}
	
	private void finalLogin(){
		Ilovegame.logDebug("finalLogin");
		// The cover shown here is removed by showLinking on success or by each failure branch.
		iloveapi.getCoverView().show();
		iloveapi.Login(new LoginResponseListener() {
			
			@Override
			public void onUnregistered(JSONObject jsonData) {
				showUnregistered(jsonData);
			}
			
			@Override
			public void onSuccess() {
				showLinking();
			}
			
			@Override
			public void onRetry() {
				// The retry is a single nested attempt; a second onRetry stops and finishes with
				// the try-again message and code -999.
				iloveapi.Login(new LoginResponseListener() {
					
					@Override
					public void onUnregistered(JSONObject jsonData) {
						showUnregistered(jsonData);
					}
					
					@Override
					public void onSuccess() {
						showLinking();
					}
					
					@Override
					public void onRetry() {
						
						iloveapi.getCoverView().remove();
						
						Intent result = new Intent();
						result.putExtra("message", ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_try_again));
						result.putExtra("code", -999);
						finishWithData(activity, -99, result);
					}
					
					@Override
					public void onFail(int nResultCode, JSONObject responseData) {
						iloveapi.getCoverView().remove();
						
						Intent result = new Intent();
						// The message is taken from the "error" field of the response, and the
						// server's result code is passed through as "code".
						result.putExtra("message", getMessage(responseData, "error"));
						result.putExtra("code", nResultCode);
				        finishWithData(activity, -99, result);
					}
				});
			}
			
			@Override
			public void onFail(int nResultCode, JSONObject responseData) {
				iloveapi.getCoverView().remove();
				
				Intent result = new Intent();
				result.putExtra("message", getMessage(responseData, "error"));
				result.putExtra("code", nResultCode);
		        finishWithData(activity, -99, result);
			}
		});
	}
	
	/**
	 * The SDK's unregistered popup, as KakaoLoginActivity shows it; the cover stays up while it is
	 * open and each of its buttons ends this screen.
	 */
	private void showUnregistered(JSONObject jsonData){
		iloveapi.showUnregisteredPopup(activity, jsonData, new Ilovegame.onUnregisteredListener() {
			
			@Override
			public void onUnregisteredPopupClose() {
				iloveapi.getCoverView().remove();
				finishWithData(activity, -99, null);
			}
			
			@Override
			public void onUnregisteredNewUser(int statusCode, JSONObject result) {
				onUnregisteredCancel(statusCode, result);
			}
			
			@Override
			public void onUnregisteredCancel(int statusCode, JSONObject result) {
				iloveapi.getCoverView().remove();
				// Status 1000 finishes without a result, so the caller opens the login again.
				if (statusCode == 1000) {
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("message", getMessage(result, "error"));
					intent.putExtra("code", -999);
					finishWithData(activity, -99, intent);
				}
			}
		});
	}
	
	private void showLinking()
	{
		// Removes the cover left by finalLogin before either showing linking or finishing.
		iloveapi.getCoverView().remove();
		
		// Under tw, a returning user (isFirst false) finishes at once with result 1 and no data;
		// other languages always open the linking screen.
		if(ILoveCommonUtil.getMetaData(activity, "ILOVEGAME_LANGUAGE").equals("tw")){
			//대만 언어 일때는 로그인 팝업은 최초에 한번만 노출된다.
			if(isFirst){
				iloveapi.showLinkingEx(activity, 34633);
			}else{
		        finishWithData(activity, 1, null);
			}
		}else{
			iloveapi.showLinkingEx(activity, 34633);
		}


	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Ilovegame.logDebug("onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
		
		// 34633: 연동 화면 요청 코드
		if(34633 == requestCode){
		    // Makes this activity iloveapi's current one again now that the linking screen has
		    // returned.
		    iloveapi.setActivity(this);
		    switch (resultCode) {
                case ILoveLinkingActivity.ILOVELINKING_MOVE:
                    finish();
                    break;

                case ILoveLinkingActivity.ILOVELINKING_SUCCESSWITHFINISH:
                case ILoveLinkingActivity.ILOVELINKING_FAILWITHFINISH:
                    finishWithData(activity, 1, null);
                    break;
            }
        }
		else if(!iloveapi.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	public void onBackPressed() {
		Ilovegame.logDebug("onBackPressed");
		
		// Back is ignored while the cover is showing, so a request in flight cannot be abandoned;
		// otherwise iloveapi gets the first chance to consume it.
		if (!iloveapi.getCoverView().isShow()) {
			if (!iloveapi.onBackPressed( this, false))
				super.onBackPressed();
		}
	}

    @Override
    protected void onStart() {
        Ilovegame.logDebug("onStart");
        super.onStart();
        // Reapplied on every start so the bar setting also holds after returning from another
        // screen.
        Ilovegame.setHideyBar(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes are passed to Ilovegame with this activity.
        Ilovegame.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void doClose() {
        Ilovegame.logDebug("doClose");
        finish();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        // Only results for REQUESTCODE_PERMISSION are forwarded to Ilovegame; other request codes
        // are dropped without calling super.
        if (REQUESTCODE_PERMISSION == requestCode) {
            Ilovegame.runtimeRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
