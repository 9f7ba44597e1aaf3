package com.solmelin;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.google.gson.JsonParser;
import com.solmelin.api.ILoveLinkingActivity;
import com.solmelin.api.Settings;
import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.UnityPlayerNativeActivity;
import com.solmelin.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The run example: it does the Unity engine's part and no more. It starts the stand-in servers,
 * launches SplashActivity as the launcher would, grants what the device's user would grant, then
 * sends the commands of src/test/resources/run-commands.jsonl to ApiClient.request and prints each
 * answer as UnitySendMessage delivers it, doing the player's part where a screen waits. Run it with
 * the README's run command.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        StandInServer server = TestSupport.fresh();
        try {
            UnityPlayerNativeActivity game = TestSupport.startGame().get();
            System.out.println("SDK initialised from the stand-in: event page " + Settings.get_eventsite() + ", sender id " + Settings.get_sender_id());
            System.out.println(game.getClass().getSimpleName() + " is up");
            for (String line : Files.readAllLines(Paths.get("src/test/resources/run-commands.jsonl"))) {
                // the coupon is one the game's operator issued at the stand-in
                String json = line.replace("$COUPON", line.contains("$COUPON") ? server.game.issueCoupon("다이아 100개") : "");
                System.out.println("> " + json);
                int answered = UnityPlayer.messages.size();
                try {
                    ApiClient.getInstance().request(json, "GameObject", "OnSdkAnswer");
                } catch (RuntimeException e) {
                    System.out.println("  thrown: " + e);
                    continue;
                }
                // the player's part where a screen waits
                switch (JsonParser.parseString(json).getAsJsonObject().get("cmd").getAsString()) {
                    case "LoginWithSolmelin":
                        TestSupport.playAsGuest(game);
                        break;
                    case "Linking":
                        ShadowActivity.IntentForResult linking = shadowOf(game).getNextStartedActivityForResult();
                        ILoveLinkingActivity screen = Robolectric.buildActivity(ILoveLinkingActivity.class, linking.intent).setup().get();
                        screen.onBackPressed();
                        shadowOf(game).receiveResult(linking.intent, shadowOf(screen).getResultCode(), null);
                        break;
                    case "OpenEvent": case "OpenHelp": case "OpenHomepage": case "OpenIntro":
                        game.onBackPressed();
                        break;
                    case "ExitPopup":
                        TestSupport.popup().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                        break;
                }
                TestSupport.waitFor(() -> UnityPlayer.messages.size() > answered);
                System.out.println("< " + UnityPlayer.messages.get(answered));
            }
        } finally {
            server.stop();
        }
    }
}
