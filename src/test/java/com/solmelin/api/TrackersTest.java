/*
 * Starts the SDK on a plain Activity against a fresh StandInServer and checks four things. First,
 * what Adjust, AppsFlyer, Cashslide and Facebook's AppEventsLogger record after init, a level, a
 * purchase and sendTracking. Second, the install referral path from ReferrerCatcher to /deep/link
 * and the app's shared preferences. Third, the trackers' server logs. Fourth, the Firebase
 * presence record under users/ilovegame/7 as the user logs in, changes server, disconnects, exits
 * and logs out. Static event lists are cleared and the referral poller shortened before the SDK
 * starts; tearDown restores the shipped poller timing and purchase screen.
 */
package com.solmelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.util.IabHelper;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.solmelin.TestSupport;
import com.solmelin.flyff.api.common.ReferrerCatcher;
import com.solmelin.standin.StandInServer;
import com.solmelin.trackers.DeeplinkReferralCatcher;

import kr.co.cashslide.Cashslide;
import kr.co.cashslide.ReferrerReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/** The trackers after init, the install referral upload and the presence record. */
@RunWith(RobolectricTestRunner.class)
public class TrackersTest {

    private StandInServer server;
    private Ilovegame api;
    private String pkg;
    /**
     * The purchase screen in place before any test; tearDown puts it back after the purchase test
     * replaces it.
     */
    private final IabHelper.PurchaseScreen shipped = IabHelper.purchaseScreen;

    /** The referral poller's period and budget (3 s, 60 s as it ships), shortened to keep the test short. */
    private static void pollEvery(int emit, int expire) throws Exception {
        // Both fields are static ints, so they are set with setInt(null, …) after making them
        // accessible.
        for (String name : new String[]{"EMIT_TIME", "EXPIRE_TIME"}) {
            Field field = DeeplinkReferralCatcher.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(null, name.equals("EMIT_TIME") ? emit : expire);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.fresh();
        AppsFlyerLib.events.clear();
        Cashslide.events.clear();
        AppEventsLogger.events.clear();
        // Shortened to a 20 ms period and 400 ms budget before startSdk, so the referral catcher
        // started with the SDK ends within a test's wait.
        pollEvery(20, 400);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The package name prefixes every AppEventsLogger event, as in "<pkg>: application_start".
        pkg = game.getPackageName();
        api = TestSupport.startSdk(game);
    }

    @After
    public void tearDown() throws Exception {
        pollEvery(3000, 60000);
        IabHelper.purchaseScreen = shipped;
        // the attribution init reports is answered before the server stops
        TestSupport.waitFor(() -> server.game.trackingLogs.containsKey("adjust"));
        server.stop();
    }

    @Test
    public void afterInitTheEnabledTrackersGetTheStartAndAdjustItsAppToken() throws Exception {
        // Init configures Adjust with its app token in the sandbox environment. Cashslide's launch
        // event carries the referrer that ReferrerReceiver last saw and arrives asynchronously, so
        // it is waited for.
        assertEquals("f1yffadj2024", Adjust.config.appToken);
        assertEquals("sandbox", Adjust.config.environment);
        assertTrue(Adjust.events.contains("a5t4rt"));
        assertEquals("FlyffAfDevKey7", AppsFlyerLib.devKey);
        assertTrue(AppsFlyerLib.events.contains("install"));
        TestSupport.waitFor(() -> Cashslide.events.contains("cs-flyff-launch: first launch " + ReferrerReceiver.lastReferrer));
        assertTrue(AppEventsLogger.events.contains(pkg + ": application_start"));
    }

    @Test
    public void sendTrackingReachesAdjustAsTheConvertedEvent() {
        // "Stage Clear" becomes the last Adjust event "stage_clear" (lower case, underscore) and
        // the Facebook event "Stage_Clear" (underscore only).
        api.sendTracking("Stage Clear");
        assertEquals("stage_clear", Adjust.events.get(Adjust.events.size() - 1));
        assertTrue(AppEventsLogger.events.contains(pkg + ": Stage_Clear"));
    }

    @Test
    public void aLevelAndAPurchaseReachTheTrackersWithTheirValues() throws Exception {
        // Slot 0 holds playerInfo's status and slot 1 ChargeV2's; 1000 is the success status both
        // waits expect.
        final int[] answers = {0, 0};
        JSONObject info = new JSONObject().put("playerid", "p1").put("name", "Rion").put("serverid", "1")
                .put("level", "5").put("exp", "10").put("vip", "0").put("gold", "100");
        api.playerInfo(info, new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                answers[0] = statusCode;
            }
        });
        TestSupport.waitFor(() -> answers[0] == 1000);
        // Level "5" reaches every tracker: as an Adjust event, as AppsFlyer af_level_achieved with
        // af_level=5, and as Facebook fb_mobile_level_achieved with 5.0.
        assertTrue(Adjust.events.contains("lv5up0"));
        assertTrue(AppsFlyerLib.events.contains("af_level_achieved {af_level=5}"));
        assertTrue(AppEventsLogger.events.contains(pkg + ": fb_mobile_level_achieved=5.0"));

