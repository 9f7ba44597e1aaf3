package com.solmelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solmelin.api.ILoveLinkingActivity;
import com.solmelin.api.ILoveLoginActivity;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.listener.LoginResponseListener;
import com.solmelin.flyff.SplashActivity;
import com.solmelin.flyff.UnityPlayerNativeActivity;
import com.solmelin.flyff.api.common.IloveApi;
import com.solmelin.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test steps: a fresh SDK state, the stand-in servers, and waiting on the main looper. */
public final class TestSupport {

    /** The game token the manifest gives. */
    public static final String TOKEN = "flyff-game-token-7e1c";

    private TestSupport() {
    }

    /** Forgets the SDK a previous test made (its statics outlive a test) and starts the stand-ins. */
    public static StandInServer fresh() throws Exception {
        Field instance = IloveApi.class.getDeclaredField("ilovegame");
        instance.setAccessible(true);
        instance.set(null, null);
        Ilovegame.httpClient = null;
        // the bridge, its proxy and the commands waiting for an answer
        for (String name : new String[]{"ApiClient", "SolmelinProxy", "api.LoginWithSolmelinHandler", "api.solmelin.ChargeHandler",
                "api.solmelin.CouponHandler", "api.solmelin.ExitPopupHandler", "api.solmelin.LinkingHandler", "api.solmelin.OpenEventHandler",
                "api.solmelin.OpenHelpHandler", "api.solmelin.OpenHomepageHandler", "api.solmelin.OpenIntroHandler"}) {
            Class<?> type = Class.forName("com.solmelin.flyff." + name);
            Field field = type.getDeclaredField(name.startsWith("api") ? "s_currentHandler" : "s_instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        SolmelinProxy.iloveapi = null;
        SolmelinProxy.onPauseByPass = false;
        Settings.clear();
        Settings.set_sdkinit(false);
        UnityPlayer.messages.clear();
        return StandInServer.start(TOKEN);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The SDK a game makes for its activity, once its /init is answered. */
    public static Ilovegame startSdk(Activity activity) throws InterruptedException {
        Ilovegame api = IloveApi.getInstance(TOKEN, "kr", false, activity, RuntimeEnvironment.getApplication(), null);
        waitFor(Settings::is_sdkinit);
        return api;
    }

    /** Starts the game as the launcher does: storage granted, the splash, the SDK's init, the game's activity. */
    public static ActivityController<UnityPlayerNativeActivity> startGame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(splash).getNextStartedActivityForResult();
        ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        waitFor(Settings::is_sdkinit);
        return game;
    }

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** Logs the account kept on the device in through the SDK's login, and waits until it is in. */
    public static void logIn(Ilovegame api) throws Exception {
        assertTrue(api.IsValidLogin());
        api.Login(new LoginResponseListener() {
            public void onSuccess() {
            }

            public void onRetry() {
            }

            public void onFail(int code, org.json.JSONObject data) {
            }

            public void onUnregistered(org.json.JSONObject data) {
            }
        });
        waitFor(Settings::get_islogin);
    }

    /** The alert dialog showing now, once it shows. */
    public static AlertDialog popup() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The player's part on the login screen the game opened: agree to the terms and the privacy
     * policy (a first login), then go on as a guest on the linking screen; each screen's result goes back to its caller.
     */
    public static void playAsGuest(Activity game) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        ILoveLoginActivity login = Robolectric.buildActivity(ILoveLoginActivity.class, started.intent).setup().get();
        View panel = login.findViewById(android.R.id.content);
        List<CheckBox> boxes = views(panel, CheckBox.class, new ArrayList<CheckBox>());
        if (!boxes.isEmpty()) { // a kept account logs in without the terms
            boxes.get(1).performClick();
            boxes.get(2).performClick();
        }
        for (TextView button : views(panel, TextView.class, new ArrayList<TextView>())) {
            if (button.getText().toString().equals(login.getString(com.solmelin.ilovegamesdk.R.string.ilove_msg_login_btn_agree))) {
                button.performClick();
            }
        }
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult linking = shadowOf(login).getNextStartedActivityForResult();
        ILoveLinkingActivity guest = Robolectric.buildActivity(ILoveLinkingActivity.class, linking.intent).setup().get();
        guest.findViewById(android.R.id.content).findViewWithTag(300).performClick();
        popup().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(guest::isFinishing);
        shadowOf(login).receiveResult(linking.intent, shadowOf(guest).getResultCode(), null);
        shadowOf(game).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }
}
