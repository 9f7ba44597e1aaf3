/*
 * Drives the manager the way a game does: it starts a login that opens the web login screen, does
 * the user's part on the sign-in page, and hands the screen's result back to the manager. It then
 * runs each job through a listener that records whatever comes back. State is checked in two ways,
 * through what the listeners receive and through the manager's shared preferences file, which
 * holds the token, its issue time and the user key. Some tests reach into static configuration or
 * the JVM-wide locale, and they restore it in a finally block.
 */
package com.solmelin.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.NetworkResponse;
import com.peldatia.android.bandsdk.Config;
import com.peldatia.android.bandsdk.activity.BandAuthWebActivity;
import com.peldatia.android.bandsdk.constant.ApiSpecificError;
import com.peldatia.android.bandsdk.entity.AccessToken;
import com.peldatia.android.bandsdk.entity.BandKey;
import com.peldatia.android.bandsdk.entity.Bands;
import com.peldatia.android.bandsdk.entity.Friends;
import com.peldatia.android.bandsdk.entity.Members;
import com.peldatia.android.bandsdk.entity.Profile;
import com.peldatia.android.bandsdk.entity.QuotaType;
import com.peldatia.android.bandsdk.entity.Quotas;
import com.peldatia.android.bandsdk.env.ApiMode;
import com.peldatia.android.bandsdk.util.BandPackageUtils;
import com.peldatia.band.annotations.api.Scheme;
import com.peldatia.band.annotations.api.WebUrl;
import com.peldatia.band.annotations.api.parser.data.V0ResponseDataParser;
import com.peldatia.band.annotations.api.parser.data.V1ResponseDataParser;
import com.solmelin.ilovegamesdk.R;
import com.solmelin.standin.BandApiStandIn;
import com.solmelin.standin.StandInServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job of BandSDKManager through BandManagerImpl, ApiRunner and Volley to the band API
 * stand-in, which seeds alice (friends bob and carol), bob, carol and dave, bob's guild band
 * "Flyff Guild" with alice in it, and bob's plain band "Bob's Family".
 */
@RunWith(RobolectricTestRunner.class)
public class BandSDKManagerTest {
    private StandInServer server;
    private Activity activity;
    private BandSDKManager band;

