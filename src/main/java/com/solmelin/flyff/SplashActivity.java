/*
 * Runs at startup: it asks the SDK to check storage read and write permissions, then builds an
 * iloveapi instance from the token and language manifest meta-data. After that it opens
 * UnityPlayerNativeActivity and finishes itself. Back presses are ignored while it is showing.
 */
package com.solmelin.flyff;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solmelin.api.Ilovegame;
import com.solmelin.flyff.api.common.IloveApi;

public class SplashActivity extends Activity {
    public Ilovegame iloveapi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        Ilovegame.setNeedToPermission(permission);
        Ilovegame.checkPermission(SplashActivity.this, new Ilovegame.onPermissionCheckListener() {
            @Override
            public void onResult() {
                try {
                    ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    String token = info.metaData.getString("ILOVEGAME_TOKEN");
                    String language = info.metaData.getString("ILOVEGAME_LANGUAGE");

                    iloveapi = IloveApi.getInstance(token, language, false, SplashActivity.this, getApplicationContext(), null);
                    iloveapi.setSplashWithDeveloper(false);
                    // Reached only when the package lookup succeeds; on NameNotFoundException a
                    // stack trace is printed and the app stays on this splash screen.
                    moveToLoginActivity();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Empty method for ignoring back
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of the target in
     * the task. finish then removes this splash so that Back from the game does not return here.
     */
    private void moveToLoginActivity() {
        Intent intent = new Intent(this, UnityPlayerNativeActivity.class).
                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // iloveapi is null until the permission callback has built it, so results that arrive
        // earlier are ignored.
        if (iloveapi != null) {
            iloveapi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the bar setting is applied again after the app returns from the
        // background.
        Ilovegame.setHideyBar(this);
    }

}
