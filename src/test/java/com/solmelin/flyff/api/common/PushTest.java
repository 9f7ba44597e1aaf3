/*
 * Exercises push handling from registration through to what the player sees. setUp launches
 * through SplashActivity with storage granted, waits for the SDK init, and creates the game
 * activity before handing it to IloveApi. It then runs the push service until the server holds a
 * registration id. push sends a c2dm RECEIVE broadcast built from extras given in key/value pairs.
 * runPushService then feeds every service start Robolectric recorded into one GCMIntentService
 * instance. Results are read from the NotificationManager, from TextViews over the game content,
 * and from the server's state.
 */
package com.solmelin.flyff.api.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.solmelin.TestSupport;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.flyff.R;
import com.solmelin.flyff.SplashActivity;
import com.solmelin.flyff.UnityPlayerNativeActivity;
import com.solmelin.standin.GameApiStandIn;
import com.solmelin.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Push: registration at start, messages through the receiver and the service, the push setting. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Images are requested from this prefix; the ads test passes w=40&h=24 in the query and
     * expects a 40x24 bitmap back.
     */
    private static final String IMAGE = "https://" + StandInServer.GAME_HOST + "/image/";
    private StandInServer server;
    private Application app;
    private Activity game;
    /**
     * Created once and reused for every later command, so the service keeps its state between
     * pushes.
     */
    private ServiceController<GCMIntentService> service;
    /**
     * Increases with each command, so no two commands share a start id.
     */
    private int startId;

    /** Starts the game as the launcher does; the SDK's init registers with the push service. */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.fresh();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitFor(Settings::is_sdkinit);
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        // The SDK is given the game activity, which is where ticker messages are later looked for.
        IloveApi.getInstance().setActivity(game);
        runPushService();
        TestSupport.waitFor(() -> !server.game.pushIds.isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The system's part: runs the push service with what the push receiver handed it. */
    private void runPushService() throws InterruptedException {
        // Robolectric records service starts but never runs them, so this waits until the receiver
        // or the SDK has recorded at least one.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        if (service == null) {
            service = Robolectric.buildService(GCMIntentService.class).create();
        }
        // Drains every recorded start in order, so intents recorded while earlier ones are handled
        // are also run.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(started).startCommand(0, ++startId);
        }
    }

    /** The push service's part: a message broadcast to the app, then the app's push service. */
    private void push(String... extras) throws InterruptedException {
        // Package and category are both set to the app's package, so the broadcast is aimed at
        // this app's receiver. The extras must come in pairs; an odd count runs past the end of
        // the array.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).addCategory(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(message);
        runPushService();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification posted(int id) throws InterruptedException {
        // Notifications are posted from the service's work, so the id is polled until it appears.
        TestSupport.waitFor(() -> notifications().getNotification(id) != null);
        return notifications().getNotification(id);
    }

    /** The ad notification as the status bar shows it. */
    private View adView(Notification notification) {
        // The ad uses a custom RemoteViews layout; applying it inflates the view that the status
        // bar would show, so its children can be inspected.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static Bitmap image(View ad) {
        return ((BitmapDrawable) ((ImageView) ad.findViewById(R.id.push_icon)).getDrawable()).getBitmap();
    }

    private boolean tickerShows(String text) {
        // Only direct children of the content view are searched, which is where the tickers are
        // expected to be added.
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registrationReachesTheGameServerWithTheIssuedId() {
        String regId = GCMRegistrar.getRegistrationId(app);
        // The issued id starts with "APA91b" and is the same one the server received in setUp.
        assertTrue(regId.startsWith("APA91b"));
        assertEquals(regId, server.game.pushIds.iterator().next());
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void unregistrationReachesTheGameServer() throws Exception {
        GCMRegistrar.unregister(app);
        // The unregister is also carried out by the push service, so it has to be run before the
        // server's list can empty.
        runPushService();
        TestSupport.waitFor(server.game.pushIds::isEmpty);
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("unregister success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessagePostsABigTextNotificationThatOpensTheGame() throws Exception {
        push("id", "11", "title", "Event", "message", "Double EXP tonight");
        // A plain message is posted under id 100 with big-text style, and tapping it starts
        // SplashActivity with ACTION_MAIN.
        Notification notification = posted(100);
        assertEquals("Event", shadowOf(notification).getBigContentTitle().toString());
        assertEquals("Double EXP tonight", shadowOf(notification).getBigText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, opens.getAction());
    }

    @Test
    public void anAdsMessagePostsTheLoadedImageAndOpensAdBlankActivity() throws Exception {
        push("id", "12", "msgtype", "ads", "title", "Sale", "message", "Half price gems", "bgcolor", "#203040",
                "image", IMAGE + "banner.png?w=40&h=24&color=3366ff", "mode", "market", "data", "com.example.game");
        // Ads messages are posted under id 200, with a custom view and an intent that carries the
        // mode and data to AdBlankActivity.
        Notification notification = posted(200);
        View ad = adView(notification);
        assertEquals("40x24", image(ad).getWidth() + "x" + image(ad).getHeight());
        assertEquals("Sale", ((TextView) ad.findViewById(R.id.push_text)).getText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AdBlankActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("market", opens.getStringExtra("mode"));
        assertEquals("com.example.game", opens.getStringExtra("data"));
    }

    @Test
    public void anAdsMessageWithAColorThatIsNoColorStillPostsTheNotification() throws Exception {
        // The bgcolor "203040" has no leading '#'; the notification must still be posted with its
        // title.
        push("id", "14", "msgtype", "ads", "title", "Sale", "message", "Half price gems", "bgcolor", "203040",
                "image", IMAGE + "banner.png?w=40&h=24&color=3366ff");
        assertEquals("Sale", ((TextView) adView(posted(200)).findViewById(R.id.push_text)).getText().toString());
    }

    @Test
    public void aTickerMessageShowsOverTheGame() throws Exception {
        push("id", "13", "msgtype", "ticker", "message", "Maintenance at 6");
        TestSupport.waitFor(() -> tickerShows("Maintenance at 6"));
    }

    @Test
    public void thePushSettingIsReadToggledAtTheServerAndReadBack() throws Exception {
        Ilovegame sdk = IloveApi.getInstance();
        assertTrue(sdk.getPushStatus());
        // A status of 0 serves as "not answered yet"; the success status checked below is 1000.
        int[] answered = {0};
        sdk.togglePushStatus(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                answered[0] = statusCode;
            }
        });
        TestSupport.waitFor(() -> answered[0] != 0);
        assertEquals(1000, answered[0]);
        // Turning the setting off sends enable=0 to /pushstate, and afterwards both the server and
        // the SDK report push as off.
        assertEquals("0", server.game.requests("/pushstate").get(0).param("enable"));
        assertFalse(server.game.settings.getBoolean("pushEnabled"));
        assertFalse(sdk.getPushStatus());
    }

    @Test
    public void aFailedImageARepeatedPushIdAndARefusedToggle() throws Exception {
        // The image address fails to load, so the ad falls back to the app icon; the two are
        // compared by width only.
        push("id", "21", "msgtype", "ads", "message", "No banner", "image", IMAGE + "gone.png");
        Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.icon);
        assertEquals(icon.getWidth(), image(adView(posted(200))).getWidth());

        push("id", "22", "message", "Once");
        posted(100);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Id 22 comes again after its notification was cancelled, and nothing may be posted for
        // it.
        push("id", "22", "message", "Once");
        push("id", "23", "msgtype", "ticker", "message", "after the repeat");
        // Messages are handled in order, so once the later ticker shows, the repeated id 22 has
        // already been handled, and the null check below is not a race.
        TestSupport.waitFor(() -> tickerShows("after the repeat"));
        assertNull(notifications().getNotification(100));

        // The /pushstate route is replaced to return error -3. The toggle then reaches onFailure,
        // getMessage reads the server's text from the "error" key, and the push setting stays on.
        server.game.route("/pushstate", request -> GameApiStandIn.error(-3, "push setting is locked"));
        Ilovegame sdk = IloveApi.getInstance();
        String[] error = {null};
        sdk.togglePushStatus(new ILoveResponseHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject result) {
                error[0] = sdk.getMessage(result, "error");
            }
        });
        TestSupport.waitFor(() -> error[0] != null);
        assertEquals("push setting is locked", error[0]);
        assertTrue(sdk.getPushStatus());
    }
}
