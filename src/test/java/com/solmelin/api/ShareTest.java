/*
 * Drives ILoveShareActivity by tapping its targets by view tag (100 Facebook, 200 Kakao, 300 the
 * cafe). It checks what reaches the StandInServer, the WebDialog feed, the started intent or
 * Glink. Each test starts from a fresh server, no Facebook session, an empty feed and
 * ShareManager's static "shared" field reset by reflection. A listener records each share target
 * reported. The game activity is set up and the SDK started before every screen is opened.
 */
package com.solmelin.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.naver.glink.android.sdk.Glink;
import com.solmelin.TestSupport;
import com.solmelin.flyff.UnityPlayerNativeActivity;
import com.solmelin.flyff.api.common.IloveApi;
import com.solmelin.social.manager.ShareManager;
import com.solmelin.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share screen: Facebook with an uploaded image and its reward, Kakao, the cafe, and what stops a share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Base URL of the game host; expected upload, S3, page and image URLs are built on it.
     */
    private static final String HOST = "https://" + StandInServer.GAME_HOST;
    /**
     * Remote image passed as "imageurl" to the Kakao and cafe shares and as the picture of the
     * direct FacebookManager post.
     */
    private static final String IMAGE = HOST + "/image/banner.png?w=600&h=315&color=ffcc00";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Share targets reported to the external result listener, in order; a share that is stopped
     * adds nothing.
     */
    private final List<String> heard = new ArrayList<>();
    private StandInServer server;
    private UnityPlayerNativeActivity game;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.fresh();
        Session.setActiveSession(null);
        WebDialog.feed.clear();
        // ShareManager keeps a static "shared" field; clearing it by reflection keeps one test's
        // value from reaching the next.
        Field shared = ShareManager.class.getDeclaredField("shared");
        shared.setAccessible(true);
        shared.set(null, null);
        // The listener is static, so it is set before any screen opens and cleared in tearDown.
        ILoveShareActivity.setExternalResultListener(heard::add);
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        // The share screens use the started SDK (IloveApi.getInstance() and its cover view), so it
        // is started on the game activity first.
        TestSupport.startSdk(game);
    }

    @After
    public void tearDown() {
        ILoveShareActivity.setExternalResultListener(null);
        server.stop();
    }

    /** Logs a player in as the SDK's login does; answers the user. */
    private String logIn() throws Exception {
        // storeAccount puts the account on the server and returns the user id, which later appears
        // in the upload's object name and the reward key.
        String user = LoginTest.storeAccount(server, "sharer", "pw-7");
        TestSupport.logIn(IloveApi.getInstance());
        return user;
    }

    /**
     * setup() runs create, start and resume. A screen that finishes in onCreate, as the one with
     * every target disabled does, is therefore already finishing when this returns.
     */
    private ILoveShareActivity screen(Intent extras) {
        return Robolectric.buildActivity(ILoveShareActivity.class, new Intent(app, ILoveShareActivity.class).putExtras(extras)).setup().get();
    }

    /**
     * Targets are found by tag under the content view and clicked like a user tap.
     */
    private static void tap(ILoveShareActivity screen, int tag) {
        screen.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
    }

    /**
     * Writes a 120x90 solid-colour PNG to the cache dir. The stored upload is later checked to
     * start with the JPEG bytes FF D8, so the share converts it.
     */
    private File shot() throws Exception {
        File file = new File(app.getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(51, 102, 255));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void aFacebookShareUploadsTheImageOnceAndItsPostEarnsTheRewardOnce() throws Exception {
        String user = logIn();
        Intent extras = new Intent().putExtra("title", "Flyff").putExtra("message", "Lv.60 달성!").putExtra("imagepath", shot().getPath());
        // Two taps on two fresh screens with the same extras. After the i-th tap the loop waits
        // for the i-th /post, so the second share never overlaps the first; `shares` exists
        // because the lambda needs an effectively final copy of i.
        for (int i = 1; i <= 2; i++) {
            tap(screen(extras), 100);
            int shares = i;
            TestSupport.waitFor(() -> server.game.requests("/post").size() == shares);
        }

        // Only one stored object after two shares: the image is uploaded once. Its name is
        // "flyff-share/share/7", the user id, digits and ".jpg".
        assertEquals(1, server.game.stored.size());
        String object = server.game.stored.keySet().iterator().next();
        assertTrue(object.matches("flyff-share/share/7" + user + "\\d+\\.jpg"));
        String url = HOST + "/s3/" + object;
        assertEquals(url, server.game.requests("/upload").get(0).param("uri"));
        assertEquals(1, server.game.requests("/upload").size());
        byte[] served;
        // Fetches the object back over HTTP from /s3/ to show the served bytes equal the stored
        // ones.
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(server.game.stored.get(object), served);
        assertEquals((byte) 0xFF, served[0]);
        assertEquals((byte) 0xD8, served[1]);

        // One feed story per share, each carrying the uploaded picture, the Android landing page
        // and the message as its name.
        assertEquals(2, WebDialog.feed.size());
        for (Bundle story : WebDialog.feed.values()) {
            assertEquals(url, story.getString("picture"));
            assertEquals(HOST + "/page/landing?os=android", story.getString("link"));
            assertEquals("Lv.60 달성!", story.getString("name"));
        }
        assertEquals(Arrays.asList("FACEBOOK", "FACEBOOK"), heard);
        // The reward is keyed "user/pst0001" and appears once although the post was made twice.
        assertEquals("[" + user + "/pst0001]", server.game.postRewards.keySet().toString());
    }

    @Test
    public void aFacebookPostWithoutAnOpenSessionFailsAndTheNextLoginAnswers() throws Exception {
        List<String> answers = new ArrayList<>();
        FacebookManager.FacebookResultListener listener = new FacebookManager.FacebookResultListener() {
            public void onSuccess(FacebookResultMessage message) {
                answers.add("ok");
            }

            public void onError(FacebookResultMessage message) {
                answers.add(message.getCode() + " " + message.getMessage());
            }
        };
        // A new FacebookManager with no opened session answers post synchronously with onError,
        // code -1. The later login answers onSuccess asynchronously, which is why the test waits
        // for a second answer.
        FacebookManager manager = new FacebookManager();
        manager.initSession(game);
        manager.post(game, "Flyff", "", "", "", HOST, IMAGE, listener);
        assertEquals(Arrays.asList("-1 Session is not opened."), answers);
        manager.login(game, listener);
        TestSupport.waitFor(() -> answers.size() == 2);
        assertEquals("ok", answers.get(1));
    }

    @Test
    public void aKakaoShareStartsTheTalkAppWithTheMessageImageAndLink() throws Exception {
        // The Kakao share needs no login. It starts an ACTION_SEND intent whose data is a
        // kakaolink URI; its "objs" parameter is a JSON array of the message text, the image with
        // width 600, and a fixed text whose action opens the landing page.
        ILoveShareActivity screen = screen(new Intent().putExtra("message", "같이 사냥해요").putExtra("imageurl", IMAGE));
        tap(screen, 200);

        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri link = sent.getData();
        assertEquals("kakaolink", link.getScheme());
        assertEquals("f1o5t6g2hmuce2bumbu", link.getQueryParameter("appkey"));
        JSONArray parts = new JSONArray(link.getQueryParameter("objs"));
        assertEquals("같이 사냥해요", parts.getJSONObject(0).getString("text"));
        assertEquals(IMAGE, parts.getJSONObject(1).getString("src"));
        assertEquals(600, parts.getJSONObject(1).getInt("width"));
        assertEquals("플라이프에서 함께 모험해요!", parts.getJSONObject(2).getString("text"));
        assertEquals(HOST + "/page/landing?os=android", parts.getJSONObject(2).getJSONObject("action").getString("url"));
    }

    @Test
    public void aCafeShareOpensTheCafesImageWriting() {
        ILoveShareActivity screen = screen(new Intent().putExtra("title", "보스 처치").putExtra("message", "드디어!").putExtra("imageurl", IMAGE));
        // The cafe share hands Glink the screen string "image-write 5", the title and the image
        // URL, and the share activity itself. The message "드디어!" does not appear in it.
        tap(screen, 300);

        assertEquals("image-write 5 보스 처치 " + IMAGE, Glink.screen);
        assertEquals(screen, Glink.activity);
    }

    @Test
    public void noTargetOfflineOrARefusedUploadShareNothing() throws Exception {
        // With all three targets disabled, the screen finishes in onCreate and toasts that sharing
        // is unavailable.
        ILoveShareActivity none = screen(new Intent().putExtra("enablefb", false).putExtra("enablekakao", false).putExtra("enablenaver", false));
        assertTrue(none.isFinishing());
        assertEquals("공유하기를 이용할 수 없습니다.", ShadowToast.getTextOfLatestToast());

        ILoveShareActivity screen = screen(new Intent().putExtra("imagepath", shot().getPath()));
        assertFalse(screen.isFinishing());
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the Facebook tap only toasts the check-network message. The
        // previous network info is kept so it can be restored afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(screen, 100);
        assertEquals(app.getString(com.solmelin.ilovegamesdk.R.string.ilove_msg_check_network_status), ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(connected);
        // Changing the server's S3 secret key makes the upload fail. The cover view shows during
        // the attempt and hides after it, and nothing is stored, posted to the feed or reported.
        server.game.settings.getJSONObject("awsS3").put("secretKey", "another-secret");
        tap(screen, 100);
        assertTrue(IloveApi.getInstance().getCoverView().isShow());
        TestSupport.waitFor(() -> !IloveApi.getInstance().getCoverView().isShow());
        assertTrue(server.game.stored.isEmpty());
        assertTrue(WebDialog.feed.isEmpty());
        assertTrue(heard.isEmpty());
    }
}
