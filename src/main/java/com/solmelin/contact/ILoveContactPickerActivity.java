/*
 * Shows a contact picker and returns the contacts the user selects to the calling activity.
 * onCreate first shows a translucent blank screen, then asks for the contacts permission and, only
 * after it is granted, the SMS permission; the real picker is built only inside the second grant
 * callback. Refusing either permission shows a long toast and finishes the activity. The list
 * adapter holds both the contacts and the current selection: a ContactsLoader task fills it, the
 * filter box narrows it, and the Done button returns the selection. Permission results for the two
 * request codes are handed to Ilovegame.runtimeRequestPermissionsResult.
 */
package com.solmelin.contact;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelin.api.ILoveCommonUtil;
import com.solmelin.api.Ilovegame;
import com.solmelin.ilovegamesdk.R;

@SuppressLint("NewApi")
public class ILoveContactPickerActivity extends Activity{

	ListView contactsChooser;
	EditText txtFilter;
	Button btnDone;
	ContactsListAdapter contactsListAdapter;
	Activity activity;
	ContactsLoader contactsLoader;
	TextView txtLoadInfo;
	
	/**
	 * The two request codes tell the permission prompts apart in onRequestPermissionsResult, so
	 * they must stay distinct.
	 */
	final int RC_PERMISSION_CONTACT = 2921;
	final int RC_PERMISSION_SMS = 2922;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 레이웃 전체 투명처리
		setContentView(makeBlankView());

		// Kept so the nested anonymous listeners can refer to this activity.
		activity = this;
		
		// Android 6.0 이상
		Ilovegame.runtimeCheckPermission(activity, Manifest.permission.READ_CONTACTS, RC_PERMISSION_CONTACT, new Ilovegame.onRuntimePermissionCheckListener() {
			
			@Override
			public void refusePermission() {
				Toast.makeText(activity, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_needmsg)+"\n"+ ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_msg_1), Toast.LENGTH_LONG).show();
				finish();
			}
			
			@Override
			public void hasPermission() {
				Ilovegame.runtimeCheckPermission(activity, Manifest.permission.SEND_SMS, RC_PERMISSION_SMS, new Ilovegame.onRuntimePermissionCheckListener() {
					
					@Override
					public void refusePermission() {
						Toast.makeText(activity, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_needmsg)+"\n"+ ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_msg_1), Toast.LENGTH_LONG).show();
						activity.finish();
					}
					
					@Override
					public void hasPermission() {
						// The theme and picker layout replace the blank view only here. Until both
						// grants arrive, the list, filter, button and adapter fields stay null.
						setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
						setContentView(R.layout.ilovecontacts_picker);

						contactsChooser = (ListView) findViewById(R.id.lst_contacts_chooser);
						
						btnDone = (Button) findViewById(R.id.btn_done);
						txtFilter = (EditText) findViewById(R.id.txt_filter);
						txtLoadInfo = (TextView)findViewById(R.id.txt_load_progress);
						

						// The adapter starts with an empty ContactsList and receives btnDone. It
						// must be attached before loadContacts, because the loader is built with
						// this adapter.
						contactsListAdapter = new ContactsListAdapter(activity, new ContactsList(), btnDone);
						contactsChooser.setAdapter(contactsListAdapter);
						
						loadContacts("");
						
						txtFilter.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// Each keystroke filters the adapter's current data in place; it
								// does not restart the loader.
								contactsListAdapter.filter(s.toString());
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								
							}
						});
						
						// Done starts disabled. The adapter holds the only shown reference to the
						// button, through which it can be enabled.
						btnDone.setEnabled(false);
						btnDone.setOnClickListener(new View.OnClickListener() {
							
						    @Override
						    public void onClick(View v) {
						    	
						    	// An empty selection returns RESULT_CANCELED with no intent, so
						    	// callers should check the result code before reading
						    	// "SelectedContacts".
						    	if(contactsListAdapter.selectedContactsList.contactArrayList.isEmpty())
						    		setResult(RESULT_CANCELED);
						    	else
						    	{
						    		Intent resultIntent = new Intent();
						    		resultIntent.putParcelableArrayListExtra("SelectedContacts", contactsListAdapter.selectedContactsList.contactArrayList);
						    		setResult(RESULT_OK,resultIntent);
						    	}
						    	activity.finish();
						    }
						});
						
						Toast.makeText(activity, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_contact_sms), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
	}
	
	private void loadContacts(String name) {
		// Cancels a loader that is still pending or running, so two tasks never feed the same
		// adapter. Any exception from cancel is ignored.
		if (contactsLoader != null && contactsLoader.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				contactsLoader.cancel(true);
			} catch (Exception ex) {

			}
		}
		try {
			// A null name becomes an empty string before it is passed to execute.
			if (null == name) {
				name = "";
			}
			contactsLoader = new ContactsLoader(this,contactsListAdapter);
			// The progress view is assigned before execute, so it is already set when the task
			// starts.
			contactsLoader.txtProgress = txtLoadInfo;
			
			contactsLoader.execute(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected View makeBlankView() {
        final LinearLayout.LayoutParams baseLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        
        final LinearLayout baselayout = new LinearLayout(this.getApplicationContext());
        baselayout.setLayoutParams(baseLayoutParam);
        baselayout.setBackgroundColor(0x88000000);
        
        return baselayout;
    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the contact and SMS request codes are forwarded; any other code is ignored.
		switch (requestCode) {
		case RC_PERMISSION_CONTACT:
        case RC_PERMISSION_SMS:
        	Ilovegame.runtimeRequestPermissionsResult(this, requestCode, permissions, grantResults);
        	break;
		}
    }
	

}
