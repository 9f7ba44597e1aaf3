/*
 * Exercises the bridge commands answered straight from the SDK or the game server, and the
 * malformed requests the bridge rejects. The static ask and answer here are shared with
 * BridgeScreensTest. ask passes JSON to ApiClient.request with target "GameObject" and method
 * "OnSdkAnswer" and returns a token. answer polls UnityPlayer.messages until a message with that
 * token arrives and parses its content. A bad request fails by throwing from ask, which refused
 * checks. A call the server rejects is still answered, with result 1 and an errMsg.
 */
package com.solmelin.flyff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.adjust.sdk.Adjust;
import com.google.android.gms.games.Games;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solmelin.TestSupport;
import com.solmelin.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The bridge's commands that answer from the SDK and the game server, and the requests it refuses. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private StandInServer server;
    private ActivityController<UnityPlayerNativeActivity> game;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.fresh();
        game = TestSupport.startGame();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends a command as Unity does; the token its answer will carry. */
    static long ask(String json) {
        // The token comes back at once; the answer arrives later as a UnitySendMessage to the same
        // game object and method named here.
        return ApiClient.getInstance().request(json, "GameObject", "OnSdkAnswer");
    }

    /** The content of the answer UnitySendMessage delivered to the game object for the token, once it came. */
    static JSONObject answer(long token) throws Exception {
        // A one-element array, because the lambda below may only capture effectively final locals
        // yet must hand back what it found.
        JsonObject[] found = {null};
        TestSupport.waitFor(() -> {
            // The shared list is iterated under its own monitor, so code that adds under the same
            // monitor cannot change it mid-loop.
            synchronized (UnityPlayer.messages) {
                for (UnityPlayer.Message message : UnityPlayer.messages) {
                    JsonObject sent = JsonParser.parseString(message.message).getAsJsonObject();
                    // A message counts only when its token and its target object and method all
                    // match; the loop does not break, so with several matches the last one wins.
                    if (sent.get("asyncToken").getAsLong() == token && message.gameObject.equals("GameObject") && message.method.equals("OnSdkAnswer")) {
                        found[0] = sent;
                    }
                }
            }
            return found[0] != null;
        });
        // The content is itself a JSON string inside the message, so it is parsed a second time,
        // now with org.json.
        return new JSONObject(found[0].get("content").getAsString());
    }

    /**
     * Passes only if ask throws a RuntimeException with exactly this message. If ask returns
     * instead, fail throws an AssertionError, which is not a RuntimeException, so the catch below
     * does not swallow it.
     */
    static void refused(String json, String error) {
        try {
            ask(json);
            fail("taken: " + json);
        } catch (RuntimeException e) {
            assertEquals(error, e.getMessage());
        }
    }

    @Test
    public void serverListAnswersTheServersSorted() throws Exception {
        JSONObject answer = answer(ask("{\"cmd\":\"ServerList\"}"));
        assertEquals(0, answer.getInt("result"));
        // serverList arrives as a JSON string inside the answer and needs its own parse; the order
        // checked here matches the sort=asc sent to /serverlist.
        JSONArray servers = new JSONArray(answer.getString("serverList"));
        assertEquals("Mars", servers.getJSONObject(0).getString("name"));
        assertEquals(2, servers.getJSONObject(1).getInt("id"));
        assertEquals("asc", server.game.requests("/serverlist").get(0).param("sort"));
    }

    @Test
    public void healthCheckServerPassesAKnownServer() throws Exception {
        assertEquals(0, answer(ask("{\"cmd\":\"HealthCheckServer\",\"serverId\":2}")).getInt("result"));
        // The numeric serverId 2 reaches the server as the string parameter "2".
        assertEquals("2", server.game.requests("/servercheck").get(0).param("server_id"));
    }

    @Test
    public void playerInfoIsKeptAndSentAgainWhenTheGameResumes() throws Exception {
        // The "dia" value is stored at the server as "gold", and no "userdata" field is sent.
        JSONObject answer = answer(ask("{\"cmd\":\"PlayerInfo\",\"playerid\":\"p9\",\"name\":\"Rion\",\"serverid\":\"1\",\"level\":\"12\",\"exp\":\"340\",\"vip\":\"1\",\"dia\":\"70\"}"));
        assertEquals(0, answer.getInt("result"));
        assertEquals("70", server.game.players.get("1/p9").getString("gold"));
        assertFalse(server.game.players.get("1/p9").has("userdata"));

        // A pause and resume resend the kept player info, so a second /playerinfo request appears
        // without any new command.
        game.pause().resume();
        TestSupport.waitFor(() -> server.game.requests("/playerinfo").size() == 2);
    }

    @Test
    public void getPushAnswersTheSetting() throws Exception {
        assertTrue(answer(ask("{\"cmd\":\"GetPush\"}")).getBoolean("pushEnabled"));
    }

    @Test
    public void togglePushTurnsTheSettingAtTheServer() throws Exception {
        JSONObject answer = answer(ask("{\"cmd\":\"TogglePush\"}"));
        assertEquals(0, answer.getInt("result"));
        assertFalse(answer.getBoolean("pushEnabled"));
        assertFalse(server.game.settings.getBoolean("pushEnabled"));
    }

    @Test
    public void isVisibleFriendAnswersTrue() throws Exception {
        long token = ask("{\"cmd\":\"IsVisibleFriend\"}");
        // The first command sent after setUp is given token 1.
        assertEquals(1, token);
        assertTrue(answer(token).getBoolean("isVisibleFriend"));
    }

    @Test
    public void sendTrackingReachesTheTrackers() throws Exception {
        assertEquals(0, answer(ask("{\"cmd\":\"SendTracking\",\"token\":\"Stage Clear\"}")).getInt("result"));
        // The tracking token "Stage Clear" reaches Adjust as "stage_clear"; only the latest event
        // is checked, since earlier ones may come from the start itself.
        assertEquals("stage_clear", Adjust.events.get(Adjust.events.size() - 1));
    }

    @Test
    public void achievementUnlockAnswersAtOnceAndPlayGamesUnlocksIt() throws Exception {
        // The unlocked set is static, so it is cleared first so that the wait below sees only this
        // test's unlock.
        Games.Achievements.unlocked.clear();
        // The command answers 0 before Play Games is called, so the unlock itself has to be waited
        // for.
        assertEquals(0, answer(ask("{\"cmd\":\"AchievementUnlock\",\"achievementId\":\"CgkIboss2\"}")).getInt("result"));
        TestSupport.waitFor(() -> !Games.Achievements.unlocked.isEmpty());
        // The recorded entry ends with "/CgkIboss2", so the id is appended after a prefix rather
        // than stored bare.
        assertTrue(Games.Achievements.unlocked.iterator().next().endsWith("/CgkIboss2"));
    }

    @Test
    public void showAchievementOpensPlayGamesAchievementsAndLetsThePauseThrough() throws Exception {
        assertEquals(0, answer(ask("{\"cmd\":\"ShowAchievement\"}")).getInt("result"));
        // The achievements activity starts after the answer, so the test peeks until it has been
        // recorded and only then takes it.
        TestSupport.waitFor(() -> shadowOf(game.get()).peekNextStartedActivityForResult() != null);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(game.get()).getNextStartedActivityForResult().intent.getAction());
        // With the achievements screen started over the game, this pause does not pause the Unity
        // player.
        game.pause();
        assertFalse(game.get().mUnityPlayer.isPaused());
    }

    @Test
    public void couponRedeemsTheCodeWithTheServersText() throws Exception {
        String code = server.game.issueCoupon("다이아 100개");
        assertEquals(0, answer(ask("{\"cmd\":\"Coupon\",\"couponNumber\":\"" + code + "\"}")).getInt("result"));
        // The toast combines the text the server issued the coupon with and a fixed suffix.
        assertEquals("다이아 100개 쿠폰 보상을 우편함으로 보냈습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badRequestsThrowAndFailedCallsAnswerOne() throws Exception {
        // Each of these fails inside ask, before any token is issued: an unknown command, a
        // missing couponNumber, a top-level array, and a serverId of 0.
        refused("{\"cmd\":\"Teleport\"}", "커맨드가 존재하지 않습니다.");
        refused("{\"cmd\":\"Coupon\"}", "key 'couponNumber'가 존재하지 않습니다.");
        refused("[\"Coupon\"]", "JsonElement 인스턴스가 JsonObject형식이 아닙니다.");
        refused("{\"cmd\":\"HealthCheckServer\",\"serverId\":0}", "'serverId' 프로퍼티가 유효하지 않습니다.");

        // A serverId of 9 passes the check that rejects 0, so the request is sent, and the
        // server's unknown-server reply comes back as result 1.
        JSONObject unknown = answer(ask("{\"cmd\":\"HealthCheckServer\",\"serverId\":9}"));
        assertEquals(1, unknown.getInt("result"));
        assertEquals("없는 서버입니다: 9", unknown.getString("errMsg"));
        String code = server.game.issueCoupon("골드 500");
        // The first redemption uses up the coupon, so the second one answers with the already-used
        // error.
        answer(ask("{\"cmd\":\"Coupon\",\"couponNumber\":\"" + code + "\"}"));
        assertEquals("이미 사용한 쿠폰입니다.", answer(ask("{\"cmd\":\"Coupon\",\"couponNumber\":\"" + code + "\"}")).getString("errMsg"));
    }
}
