package com.solmelin.flyff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmelin.api.Ilovegame;
import com.solmelin.flyff.api.common.IloveApi;
import com.solmelin.flyff.api.solmelin.PushPlayerInfoHandler;
import com.unity3d.player.UnityPlayer;

/**
 * The game's Unity activity: it shows the engine's player and joins the bridge (ApiClient), which
 * takes activity results and the back key before the activity does.
 */
public class UnityPlayerNativeActivity extends Activity {

    protected UnityPlayer mUnityPlayer;
    /** The last pause was let through (SolmelinProxy.onPauseByPass), so the next resume is too. */
    private boolean mPauseBypassed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        ApiClient.getInstance().init(this);
    }

    /**
     * A screen the SDK opens over the game asks for one pause that leaves the engine running; the
     * SDK's trackers hear every pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (SolmelinProxy.onPauseByPass) {
            SolmelinProxy.onPauseByPass = false;
            mPauseBypassed = true;
        } else {
            mUnityPlayer.pause();
        }
        Ilovegame sdk = IloveApi.getInstance();
        if (sdk != null) {
            sdk.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPauseBypassed) {
            mPauseBypassed = false;
        } else {
            mUnityPlayer.resume();
        }
        Ilovegame sdk = IloveApi.getInstance();
        if (sdk != null) {
            sdk.onResume(this);
        }
        new PushPlayerInfoHandler().PushPlayerInfoSend();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!ApiClient.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (!ApiClient.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
