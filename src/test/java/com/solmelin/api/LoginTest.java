/*
 * Tests the SDK's login screens and the shared helpers that LinkingTest also uses.
 * ILoveLoginActivity is opened through LoginWithUI. A first login shows a consent panel whose
 * check boxes and buttons are found by walking the view tree. A returning account, stored in the
 * login preferences by storeAccount, logs in with no panel, and KakaoLoginActivity does so with no
 * screen at all. popup and answer wait for an AlertDialog to show and then to close, so a test can
 * chain one popup after another without picking up a stale one.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The login screens: a first guest login with its consent panel, a returning login without UI, the error popup. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Request code for LoginWithUI; the screen that showErrorPopup reopens uses it too.
     */
    private static final int LOGIN = 292912;
    private StandInServer server;
    private Activity game;
    private Ilovegame api;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.fresh();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = TestSupport.startSdk(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Registers a guest account at the stand-in and stores it on the device as a first login would. */
    static String storeAccount(StandInServer server, String id, String password) {
        // register returns the server's username for the new account, and the id and password go
        // under the keys a returning login reads.
        String user = server.game.register(id, password);
        // commit writes synchronously, so the next activity reads the account.
        RuntimeEnvironment.getApplication().getSharedPreferences(ILoveLoginActivity.ILOVELOGIN, 0).edit()
                .putString(ILoveLoginActivity.KEY_ID, id).putString(ILoveLoginActivity.KEY_PW, password).commit();
        return user;
    }

    /** The game asks for the login screen, which starts. */
    private ILoveLoginActivity openLogin() {
        api.LoginWithUI(game, LOGIN);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LOGIN, started.requestCode);
        return Robolectric.buildActivity(ILoveLoginActivity.class, started.intent).setup().get();
    }

    /**
     * Depth-first with each view before its children, in child order, so results follow layout
     * order; a view that is not a ViewGroup ends the loop at once, and the same list collects
     * every match.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** The consent panel's boxes: all, terms, privacy, alarm. */
    private static List<CheckBox> boxes(Activity screen) {
        // In layout order, index 1 is the terms box and index 2 the privacy box.
        return views(screen.findViewById(android.R.id.content), CheckBox.class, new ArrayList<CheckBox>());
    }

    /**
     * Clicks the first TextView (buttons included) whose text equals the string resource, or fails
     * the test if none does.
     */
    private static void press(Activity screen, int text) {
        for (TextView view : views(screen.findViewById(android.R.id.content), TextView.class, new ArrayList<TextView>())) {
            if (view.getText().toString().equals(screen.getString(text))) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + screen.getString(text));
    }

    static AlertDialog popup() throws Exception {
        // Waits until the newest dialog is showing, so a popup that opens after a network round
        // trip is caught.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void answer(AlertDialog popup, int button) throws Exception {
        popup.getButton(button).performClick();
        // Waiting for the dismissal keeps a later popup() call from returning this dialog again.
        TestSupport.waitFor(() -> !popup.isShowing());
    }

    @Test
    public void aFirstLoginWithTermsAndPrivacyRegistersLogsInAndGoesOnAsGuest() throws Exception {
        ILoveLoginActivity login = openLogin();
        boxes(login).get(1).performClick();
        boxes(login).get(2).performClick();
        press(login, R.string.ilove_msg_login_btn_agree);

        // The login screen starts the linking screen only after its server calls, so the test
        // peeks without consuming until it appears.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult linking = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("guest", linking.intent.getStringExtra("scheme"));
        ILoveLinkingActivity screen = Robolectric.buildActivity(ILoveLinkingActivity.class, linking.intent).setup().get();
        // Clicks the view tagged 300 and confirms the popup that follows, which closes the linking
        // screen with 1.
        screen.findViewById(android.R.id.content).findViewWithTag(300).performClick();
        answer(popup(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(screen).getResultCode());

        // Delivers the linking screen's result 1 to the login screen, which then finishes with 1
        // too.
        shadowOf(login).receiveResult(linking.intent, 1, null);
        assertEquals(1, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        // The SDK's username and private key must match the server's record for its simple id.
        assertEquals(server.game.account(api.get_simpleId()).getString("username"), api.get_username());
        assertEquals(server.game.account(api.get_simpleId()).getString("private_key"), api.getPrivateKey());
    }

    @Test
    public void theConsentPanelWantsBothBoxesDenyCancelsAndAFailedLoginEndsWithItsMessage() throws Exception {
        ILoveLoginActivity login = openLogin();
        boxes(login).get(1).performClick();
        press(login, R.string.ilove_msg_login_btn_agree);
        // With only the terms box checked, agree shows the need-all popup and sends neither
        // /register nor /login.
        AlertDialog missing = popup();
        assertEquals(login.getString(R.string.ilove_msg_login_need_all_accept), shadowOf(missing).getMessage().toString());
        answer(missing, DialogInterface.BUTTON_POSITIVE);
        assertTrue(server.game.received.stream().noneMatch(request -> request.path.equals("/register") || request.path.equals("/login")));

        // Deny closes the screen with RESULT_CANCELED.
        press(login, R.string.ilove_msg_login_btn_deny);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());

        storeAccount(server, "guest-wrongpw", "right-pw");
        // Overwriting the stored password makes the server reject the returning login.
        RuntimeEnvironment.getApplication().getSharedPreferences(ILoveLoginActivity.ILOVELOGIN, 0).edit()
                .putString(ILoveLoginActivity.KEY_PW, "wrong-pw").commit();
        ILoveLoginActivity returning = openLogin();
        TestSupport.waitFor(returning::isFinishing);
        // A failed login closes with -99, and its result intent carries the server's code -1003
        // and a non-empty message.
        assertEquals(-99, shadowOf(returning).getResultCode());
        assertEquals(-1003, shadowOf(returning).getResultIntent().getIntExtra("code", 0));
        // The stored id is sent as the login's username.
        assertEquals("guest-wrongpw", server.game.requests("/login").get(0).param("username"));
        assertFalse(shadowOf(returning).getResultIntent().getStringExtra("message").isEmpty());
    }

    @Test
    public void aReturningLoginWithoutUiEndsWithOne() throws Exception {
        String user = storeAccount(server, "guest-returning", "pw-1");
        KakaoLoginActivity kakao = Robolectric.buildActivity(KakaoLoginActivity.class).setup().get();
        TestSupport.waitFor(kakao::isFinishing);
        assertEquals(1, shadowOf(kakao).getResultCode());
        assertEquals(user, api.get_username());
    }

    @Test
    public void anAccountWaitingForItsUnregistrationGetsThePopupWhoseCancelKeepsTheUser() throws Exception {
        String user = storeAccount(server, "guest-leaving", "pw-2");
        TestSupport.waitFor(Robolectric.buildActivity(KakaoLoginActivity.class).setup().get()::isFinishing);
        // A one-element array lets the anonymous handler write the status, which the test waits on
        // until it reads 1000.
        final int[] unregistered = {0};
        api.Unregister(new ILoveResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.json.JSONObject result) {
                unregistered[0] = statusCode;
            }
        });
        TestSupport.waitFor(() -> unregistered[0] == 1000);

        KakaoLoginActivity kakao = Robolectric.buildActivity(KakaoLoginActivity.class).setup().get();
        // For an account waiting to be unregistered, KakaoLoginActivity shows this popup and stays
        // open until it is answered.
        AlertDialog leaving = popup();
        assertFalse(kakao.isFinishing());
        // Confirming sends /unregister_cancel with the user and unregister "N", clears the
        // account's leaving flag and closes with RESULT_CANCELED.
        answer(leaving, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(kakao::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(kakao).getResultCode());
        StandInServer.Request cancel = server.game.requests("/unregister_cancel").get(0);
        assertEquals(user, cancel.param("usersid"));
        assertEquals("N", cancel.param("unregister"));
        assertFalse(server.game.account("guest-leaving").getBoolean("leaving"));
    }

    @Test
    public void dismissingTheErrorPopupOpensTheLoginScreenAgain() throws Exception {
        api.showErrorPopup(game, -1003, "아이디 또는 비밀번호가 올바르지 않습니다.");
        AlertDialog error = popup();
        assertEquals("아이디 또는 비밀번호가 올바르지 않습니다.", shadowOf(error).getMessage().toString());
        // Confirming the error popup makes the game start ILoveLoginActivity again with the LOGIN
        // request code.
        answer(error, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult again = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ILoveLoginActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(LOGIN, again.requestCode);
    }
}
