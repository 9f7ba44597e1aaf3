package com.solmelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.common.IloveApi;
import com.solmelin.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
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
}
