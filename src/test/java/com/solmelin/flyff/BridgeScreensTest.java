/*
 * Exercises the bridge commands that open a screen over the game and answer only once that screen
 * is closed or dismissed. Each test sends a JSON command with BridgeTest.ask and keeps the
 * returned token. It then drives the opened activity, web page, dialog or purchase path through
 * Robolectric. Finally it blocks in BridgeTest.answer for the message carrying that token and
 * checks what the StandInServer recorded. Every test gets its server from TestSupport.fresh and a
 * started game activity from TestSupport.startGame. tearDown puts the static
 * IabHelper.purchaseScreen back, so a test that swaps it cannot affect the tests after it.
 */
package com.solmelin.flyff;

import static com.solmelin.flyff.BridgeTest.answer;
import static com.solmelin.flyff.BridgeTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.util.IabHelper;
import com.solmelin.TestSupport;
import com.solmelin.api.ILoveLinkingActivity;
import com.solmelin.api.ILoveLoginActivity;
import com.solmelin.api.Settings;
import com.solmelin.layout.ILoveGameWebView;
import com.solmelin.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The bridge's commands that open a screen over the game and answer when the player is done with it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeScreensTest {

    private StandInServer server;
    private ActivityController<UnityPlayerNativeActivity> game;
    /**
     * Captured when the test instance is constructed, before any test body runs, so it holds the
     * purchase screen as it ships; the charge test overwrites the static and relies on tearDown
     * writing this value back.
     */
    private final IabHelper.PurchaseScreen shipped = IabHelper.purchaseScreen;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.fresh();
        game = TestSupport.startGame();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the replaced purchase screen never
        // survives into another test.
        IabHelper.purchaseScreen = shipped;
        server.stop();
    }

    /**
     * Depth-first search that returns the view itself when it is of the type, else the first match
     * among its descendants in child order, else null. The loop condition skips descending when
     * the view already matches and does nothing for a plain View. For example, with a decor view
     * holding a FrameLayout that holds an ILoveGameWebView, the search goes decor, then
     * FrameLayout, then returns the web view.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // Reached either when the view itself matches or when no child subtree held a match.
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /**
     * Returns null when no page is attached to the game's window; the page test relies on this to
     * check that the back key removed the page.
     */
    private ILoveGameWebView page() {
        return find(game.get().getWindow().getDecorView(), ILoveGameWebView.class);
    }

    @Test
    public void loginWithSolmelinAnswersTheGuestsUserAndKeyAndUnRegisterSignsItOutUntilThePopupTakesItBack() throws Exception {
        long token = ask("{\"cmd\":\"LoginWithSolmelin\"}");
        try {
            // The first token is still unanswered, so this call throws synchronously with the busy
            // message instead of returning a second token.
            ask("{\"cmd\":\"LoginWithSolmelin\"}");
            fail("a second login while one is open");
        } catch (RuntimeException e) {
            assertEquals("이전 로그인이 진행중입니다.", e.getMessage());
        }
        TestSupport.playAsGuest(game.get());
        // Blocks until the game object receives the message carrying this token; the guest play
        // above is what completes the login.
        JSONObject login = answer(token);
        assertEquals(0, login.getInt("result"));
        // The server's record is looked up by the SDK's simple id, so the answer is checked
        // against what the server holds rather than against fixed strings.
        JSONObject account = server.game.account(SolmelinProxy.iloveapi.get_simpleId());
        assertEquals(account.getString("username"), login.getString("solmelinUserId"));
        assertEquals(account.getString("private_key"), login.getString("solmelinPrivateKey"));

        assertEquals(0, answer(ask("{\"cmd\":\"UnRegister\"}")).getInt("result"));
        assertTrue(server.game.account(SolmelinProxy.iloveapi.get_simpleId()).getBoolean("leaving"));
        assertEquals("", Settings.get_username());

        // the leaving account's login: its popup takes the unregistration back, and the login opens again
        long again = ask("{\"cmd\":\"LoginWithSolmelin\"}");
        // Robolectric only records startActivityForResult, so the test builds the login screen
        // itself from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
        ILoveLoginActivity screen = Robolectric.buildActivity(ILoveLoginActivity.class, started.intent).setup().get();
        TestSupport.popup().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen's result code and intent are read on the next line, so they are only taken
        // once the screen has finished.
        TestSupport.waitFor(screen::isFinishing);
        // Hands the screen's result to the game as the system would in onActivityResult, which is
        // what lets the pending login continue.
        shadowOf(game.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestSupport.playAsGuest(game.get());
        // The same user id shows the login returned the leaving account rather than creating a new
        // guest.
        assertEquals(login.getString("solmelinUserId"), answer(again).getString("solmelinUserId"));
        assertFalse(server.game.account(SolmelinProxy.iloveapi.get_simpleId()).getBoolean("leaving"));
    }

    @Test
    public void aLoginScreenFailingWithoutAMessageAnswersTheErrorAndFreesTheLogin() throws Exception {
        long token = ask("{\"cmd\":\"LoginWithSolmelin\"}");
        ShadowActivity.IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
        // The result code -99 comes with only a "code" extra of -999 and no message; the expected
        // errMsg is built from that code.
        shadowOf(game.get()).receiveResult(started.intent, -99, new Intent().putExtra("code", -999));
        JSONObject failed = answer(token);
        assertEquals(1, failed.getInt("result"));
        assertEquals("LOGIN_ERROR with no message, code -999", failed.getString("errMsg"));
        // This ask does not throw, which proves the failed login released the one-at-a-time slot.
        ask("{\"cmd\":\"LoginWithSolmelin\"}");
    }

    @Test
    public void linkingAnswersWhenTheLinkingScreenCloses() throws Exception {
        long token = ask("{\"cmd\":\"Linking\"}");
        ShadowActivity.IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
        // The request code is how the game tells the linking screen's result apart from the login
        // screen's.
        assertEquals(SolmelinProxy.kRequestCode_Linking, started.requestCode);
        ILoveLinkingActivity screen = Robolectric.buildActivity(ILoveLinkingActivity.class, started.intent).setup().get();
        // Backing out of the linking screen is enough to make the command answer 0; no data intent
        // is passed back.
        screen.onBackPressed();
        shadowOf(game.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        assertEquals(0, answer(token).getInt("result"));
    }

    @Test
    public void eachPageCommandOpensItsPageAndAnswersWhenTheBackKeyClosesIt() throws Exception {
        String[][] pages = {{"OpenEvent", "intro?type=event"}, {"OpenHelp", "help"}, {"OpenHomepage", "homepage"}, {"OpenIntro", "intro"}};
        for (String[] page : pages) {
            long token = ask("{\"cmd\":\"" + page[0] + "\"}");
            // The WebView is looked for inside the page view, which also matches if the page
            // itself is a WebView.
            WebView web = find(page(), WebView.class);
            assertEquals("https://" + StandInServer.GAME_HOST + "/page/" + page[1], shadowOf(web).getLastLoadedUrl());
            // The back key goes to the game activity, not the web view; it closes the page and
            // answers, and the null check makes sure the next command starts with no page
            // attached.
            game.get().onBackPressed();
            assertEquals(0, answer(token).getInt("result"));
            assertNull(page());
        }
    }

    @Test
    public void theHomepageOverTheGameLeavesTheEngineRunningThroughOnePause() throws Exception {
        long token = ask("{\"cmd\":\"OpenHomepage\"}");
        game.pause();
        assertFalse(game.get().mUnityPlayer.isPaused());
        // Adjust.resumed turns false on this pause even though the Unity player did not pause, so
        // tracking and engine pausing are handled separately.
        assertFalse("the trackers hear every pause", Adjust.resumed);
        game.resume();
        assertTrue(Adjust.resumed);
        page().Close();
        // Waiting for the answer ensures the close has fully gone through before the next pause is
        // checked.
        answer(token);
        game.pause();
        assertTrue(game.get().mUnityPlayer.isPaused());
        game.resume();
        assertFalse(game.get().mUnityPlayer.isPaused());
    }

    @Test
    public void exitPopupShowsTheExitPopupAndCancelledAnswersOne() throws Exception {
        long token = ask("{\"cmd\":\"ExitPopup\"}");
        AlertDialog popup = TestSupport.popup();
        // The popup text is compared with the SDK's string resource, so a change to that resource
        // does not break the test.
        assertEquals(game.get().getString(com.solmelin.ilovegamesdk.R.string.ilove_msg_exit_popup), shadowOf(popup).getMessage().toString());
        // its confirm ends the process (SolmelinProxy's exit listener calls System.exit) and is not run here
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JSONObject answer = answer(token);
        assertEquals(1, answer.getInt("result"));
        assertEquals("종료를 취소했습니다.", answer.getString("errMsg"));
        assertFalse(game.get().isFinishing());
    }

    @Test
    public void chargeIsCancelledAtTheStoreAsItShipsAndPaidAnswersTheLogId() throws Exception {
        JSONObject cancelled = answer(ask("{\"cmd\":\"Charge\",\"inAppProductKey\":\"IAP0001\",\"logId\":\"log-501\"}"));
        assertEquals(101, cancelled.getInt("result"));
        assertEquals("User canceled.", cancelled.getString("errMsg"));
        assertTrue(server.game.requests("/purchase").isEmpty());

        // The lambda returns true for any sku; the asserts below show this makes the next charge
        // go through.
        IabHelper.purchaseScreen = sku -> true;
        JSONObject paid = answer(ask("{\"cmd\":\"Charge\",\"inAppProductKey\":\"IAP0002\",\"logId\":\"log-502\"}"));
        assertEquals(0, paid.getInt("result"));
        assertEquals("log-502", paid.getString("logId"));
        StandInServer.Request purchase = server.game.requests("/purchase").get(0);
        assertEquals("flyff.gem.500", purchase.param("productid"));
        assertEquals(1, server.game.verifiedReceipts.size());
    }
}
