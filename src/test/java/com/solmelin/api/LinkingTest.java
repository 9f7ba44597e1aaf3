/*
 * Drives the SDK's account-linking screen (ILoveLinkingActivity) against a StandInServer and
 * checks both what the screen shows and the /link, /logout requests the server records. Each test
 * first logs in a returning guest through KakaoLoginActivity without UI. It then has the game call
 * showLinking and clicks a sign-in button found by its tag. The helpers run in order: login, then
 * press, then closesWithOne or the popups, and they share the server, host activity and SDK fields
 * that setUp rebuilds before every test.
 */
package com.solmelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.facebook.Session;
import com.solmelin.TestSupport;
import com.solmelin.ilovegamesdk.R;
import com.solmelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The linking screen: a Facebook or Google account linked to the user, one linked elsewhere, a cancelled sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkingTest {

    /**
     * Request code handed to showLinking; press checks that the started intent comes back with it.
     */
    private static final int LINKING = 29262;
    /**
     * Tags of the Facebook and Google buttons; a button's tag plus one marks the view that
     * closesWithOne expects visible once the link is made (Facebook 100 gives 101).
     */
    private static final int FACEBOOK = 100;
    private static final int GOOGLE = 200;
    private StandInServer server;
    private Activity game;
    private Ilovegame api;

    @Before
    public void setUp() throws Exception {
        // the sign-in clients of an earlier test's screens outlive it
        for (String name : new String[]{"mFacebookManager", "mGoogleManager"}) {
            // The fields are static, so set with a null receiver clears them; getDeclaredField
            // throws if a field is renamed, which fails every test in setUp.
            Field manager = ILoveLinkingActivity.class.getDeclaredField(name);
            manager.setAccessible(true);
            manager.set(null, null);
        }
        // With no active session and PROCEED queued, a Facebook sign-in succeeds unless a test
        // queues CANCEL before pressing.
        Session.setActiveSession(null);
        Session.nextLogin = Session.Outcome.PROCEED;
        server = TestSupport.fresh();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = TestSupport.startSdk(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A returning guest login without UI; the user it logged in as. */
    private String login(String id) throws Exception {
        // With the id and password in the login preferences, KakaoLoginActivity finds a returning
        // account and logs in without showing anything.
        String user = LoginTest.storeAccount(server, id, "pw-" + id);
        // The username check holds only after that activity has finished itself, so the wait comes
        // first.
        TestSupport.waitFor(Robolectric.buildActivity(KakaoLoginActivity.class).setup().get()::isFinishing);
        assertEquals(user, api.get_username());
        return user;
    }

    /** The game opens the linking screen and the player presses a button on it. */
    private ILoveLinkingActivity press(int button) {
        api.showLinking(game, LINKING);
        // This pops the started intent, and the screen is built from that same intent so it sees
        // the extras the SDK put on it.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LINKING, started.requestCode);
        ILoveLinkingActivity screen = Robolectric.buildActivity(ILoveLinkingActivity.class, started.intent).setup().get();
        // findViewWithTag compares tags with equals, and the int is boxed to Integer, so the
        // buttons need Integer tags.
        screen.findViewById(android.R.id.content).findViewWithTag(button).performClick();
        return screen;
    }

    /** After the popup of a link made, the screen shows it linked and closes with 1. */
    private void closesWithOne(ILoveLinkingActivity screen, int button) throws Exception {
        AlertDialog linked = LoginTest.popup();
        assertEquals("계정이 연동되었습니다.", shadowOf(linked).getMessage().toString());
        LoginTest.answer(linked, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, screen.findViewById(android.R.id.content).findViewWithTag(button + 1).getVisibility());
        // Back on a linked screen closes it with result 1.
        screen.onBackPressed();
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void aFacebookAccountIsLinkedToTheUser() throws Exception {
        login("guest-fb");
        ILoveLinkingActivity screen = press(FACEBOOK);
        closesWithOne(screen, FACEBOOK);
        // Only one link has been made in this test, so the first /link request is the one to
        // check.
        StandInServer.Request link = server.game.requests("/link").get(0);
        // Facebook links send social "0"; Google sends "1" (checked below).
        assertEquals("0", link.param("social"));
        assertEquals(Session.getActiveSession().getAccessToken(), link.param("token"));
    }

    @Test
    public void aGoogleAccountIsLinkedAndAnotherAccountSigningInWithItMovesToItsUser() throws Exception {
        String first = login("guest-a");
        closesWithOne(press(GOOGLE), GOOGLE);
        assertEquals("1", server.game.requests("/link").get(0).param("social"));

        // another player's device: its own guest account, the same Google account
        RuntimeEnvironment.getApplication().getSharedPreferences(ILoveLinkingActivity.ILOVELINKING, 0).edit().clear().commit();
        // The linking preferences were cleared and this login overwrites the stored guest, so the
        // device now acts as guest-b.
        login("guest-b");
        ILoveLinkingActivity screen = press(GOOGLE);
        // The conflict popup names the user that already owns the Google account.
        AlertDialog conflict = LoginTest.popup();
        assertTrue(shadowOf(conflict).getMessage().toString().contains(first));
        LoginTest.answer(conflict, DialogInterface.BUTTON_POSITIVE);
        // Index 2 skips guest-a's link and guest-b's first /link request; the request sent after
        // the confirm asks not to overwrite.
        assertEquals("N", server.game.requests("/link").get(2).param("overwrite"));
        LoginTest.answer(LoginTest.popup(), DialogInterface.BUTTON_POSITIVE);

        TestSupport.waitFor(screen::isFinishing);
        // The screen closes with ILOVELINKING_MOVE, guest-b's account now belongs to the first
        // user, the SDK logs out once and its username becomes empty.
        assertEquals(ILoveLinkingActivity.ILOVELINKING_MOVE, shadowOf(screen).getResultCode());
        assertEquals(first, server.game.account("guest-b").getString("username"));
        assertEquals(1, server.game.requests("/logout").size());
        assertEquals("", api.get_username());
    }

    @Test
    public void aCancelledSignInKeepsTheScreenWithTheCancelMessage() throws Exception {
        login("guest-cancel");
        // Set before the press, so the sign-in started by the click is cancelled.
        Session.nextLogin = Session.Outcome.CANCEL;
        ILoveLinkingActivity screen = press(FACEBOOK);
        // The toast arrives asynchronously, so the test waits for it before comparing.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.ilove_msg_login_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(server.game.requests("/link").isEmpty());
    }
}