    /** A listener of every kind: keeps what came back, "ok" for a plain success. */
    static class Got implements BandSDKManager.BandLoginListener, BandSDKManager.BandLocalUserListener, BandSDKManager.BandCommonListener,
            BandSDKManager.BandListListener, BandSDKManager.BandCreateListener, BandSDKManager.BandInviteListListener,
            BandSDKManager.BandFriendListListener, BandSDKManager.BandQuotaListener {
        /**
         * Null until a callback fires, and every callback sets a non-null value. call therefore
         * stops waiting on a success or an error alike.
         */
        Object value;
        public void onSuccess(AccessToken token) { value = token; }
        public void onSuccess(Profile profile) { value = profile; }
        public void onSuccess() { value = "ok"; }
        public void onSuccess(Bands bands) { value = bands; }
        public void onSuccess(BandKey bandKey) { value = bandKey; }
        public void onSuccess(Members members) { value = members; }
        public void onSuccess(Friends friends) { value = friends; }
        public void onSuccess(Quotas quotas) { value = quotas; }
        public void onError(BandResultMessage result) { value = result; }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start("some-game-token");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // signed, as an installed app is: the web login sends the signature's hash
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {new Signature("0123abcd")};
        band = new BandSDKManager(activity, BandApiStandIn.CLIENT_ID, BandApiStandIn.CLIENT_SECRET);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unlike a failing assertion, this returns quietly after ten seconds, and the caller's own
     * checks fail instead. Idling the main looper delivers responses that are posted to the main
     * thread, and the sleep gives the network threads time to work.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs a job and waits for what its listener gets. */
    private static Object call(Consumer<Got> job) throws InterruptedException {
        Got got = new Got();
        job.accept(got);
        waitFor(() -> got.value != null);
        // Null when nothing arrived within the wait, which makes the caller's cast or assertion
        // fail.
        return got.value;
    }

    private SharedPreferences stored() {
        // Mode 0 is private mode. This is the file in which the tests find access_token,
        // expires_in, issue_time and user_key.
        return activity.getSharedPreferences("band_sdk_pref", 0);
    }

    /** Starts a login, which opens the web login screen, and sets that screen up. */
    private BandAuthWebActivity startLogin(Got got) {
        band.login(activity, got);
        // Pops the screen that login started for a result. Building the screen from that intent
        // gives it the sign-in address as its data string, which signIn opens.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BandAuthWebActivity.class, intent).setup().get();
    }

    /** Hands the login screen's result to the manager, as the game's activity does. */
    private void forward(BandAuthWebActivity web) {
        // The result goes back under request code 100, the code under which the manager reads the
        // login screen's result.
        band.onActivityResult(100, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    /** Does the user's part on the sign-in page, lets the web view follow its redirect, forwards the result. */
    private void signIn(BandAuthWebActivity web, String user) throws Exception {
        // Fetches the sign-in page over HTTPS as the web view would, and posts the user's name as
        // the form field user.
        HttpsURLConnection page = (HttpsURLConnection) new URL(web.getIntent().getDataString()).openConnection();
        page.setDoOutput(true);
        page.getOutputStream().write(("user=" + user).getBytes(UTF_8));
        // Cuts the redirect target out of the answer page: everything after url= up to the next
        // double quote, with &amp; turned back into &. For example, url=cb?code=1&amp;state=2"
        // gives cb?code=1&state=2.
        String redirect = new String(page.getInputStream().readAllBytes(), UTF_8).replaceAll("(?s).*url=([^\"]*)\".*", "$1").replace("&amp;", "&");
        // The screen's web view is the first child of its content view.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // True means the screen's own client took the redirect, and that is how the screen sets
        // its result before forward passes it on.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect));
        forward(web);
    }

    /** Logs in through the web login; done once the user key the login fetches after the token is stored. */
    private AccessToken login(String user) throws Exception {
        Got got = new Got();
        signIn(startLogin(got), user);
        // A failed sign-in puts a BandResultMessage in value, and the cast below then throws.
        // Tests that expect the sign-in to fail call signIn directly.
        waitFor(() -> got.value != null && stored().getString("user_key", null) != null);
        return (AccessToken) got.value;
    }

    private String guildKey() throws Exception {
        // The first band of the logged-in user. For alice this is the guild band, her only band.
        return ((Bands) call(band::getBand)).getBands().get(0).getBandKey();
    }

    private static List<String> names(List<?> entities) {
        // Each item must be a Profile or a BandKey; any other type fails the cast.
        return entities.stream().map(e -> e instanceof Profile ? ((Profile) e).getName() : ((BandKey) e).getName()).collect(Collectors.toList());
    }

    private static void assertError(ApiSpecificError error, String text, Object result) {
        // Both the numeric code and the exact message text must match.
        assertEquals(error.getErrorCode(), ((BandResultMessage) result).getCode());
        assertEquals(text, ((BandResultMessage) result).getMessage());
    }

    @Test
    public void webLoginCancelledThenSignedInStoresTheToken() throws Exception {
        Got cancelled = new Got();
        BandAuthWebActivity web = startLogin(cancelled);
        // Backing out of the screen ends the login without a token. The listener gets the
        // user-cancel code with the app's cancel text.
        web.onBackPressed();
        forward(web);
        assertEquals(BandSDKManager.LISTENER_RESULT_ERROR_USER_CANCEL, ((BandResultMessage) cancelled.value).getCode());
        assertEquals(activity.getString(R.string.ilove_msg_login_cancel), ((BandResultMessage) cancelled.value).getMessage());
        assertFalse(band.isVaildLogin());

        AccessToken token = login("alice");
        assertTrue(band.isVaildLogin());
        assertEquals(token.getAccessToken(), stored().getString("access_token", null));
        assertEquals(BandApiStandIn.EXPIRES_IN, stored().getInt("expires_in", 0));
        // logged in already: the stored token is checked with the server, no login screen
        assertEquals(token.getAccessToken(), ((AccessToken) call(g -> band.login(activity, g))).getAccessToken());
        // Null shows that the second login opened no screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void profileAfterLogin() throws Exception {
        login("alice");
        Profile profile = (Profile) call(band::localUser);
        assertEquals("alice", profile.getName());
        assertEquals(profile.getUserKey(), stored().getString("user_key", null));
        // A second manager on the same activity reads the same preferences. Its validity may
        // settle only after a check completes, so the test waits for it.
        BandSDKManager later = new BandSDKManager(activity, BandApiStandIn.CLIENT_ID, BandApiStandIn.CLIENT_SECRET);
        waitFor(later::isVaildLogin);
        assertTrue(later.isVaildLogin());
    }

    @Test
    public void bandsFriendsAndMembers() throws Exception {
        login("alice");
        List<BandKey> bands = ((Bands) call(band::getBand)).getBands();
        // Alice is only in bob's guild band; his plain band does not list for her.
        assertEquals(List.of("Flyff Guild"), names(bands));
        // The friend order, bob then carol, is what later tests rely on when they take index 1 as
        // carol.
        assertEquals(List.of("bob", "carol"), names(((Friends) call(band::friendList)).getFriends()));
        String guild = bands.get(0).getBandKey();
        // The seeded guild holds bob and not carol, so only bob comes back for alice.
        assertEquals(List.of("bob"), names(((Members) call(g -> band.inviteFriendList(guild, g))).getMembers()));
    }

    @Test
    public void createJoinWithImageAndLeave() throws Exception {
        login("alice");
        BandKey created = (BandKey) call(g -> band.createBand("Alice Guild", g));
        assertEquals("Alice Guild", created.getName());
        // A fresh listener is used here and is not waited on; the login that follows works on the
        // cleared state.
        band.logout(new Got());
        login("bob");
        // A small file with a .png name, for the join to send as the profile image.
        File image = File.createTempFile("face", ".png");
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        assertEquals("ok", call(g -> band.joinBand(created.getBandKey(), "Bob the Brave", image, g)));
        // The new band is listed after bob's two seeded bands.
        assertEquals(List.of("Flyff Guild", "Bob's Family", "Alice Guild"), names(((Bands) call(band::getBand)).getBands()));
        assertEquals(List.of("alice"), names(((Members) call(g -> band.inviteFriendList(created.getBandKey(), g))).getMembers()));
        // Leaving drops the band from bob's list again, back to the two seeded bands.
        assertEquals("ok", call(g -> band.leaveBand(created.getBandKey(), g)));
        assertEquals(List.of("Flyff Guild", "Bob's Family"), names(((Bands) call(band::getBand)).getBands()));
    }

    @Test
    public void invitationPostAndQuota() throws Exception {
        login("alice");
        String guild = guildKey();
        // Index 1 is carol, following the friend order bob, carol.
        String carol = ((Friends) call(band::friendList)).getFriends().get(1).getUserKey();
        Quotas before = (Quotas) call(band::getQuota);
        // One invitation costs one INVITE, and one post costs one POST; the MESSAGE quota must
        // stay as it was.
        assertEquals("ok", call(g -> band.sendInviteMessage(carol, guild, "Join us", "Raid tonight", null, "Open", "flyff://raid", null, g)));
        assertEquals("ok", call(g -> band.postingBand(guild, "Raid at nine", null, "Raid", "Tonight", "Open", "flyff://raid", null, g)));
        Quotas after = (Quotas) call(band::getQuota);
        assertEquals(before.getQuota(QuotaType.POST).getRemaining() - 1, after.getQuota(QuotaType.POST).getRemaining());
        assertEquals(before.getQuota(QuotaType.INVITE).getRemaining() - 1, after.getQuota(QuotaType.INVITE).getRemaining());
        assertEquals(before.getQuota(QuotaType.MESSAGE).getRemaining(), after.getQuota(QuotaType.MESSAGE).getRemaining());
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheRequest() throws Exception {
        AccessToken first = login("alice");
        // Moves the issue time back by twice the lifetime. For example, a lifetime of 3600 seconds
        // would give 7,200,000 ms ago, so the stored token reads as expired.
        stored().edit().putLong("issue_time", System.currentTimeMillis() - 2 * BandApiStandIn.EXPIRES_IN * 1000L).commit();
        assertEquals("alice", ((Profile) call(band::localUser)).getName());
        // localUser had to refresh the token first: a new token is stored, with an issue time
        // within the last minute.
        assertNotEquals(first.getAccessToken(), stored().getString("access_token", null));
        assertTrue(stored().getLong("issue_time", 0) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void disconnectAndLogout() throws Exception {
        login("alice");
        // Disconnecting ends the login, and a later profile request fails with the UNKNOWN code.
        assertEquals("ok", call(band::unRegister));
        assertFalse(band.isVaildLogin());
        assertEquals(ApiSpecificError.UNKNOWN.getErrorCode(), ((BandResultMessage) call(band::localUser)).getCode());
        assertEquals("ok", call(band::logout));
        // Logout removes the stored token. A request after it fails with the auth error text.
        assertNull(stored().getString("access_token", null));
        assertEquals("unknown auth error", ((BandResultMessage) call(band::localUser)).getMessage());
    }

    @Test
    public void standInErrorsReachTheListenerWithTheirText() throws Exception {
        Got denied = new Got();
        signIn(startLogin(denied), "mallory");
        assertError(ApiSpecificError.UNKNOWN, "error:access_denied, errorDescription:no such user mallory", denied.value);

        login("alice");
        String guild = guildKey();
        String carol = ((Friends) call(band::friendList)).getFriends().get(1).getUserKey();
        // Alice is already in the guild band, so joining it again fails.
        assertError(ApiSpecificError.ALREADY_JOINED_BAND, "이미 가입된 길드밴드 입니다.", call(g -> band.joinBand(guild, "alice", null, g)));
        String own = ((BandKey) call(g -> band.createBand("Alice Guild", g))).getBandKey();
        // The creator of a band is its leader and may not leave it.
        assertError(ApiSpecificError.BAND_LEADER_CANNOT_LEAVE, "길드밴드장은 탈퇴 할 수 없습니다. Band앱에서 탈퇴를 진행해주세요.", call(g -> band.leaveBand(own, g)));
        assertError(ApiSpecificError.INVALID_BAND, "no such band nowhere", call(g -> band.leaveBand("nowhere", g)));
        // The first invitation is sent only so that the identical second one is refused by the
        // cooldown; its result is not checked.
        call(g -> band.sendInviteMessage(carol, guild, "Join us", "Raid", null, null, null, null, g));
        assertError(ApiSpecificError.COOL_TIME_EXCEEDED, "이미 초대메세지를 보낸 사용자 입니다.",
                call(g -> band.sendInviteMessage(carol, guild, "Join us", "Raid", null, null, null, null, g)));
        Object posted;
        do {
            posted = call(g -> band.postingBand(guild, "Raid at nine", null, null, null, null, null, null, g));
        } while ("ok".equals(posted));
        assertError(ApiSpecificError.USER_QUOTA_EXCEEDED, "1일 횟수를 초과 하였습니다.", posted);
    }

    @Test
    public void openAndInstallWithoutTheBandApp() {
        // The test device has no band app installed, so opening a band only shows a toast.
        band.openBandApp(activity, "b1");
        assertEquals("Band app is not installed.", ShadowToast.getTextOfLatestToast());
        band.installBandApp(activity);
        // Installing opens the store page for the band package instead.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + BandPackageUtils.getBandPackageName(), store.getDataString());
    }

    @Test
    public void stageModeSignsInAtTheStageAuthHost() throws Exception {
        // init is private and static, so it is reached by reflection. Its setting outlives the
        // test, hence the REAL reset in finally.
        Method init = Config.class.getDeclaredMethod("init", ApiMode.class, boolean.class);
        init.setAccessible(true);
        init.invoke(null, ApiMode.STAGE, false);
        try {
            // In stage mode the sign-in address points at the stage auth host.
            assertEquals("test-auth.band.us", Uri.parse(startLogin(new Got()).getIntent().getDataString()).getHost());
        } finally {
            init.invoke(null, ApiMode.REAL, false);
        }
    }

    @Test
    public void refreshThatReachesNoServerKeepsTheLogin() throws Exception {
        AccessToken token = login("alice");
        // With the token made to look expired and the server down, the refresh cannot reach
        // anything.
        stored().edit().putLong("issue_time", System.currentTimeMillis() - 2 * BandApiStandIn.EXPIRES_IN * 1000L).commit();
        server.stop();
        // The job fails with the UNKNOWN code, but the old token stays stored, so the login
        // survives the outage.
        assertEquals(ApiSpecificError.UNKNOWN.getErrorCode(), ((BandResultMessage) call(band::localUser)).getCode());
        assertEquals(token.getAccessToken(), stored().getString("access_token", null));
    }

    @Test
    public void inviteQuotaUnderATurkishLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Quotas quotas = new Quotas(new JSONObject("{\"quota\":{\"invite\":{\"total\":3,\"remaining\":2}}}"));
            assertEquals(2, quotas.getQuota(QuotaType.INVITE).getRemaining());
        } finally {
            // The default locale is JVM-wide, so it is restored for the other tests.
            Locale.setDefault(locale);
        }
    }

    private static NetworkResponse body(String json) {
        // Wraps the JSON text as the body of a Volley response, which the parsers read.
        return new NetworkResponse(json.getBytes(UTF_8));
    }

    @Test
    public void v0StringResult() throws Exception {
        // The V0 parser takes a plain object with no result code and yields its string value.
        assertEquals("alice", new V0ResponseDataParser().parse(body("{\"name\":\"alice\"}"), String.class, String.class).getResultData());
    }

    @Test
    public void numberResultAndNumberList() throws Exception {
        V1ResponseDataParser parser = new V1ResponseDataParser();
        // The V1 parser reads result_data next to result_code. An object with one number yields
        // that number, and an array yields a list of Longs.
        assertEquals(Integer.valueOf(5), parser.parse(body("{\"result_code\":1,\"result_data\":{\"count\":5}}"), Integer.class, Integer.class).getResultData());
        assertEquals(List.of(1L, 2L), parser.parse(body("{\"result_code\":1,\"result_data\":[1,2]}"), List.class, Long.class).getResultData());
    }

    @Test
    public void conditionalWebUrlIsHttps() {
        // A conditional web address resolves to https on the given host, with the path appended.
        assertEquals("https://gapi.band.us/game/help", new WebUrl(Scheme.CONDITIONAL, "GAME", "/game/help").getUrl("gapi.band.us"));
    }

}
