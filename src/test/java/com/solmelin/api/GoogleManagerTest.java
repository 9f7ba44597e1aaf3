/*
 * Checks how GoogleManager reports a Google sign-in and how the SDK passes Play Games calls
 * through. Each test clears the SDK's statics and starts the servers with TestSupport.fresh, then
 * stops them in a finally. Before building the manager, a test sets a GoogleApiClient flag
 * (nextSignInRequired or nextNetworkError) so the manager's first connection attempt fails that
 * way. Listener answers go into a list of strings; TestSupport.waitFor runs the main looper until
 * the list fills, and the test compares the first entry with the expected code and resource text.
 */
package com.solmelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.solmelin.TestSupport;
import com.solmelin.flyff.api.common.IloveApi;
import com.solmelin.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleManagerTest {

    /** A login listener that writes what it hears ("success", or the error's code and text) into heard. */
    private static GoogleManager.GoogleLoginResultListener recordingInto(List<String> heard) {
        return new GoogleManager.GoogleLoginResultListener() {
            @Override
            public void onSuccess(GoogleLoginResultMessage message) {
                heard.add("success");
            }

            @Override
            public void onError(GoogleLoginResultMessage message) {
                // An error becomes its code and message joined by a space, e.g. "-5 " plus the
                // cancel text, the same form the assertions build.
                heard.add(message.getCode() + " " + message.getMessage());
            }
        };
    }

    /** Signs in when Play services ask for the account chooser, which ends with the given result. */
    private static String signInThroughChooser(Activity activity, int chooserResult) throws Exception {
        final List<String> heard = new ArrayList<String>();
        // Set before the manager exists so that its first connect asks for a sign-in, which the
        // initialize listener hears as a failure.
        GoogleApiClient.nextSignInRequired = true;
        GoogleManager manager = new GoogleManager(activity, true);
        // as on the linking screen: the user presses the button once the first connection attempt is over
        manager.setInitializeListener(new GoogleManager.GoogleInitializeListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnectionFailed() {
                heard.add("connection failed");
            }
        });
        // Waiting for that failure and then clearing it means heard.get(0) below is the login's
        // answer, not the connection failure.
        TestSupport.waitFor(() -> !heard.isEmpty());
        heard.clear();
        manager.login(activity, recordingInto(heard));
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.intent.getComponent().getClassName());
        // Feeds the chooser's result back under its own request code, with no data intent, as the
        // activity's onActivityResult would.
        manager.onActivityResult(chooser.requestCode, chooserResult, null);
        TestSupport.waitFor(() -> !heard.isEmpty());
        return heard.get(0);
    }

    @Test
    public void aSignInTheAccountChooserDoesNotCompleteTellsWhy() throws Exception {
        StandInServer server = TestSupport.fresh();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            IloveApi.getInstance(TestSupport.TOKEN, "kr", false, activity, RuntimeEnvironment.getApplication(), null);
            // A cancelled chooser gives code -5 with the cancel text.
            assertEquals("-5 " + activity.getString(com.solmelin.ilovegamesdk.R.string.ilove_msg_login_cancel),
                    signInThroughChooser(activity, Activity.RESULT_CANCELED));
            // A SERVICE_MISSING result gives code -2 with the missing-service text, followed by ",
            // state:2".
            assertEquals("-2 " + activity.getString(com.solmelin.ilovegamesdk.R.string.ilove_msg_google_service_missing) + ", state:2",
                    signInThroughChooser(activity, ConnectionResult.SERVICE_MISSING));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLoginAfterANetworkErrorFailsAndTheClientConnectsAgainWithTheAccount() throws Exception {
        StandInServer server = TestSupport.fresh();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            IloveApi.getInstance(TestSupport.TOKEN, "kr", false, activity, RuntimeEnvironment.getApplication(), null);
            final List<String> heard = new ArrayList<String>();
            GoogleApiClient.nextNetworkError = true;
            GoogleManager manager = new GoogleManager(activity, true);
            // Waits until the first connect has consumed the flag and the manager is still not
            // opened, so login starts from that failed state.
            TestSupport.waitFor(() -> !manager.isOpened() && !GoogleApiClient.nextNetworkError);
            manager.login(activity, recordingInto(heard));
            TestSupport.waitFor(() -> !heard.isEmpty());
            // The login after the network error answers -1 with the try-again text. With no
            // further step, the manager then opens, and getEmail gives the device's account.
            assertEquals("-1 " + activity.getString(com.solmelin.ilovegamesdk.R.string.ilove_msg_try_again), heard.get(0));
            TestSupport.waitFor(manager::isOpened);
            assertEquals(GoogleApiClient.standInDeviceAccount(activity), manager.getEmail());
        } finally {
            server.stop();
        }
    }

    @Test
    public void achievementsAreUnlockedAndShownThroughPlayGames() throws Exception {
        StandInServer server = TestSupport.fresh();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Ilovegame api = TestSupport.startSdk(activity);
            // The unlocked set is static and outlives a test, so it is cleared first; the single
            // entry checked below then comes from this test.
            Games.Achievements.unlocked.clear();
            api.achievementUnlock(activity, "CgkIfirstboss");
            TestSupport.waitFor(() -> !Games.Achievements.unlocked.isEmpty());
            assertTrue(Games.Achievements.unlocked.iterator().next().endsWith("/CgkIfirstboss"));

            // showAchievement starts the achievements screen for a result. onActivityResult
            // returning true for its request code shows that the SDK took the answer.
            api.showAchievement(activity);
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
            // the screen's answer goes back to Play games through the SDK
            assertTrue(api.onActivityResult(screen.requestCode, Activity.RESULT_OK, null));
        } finally {
            server.stop();
        }
    }
}
