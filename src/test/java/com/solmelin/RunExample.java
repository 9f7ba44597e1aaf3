package com.solmelin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.solmelin.api.Settings;
import com.solmelin.flyff.SplashActivity;
import com.solmelin.flyff.UnityPlayerNativeActivity;
import com.solmelin.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The run example: it does the Unity engine's part and no more. It starts the stand-in servers,
 * launches SplashActivity as the launcher would, grants what the device's user would grant, and
 * prints what the SDK did. Run it with the README's run command.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        StandInServer server = TestSupport.fresh();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class, next).setup().get();
            TestSupport.waitFor(Settings::is_sdkinit);
            System.out.println("SDK initialised from the stand-in: event page " + Settings.get_eventsite() + ", sender id " + Settings.get_sender_id());
            System.out.println(game.getClass().getSimpleName() + " is up (splash finished: " + splash.isFinishing() + ")");
        } finally {
            server.stop();
        }
    }
}