        // A purchase screen that answers true for any SKU lets ChargeV2 complete without UI. The
        // order id is set first, and IAP0001 reaches the trackers as flyff.gem.100 at 1100 KRW.
        IabHelper.purchaseScreen = sku -> true;
        api.setOrderID("order-7001");
        api.ChargeV2("IAP0001", new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                answers[1] = statusCode;
            }
        });
        TestSupport.waitFor(() -> answers[1] == 1000);
        assertTrue(Adjust.events.contains("gem100=1100.0 KRW"));
        assertTrue(AppsFlyerLib.events.contains("af_purchase {af_content_id=flyff.gem.100, af_content_type=Category_1, af_currency=KRW, af_revenue=1100}"));
        assertTrue(AppEventsLogger.events.contains(pkg + ": fb_mobile_purchase=1100.0 KRW"));
    }

    @Test
    public void theStoredInstallReferralGoesToDeepLinkOnceAndIsDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast hands the referral to the SDK's catcher thread. Once that thread ends, the
        // referral has reached the server and the "InstallReferral" key is gone from the
        // IloveGameSDK preferences.
        new ReferrerCatcher().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=invite&k=3x9"));
        TestSupport.waitFor(() -> !Ilovegame.s_referralCatcher.isAlive());
        assertTrue(server.game.referrals.contains("utm_source=invite&k=3x9"));
        assertFalse(app.getSharedPreferences("IloveGameSDK", 0).contains("InstallReferral"));

        final int[] again = {0};
        // Sending the same referral again answers -1702 instead of success.
        api.deepLinkProc("utm_source=invite&k=3x9", new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                again[0] = statusCode;
            }
        });
        TestSupport.waitFor(() -> again[0] != 0);
        assertEquals(-1702, again[0]);
    }

    @Test
    public void withNoReferralStoredTheCatcherStopsAfterItsBudget() throws Exception {
        // With nothing stored, the catcher runs out its 400 ms budget and ends without calling
        // /deep/link.
        TestSupport.waitFor(() -> !Ilovegame.s_referralCatcher.isAlive());
        assertTrue(server.game.requests("/deep/link").isEmpty());
    }

    @Test
    public void adjustsAttributionGoesToTrackingLog() throws Exception {
        // Adjust's attribution is posted to the server's tracking log under "adjust", with its
        // tracker token and the network "Organic".
        TestSupport.waitFor(() -> server.game.trackingLogs.containsKey("adjust"));
        Map<String, String> log = server.game.trackingLogs.get("adjust").get(0);
        assertEquals(Adjust.attribution.trackerToken, log.get("trackertoken"));
        assertEquals("Organic", log.get("network"));
    }

    @Test
    public void thePresenceRecordShowsTheUserAndTheServerTillTheConnectionDropsOrTheGameEnds() throws Exception {
        // Login writes a record under users/ilovegame/7, a map from device key to record. The test
        // waits for _state=1, then expects one device whose _username and Firebase uid are the
        // logged-in user.
        String user = LoginTest.storeAccount(server, "guest-presence", "pw-presence");
        TestSupport.logIn(api);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        TestSupport.waitFor(() -> String.valueOf(database.stored("users/ilovegame/7")).contains("_state=1"));
        Map<?, ?> devices = (Map<?, ?>) database.stored("users/ilovegame/7");
        Map<?, ?> record = (Map<?, ?>) devices.values().iterator().next();
        assertEquals(1, devices.size());
        assertEquals(user, record.get("_username"));
        assertEquals(user, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(Adjust.events.contains("l0g1nc"));

        // playerInfo with serverid "2" updates the record's _serverid.
        api.playerInfo(new JSONObject().put("playerid", "p1").put("name", "Rion").put("serverid", "2").put("level", "3")
                .put("exp", "1").put("vip", "0").put("gold", "1"), new ILoveResponseHandler());
        TestSupport.waitFor(() -> String.valueOf(database.stored("users/ilovegame/7")).contains("_serverid=2"));

        // Going offline removes the record and going online writes it again, so the record follows
        // the connection.
        database.goOffline();
        TestSupport.waitFor(() -> database.stored("users/ilovegame/7") == null);
        database.goOnline();
        TestSupport.waitFor(() -> String.valueOf(database.stored("users/ilovegame/7")).contains("_username=" + user));

        // leaving the game clears the record; logging out also signs out of Firebase
        api.setExitHandler(new Ilovegame.onExitListener() {
            public void onExit() {
            }

            public void onDismiss() {
            }
        });
        // onBackPressed returns true and shows the exit popup; its positive button confirms the
        // exit, which clears the record.
        assertTrue(api.onBackPressed(Ilovegame.getParent()));
        TestSupport.popup().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> database.stored("users/ilovegame/7") == null);
        api.Logout(new ILoveResponseHandler());
        TestSupport.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
    }

    @Test
    public void afterALogoutAReconnectWritesNoRecordTillTheNextLogin() throws Exception {
        LoginTest.storeAccount(server, "guest-away", "pw-away");
        TestSupport.logIn(api);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        TestSupport.waitFor(() -> String.valueOf(database.stored("users/ilovegame/7")).contains("_state=1"));
        api.Logout(new ILoveResponseHandler());
        TestSupport.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        // After a logout, a disconnect and reconnect followed by an idle main looper leave no
        // record.
        database.goOffline();
        database.goOnline();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(database.stored("users/ilovegame/7"));

        // the next login's record follows the connection again
        TestSupport.logIn(api);
        TestSupport.waitFor(() -> database.stored("users/ilovegame/7") != null);
        database.goOffline();
        TestSupport.waitFor(() -> database.stored("users/ilovegame/7") == null);
        database.goOnline();
        TestSupport.waitFor(() -> database.stored("users/ilovegame/7") != null);
    }

    @Test
    public void aRecordWithAnEmptyIdLeavesTheOtherDevicesRecords() throws Exception {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("users/ilovegame/7/other-device").setValue(Collections.singletonMap("_state", 1), null);
        // A RealTime built with an empty id must not touch another device's record, whether on
        // connect, on reconnect or when its listener is removed.
        RealTime blank = new RealTime("");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("connected", database.stored("users/ilovegame/7/other-device"));
        database.goOffline();
        database.goOnline();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("disconnected", database.stored("users/ilovegame/7/other-device"));
        blank.onRemoveListener();
        assertNotNull("removed", database.stored("users/ilovegame/7/other-device"));
    }

    @Test
    public void aLoginReportsTheKeptInstallReferralToAppsFlyersLog() throws Exception {
        // Waiting for the catcher to end first keeps it from sending and deleting the referral
        // stored next. The login then reports that referral as AppsFlyer's "conversion".
        TestSupport.waitFor(() -> !Ilovegame.s_referralCatcher.isAlive());
        RuntimeEnvironment.getApplication().getSharedPreferences("IloveGameSDK", 0).edit().putString("InstallReferral", "utm_source=ad&k=af7").commit();
        LoginTest.storeAccount(server, "guest-af", "pw-af");
        TestSupport.logIn(api);
        TestSupport.waitFor(() -> server.game.trackingLogs.containsKey("appsflyer"));
        assertEquals("utm_source=ad&k=af7", server.game.trackingLogs.get("appsflyer").get(0).get("conversion"));
    }
}
