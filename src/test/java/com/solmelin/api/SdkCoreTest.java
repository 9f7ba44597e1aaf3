/*
 * Checks two SDK entry points under Robolectric. BlankLoginActivity must finish during create and
 * hand its extras back as an activity result. AppGuard.Callback must post an "appguard" event to
 * the game server's /event/log. The AppGuard check needs IloveApi initialised first against a
 * fresh StandInServer, and that server is always stopped in finally.
 */
package com.solmelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solmelin.TestSupport;
import com.solmelin.flyff.SplashActivity;
import com.solmelin.flyff.api.common.IloveApi;
import com.solmelin.standin.GameApiStandIn;
import com.solmelin.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * Points the intent at BlankLoginActivity and only creates it, without start or resume. It
     * requires the activity to be finishing already, so the result must be set in onCreate. The
     * shadow is returned so callers can read the result code and intent.
     */
    private static ShadowActivity blankLogin(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), BlankLoginActivity.class);
        BlankLoginActivity activity = Robolectric.buildActivity(BlankLoginActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void blankLoginFinishesWithMinus99AndTheMessageAndCode() {
        ShadowActivity given = blankLogin(new Intent().putExtra("message", "server down").putExtra("code", -1004));
        assertEquals(-99, given.getResultCode());
        assertEquals("server down", given.getResultIntent().getStringExtra("message"));
        assertEquals(-1004, given.getResultIntent().getIntExtra("code", 0));

        // With no extras the activity still finishes, and the code extra then reads -990 rather
        // than the getIntExtra default of 0.
        assertEquals(-990, blankLogin(new Intent()).getResultIntent().getIntExtra("code", 0));
    }

    @Test
    public void appGuardCallbackSendsAnAppguardEvent() throws Exception {
        StandInServer server = TestSupport.fresh();
        try {
            // The callback reports through the IloveApi singleton, so the singleton is created
            // here, with a SplashActivity, before the callback runs.
            IloveApi.getInstance(TestSupport.TOKEN, "kr", false, Robolectric.buildActivity(SplashActivity.class).get(),
                    RuntimeEnvironment.getApplication(), null);
            AppGuard.Callback("speed hack found");
            // The event is sent asynchronously, so the test polls until /event/log holds a
            // request. Its params are read through GameApiStandIn.decoded before they are
            // compared.
            TestSupport.waitFor(() -> !server.game.requests("/event/log").isEmpty());
            StandInServer.Request event = server.game.requests("/event/log").get(0);
            assertEquals("appguard", GameApiStandIn.decoded(event.param("action")));
            assertEquals("speed hack found", GameApiStandIn.decoded(event.param("body")));
        } finally {
            server.stop();
        }
    }
}
