/*
 * Finishes as soon as it is created, copying the "message" and "code" extras of the intent that
 * launched it into a new intent and passing that to finishWithData with -99; a missing code
 * becomes -990.
 */
package com.solmelin.api;

import android.content.Intent;
import android.os.Bundle;

public class BlankLoginActivity extends ILoveBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(false, true, savedInstanceState);
		
		Ilovegame.logDebug( "onCreate" );
		
		Intent intent = new Intent();
		
		intent.putExtra("message", getIntent().getStringExtra("message"));
		intent.putExtra("code", getIntent().getIntExtra("code", -990));
		
		finishWithData(activity, -99, intent);
	}
	
	@Override
	protected void doClose() { 
		
	}
}
