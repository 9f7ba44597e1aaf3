/*
 * Drives the SDK's web pages end to end under Robolectric. Each test gets a fresh StandInServer,
 * builds the game activity and starts the SDK over it through start(), which also installs an exit
 * listener that counts into exits. Pages are found by walking view trees. Their script bridge is
 * called by reflection after a simulated page load, and server-side effects are awaited through
 * the server's request log or the latest toast. A test that changes server.game.settings does so
 * before calling start().
 */
package com.solmelin.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.naver.glink.android.sdk.Glink;
import com.solmelin.TestSupport;
import com.solmelin.api.Ilovegame;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

/** The SDK's web pages, the menu dialog, the coupon bridge, the back key and the cafe. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Base URL that every page is expected to load, for example SITE + "help" for the help page.
     */
    private static final String SITE = "https://" + StandInServer.GAME_HOST + "/page/";
    private StandInServer server;
    private UnityPlayerNativeActivity game;
    private Ilovegame api;
    /**
     * A one-element array, so the lambda in start() can increment it. It counts exit-listener
     * calls within one test.
     */
    private final int[] exits = {0};

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and tearDown stops it.
        server = TestSupport.fresh();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the SDK over the game's activity, with a web-view exit listener that counts. */
    private void start() throws Exception {
        // setup() takes the activity through create, start and resume, so it has a window whose
        // decor view pages can attach to.
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        api = TestSupport.startSdk(game);
        api.setWebViewExitHandler(() -> exits[0]++);
    }

    /**
     * Depth-first, pre-order search that checks the root itself first and returns the first view
     * of the given type, or null when none exists in the tree.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition means a leaf view skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The page view currently attached to the game's window, or null once it has been closed or
     * was shown as a dialog.
     */
    private ILoveGameWebView page() {
        return find(game.getWindow().getDecorView(), ILoveGameWebView.class);
    }

    /** Calls a method of the page bridge (HybridApp) as the page's script does, after the page loaded. */
    public static void bridge(WebView web, String name, Object... args) throws Exception {
        // The client is told that the last loaded URL started and finished loading before the
        // bridge method runs. So a foreign URL loaded last reaches the client as the current page.
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Object bridge = shadowOf(web).getJavascriptInterface("HybridApp");
        for (Method method : bridge.getClass().getMethods()) {
            // Matching is by name and argument count only: every public overload with that arity
            // is invoked, and an unmatched name does nothing.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Needed when the bridge object's class is not public, since invoking even a
                // public method then fails without it.
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
        // Runs main-thread work posted by the bridge call, so its effects can be asserted next.
        ShadowLooper.idleMainLooper();
    }

    /** What the stand-in serves at the URL a web view loaded, with the headers it sent. */
    private static String fetch(WebView web) throws Exception {
        // Replays the web view's request with the same extra headers, so the page served depends
        // on the token and authorization being accepted.
        java.net.URLConnection connection = new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> header : shadowOf(web).getLastAdditionalHttpHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void eachPageLoadsItsSiteWithTheSdkHeadersAndClosingTellsTheExitListener() throws Exception {
        start();
        // Each row holds the opener, the path expected after SITE, and the heading text the served
        // page must contain.
        Object[][] pages = {{(Callable<Boolean>) api::openIntro, "intro", "intro"}, {(Callable<Boolean>) api::openEvent, "intro?type=event", "intro (event)"},
                {(Callable<Boolean>) api::openHelp, "help", "help"}, {(Callable<Boolean>) api::openHomePage, "homepage", "homepage"},
                {(Callable<Boolean>) api::openRule, "agreement?view=rule", "agreement (rule)"},
                {(Callable<Boolean>) api::openPrivacy, "agreement?view=privacy", "agreement (privacy)"}, {(Callable<Boolean>) api::openPush, "push", "push"}};
        for (int i = 0; i < pages.length; i++) {
            // Each opener is expected to return true when it shows its page.
            assertTrue(((Callable<Boolean>) pages[i][0]).call());
            WebView web = find(page(), WebView.class);
            assertEquals(SITE + pages[i][1], shadowOf(web).getLastLoadedUrl());
            Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
            assertEquals(TestSupport.TOKEN, headers.get("token"));
            // Only the scheme prefix of the authorization header is checked, not its credentials.
            assertTrue(headers.get("Authorization").startsWith("Basic "));
            assertTrue(fetch(web).contains("<h1>" + pages[i][2] + "</h1>"));

            // Closing removes the view and calls the exit listener once per page, so after row i
            // the count is i + 1.
            page().Close();
            assertNull(page());
            assertEquals(i + 1, exits[0]);
        }
    }

    @Test
    public void asADialogAPageLoadsItsSiteAndTheBackKeyClosesIt() throws Exception {
        // With the dialog setting, pages show in an ILoveGameWebViewDialog instead of as a view in
        // the activity window.
        server.game.settings.put("webviewConfig", new JSONObject().put("dialog", true));
        start();
        assertTrue(api.openHelp());
        ILoveGameWebViewDialog dialog = (ILoveGameWebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(SITE + "help", shadowOf(find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        // The back key both dismisses the dialog and counts as one exit.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(1, exits[0]);
    }

    @Test
    public void aPagesHelpLinkOpensTheMenuOnItsTabAndSwitchingTabsLoadsTheTabsPage() throws Exception {
        start();
        api.openEvent();
        // Argument "1" from the event page closes that page and opens the ILovemoa menu on the tab
        // whose page is help/qna.
        bridge(find(page(), WebView.class), "OpenHelp", "1");
        assertNull(page());
        ILovemoa menu = (ILovemoa) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        WebView web = menu.findViewById(16);
        assertEquals(SITE + "help/qna", shadowOf(web).getLastLoadedUrl());
        assertEquals(TestSupport.TOKEN, shadowOf(web).getLastAdditionalHttpHeaders().get("token"));

        // Switching tabs loads the other tab's page and logs an event-log request whose decoded
        // body is onClick-0 with action deepHelp. waitFor polls for it, and no exit is counted
        // yet.
        menu.findViewById(100).performClick();
        assertEquals(SITE + "help/faq", shadowOf(web).getLastLoadedUrl());
        TestSupport.waitFor(() -> server.game.requests("/event/log").stream()
                .anyMatch(r -> GameApiStandIn.decoded(r.param("body")).equals("onClick-0") && GameApiStandIn.decoded(r.param("action")).equals("deepHelp")));
        assertEquals(0, exits[0]);

        // Closing the menu dismisses it and counts exactly one exit.
        menu.findViewById(3).performClick();
        assertFalse(menu.isShowing());
        assertEquals(1, exits[0]);
    }

    @Test
    public void aCouponFromAPageSucceedsOnceAndThenFailsWithTheServersText() throws Exception {
        start();
        // issueCoupon returns a fresh code whose reward text appears in the server's success
        // message.
        String code = server.game.issueCoupon("다이아 100개");
        api.openEvent();
        WebView web = find(page(), WebView.class);
        bridge(web, "OpenCoupon", code);
        TestSupport.waitFor(() -> "다이아 100개 쿠폰 보상을 우편함으로 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Reusing the same code must yield the server's already-used text instead of a second
        // reward.
        bridge(web, "OpenCoupon", code);
        TestSupport.waitFor(() -> "이미 사용한 쿠폰입니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aForeignPageALinkLeadsToGetsNoBridgeInTheDialogOrTheMenu() throws Exception {
        server.game.settings.put("webviewConfig", new JSONObject().put("dialog", true));
        start();
        assertTrue(api.openEvent());
        WebView dialog = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // Opens the menu on the event menus at index 0, so both a dialog page and a menu web view
        // can be checked in the loop.
        assertTrue(api.openILovemoaWithIndex(com.solmelin.api.Settings.getMenusEvent().toString(), "0", "deepEvent"));
        WebView menu = ShadowDialog.getLatestDialog().findViewById(16);
        for (WebView web : new WebView[]{dialog, menu}) {
            String own = shadowOf(web).getLastLoadedUrl(), foreignCode = server.game.issueCoupon("골드"), code = server.game.issueCoupon("다이아 100개");
            // A link to another host is loaded in the same web view, and a bridge call made while
            // it is shown must never reach the coupon endpoint.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://foreign.example/page");
            assertEquals("https://foreign.example/page", shadowOf(web).getLastLoadedUrl());
            bridge(web, "OpenCoupon", foreignCode);
            // Reloading the view's own page brings the bridge back. The coupon that then succeeds
            // shows the bridge still works, so the foreign call was dropped rather than failing.
            web.loadUrl(own);
            bridge(web, "OpenCoupon", code);
            TestSupport.waitFor(() -> "다이아 100개 쿠폰 보상을 우편함으로 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()));
            // No coupon request may carry the foreign code.
            assertTrue(server.game.requests("/coupon").stream().noneMatch(r -> foreignCode.equals(r.param("number"))));
            // Cleared so the second iteration's waitFor cannot match the first iteration's toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void aPageWithoutTheSdkIgnoresItsHelpLink() throws Exception {
        start();
        // The page is built and shown directly rather than through the SDK, so its help link must
        // open no menu and the page must stay up.
        ILoveGameWebView view = new ILoveGameWebView(game, ILoveGameWebView.WEBVIEWTYPE.HELP);
        view.show();
        bridge(find(view, WebView.class), "OpenHelp", "1");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(view, page());
    }

    @Test
    public void theBackKeyClosesAPageElseAsksBeforeTheGameEnds() throws Exception {
        start();
        final String[] exit = {""};
        // The handlers append words, so the assertion checks both which callbacks ran and their
        // order.
        api.setExitHandler(new Ilovegame.onExitListener() {
            public void onExit() {
                exit[0] += "exit ";
            }

            public void onDismiss() {
                exit[0] += "dismiss ";
            }
        });
        api.openHomePage();
        // The first back press closes the open page and counts one exit.
        assertTrue(api.onBackPressed(game));
        assertNull(page());
        assertEquals(1, exits[0]);

        // With no page open, back asks for confirmation. The positive button leads to onExit, and
        // a second back answered with the negative button closes the popup and leads to onDismiss,
        // giving "exit dismiss ".
        assertTrue(api.onBackPressed(game));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(api.onBackPressed(game));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        assertEquals("exit dismiss ", exit[0]);
    }

    @Test
    public void closingTheIntroOpensTheCafeWhoseLogsReachTheGameServer() throws Exception {
        // Setting introid makes closing the intro open the cafe instead of counting an exit.
        server.game.settings.getJSONObject("cafeKey").put("introid", "1");
        start();
        api.openIntro();
        page().Close();
        // Glink's static fields record the screen, activity and client id the cafe was started
        // with.
        assertEquals("home", Glink.screen);
        assertEquals(game, Glink.activity);
        assertEquals("cafe-client-7", Glink.clientId);
        assertEquals(0, exits[0]);

        Glink.join();
        Glink.postArticle(5, 1, 0);
        TestSupport.waitFor(() -> server.game.requests("/cafe/log").size() == 2);
        // the two posts travel side by side, so either may arrive first
        StandInServer.Request first = server.game.requests("/cafe/log").get(0), second = server.game.requests("/cafe/log").get(1);
        // The join is the log whose action is "1", and the other log must be the article post with
        // menuid 5.
        StandInServer.Request joined = "1".equals(first.param("action")) ? first : second;
        assertEquals("1", joined.param("action"));
        assertEquals("5", (joined == first ? second : first).param("menuid"));
        // Stopping the cafe is what finally counts the one exit.
        Glink.stop(game);
        assertEquals(1, exits[0]);
    }

    @Test
    public void withoutASiteAMenuOrAnExitListenerNothingOpens() throws Exception {
        // An empty intro site makes openIntro return false without showing anything.
        server.game.settings.put("introsite", "");
        start();
        api.setExitHandler(null);
        assertFalse(api.openIntro());
        assertNull(page());
        // An empty menu list opens no menu dialog.
        assertFalse(api.openILovemoaWithIndex("{}", "0", "deepHelp"));
        assertNull(ShadowDialog.getLatestDialog());
        // Without an exit handler, back is not handled and returns false.
        assertFalse(api.onBackPressed(game));
        assertEquals(0, exits[0]);
    }
}
