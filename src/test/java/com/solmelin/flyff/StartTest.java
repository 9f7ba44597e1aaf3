/*
 * Exercises the launch path from SplashActivity. When storage permissions are already granted, the
 * splash starts UnityPlayerNativeActivity and the SDK init runs. The test waits on
 * Settings.is_sdkinit and checks the headers of the /init request. Otherwise the splash starts
 * ILovePermissionActivity. These tests take that intent, replace its PERMISSION_LIST extra, and
 * drive the pager buttons and onRequestPermissionsResult directly. No game activity is started in
 * setUp here; only the server is prepared.
 */
package com.solmelin.flyff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solmelin.TestSupport;
import com.solmelin.api.ILovePermissionActivity;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Settings;
import com.solmelin.flyff.api.common.IloveApi;
import com.solmelin.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start as the launcher does it: permissions, the SDK's init, the Unity activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Granting both before the splash is built makes it skip the permission screen and start the
     * game directly.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.fresh();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void grantedPermissionsInitialiseTheSdkAndStartTheGame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The SDK init finishes after the splash has already handed over to the game, so it has to
        // be waited for.
        TestSupport.waitFor(Settings::is_sdkinit);
        StandInServer.Request init = server.game.requests("/init").get(0);
        assertEquals(TestSupport.TOKEN, init.header("Token"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), init.header("Packagename"));
        // The event page address is taken from the init reply, so it shows that the reply was
        // read.
        assertEquals("https://gameapi.publisher.example/page/event", Settings.get_eventsite());
    }

    @Test
    public void aWrongTokenFailsTheInitAndTheHandlerHearsIt() throws Exception {
        // A status of 0 serves as "not heard yet"; a failure reported with status 0 would never
        // end the wait below.
        final int[] failed = {0};
        // The splash is only constructed, not taken through its lifecycle, so it does not start an
        // init of its own that could race with this one.
        IloveApi.getInstance("not-the-game-token", "kr", false, Robolectric.buildActivity(SplashActivity.class).get(),
                RuntimeEnvironment.getApplication(), new ILoveResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, JSONObject result) {
                        failed[0] = statusCode;
                    }
                });
        TestSupport.waitFor(() -> failed[0] != 0);
        // A wrong token reaches onFailure with status -100 and leaves the SDK uninitialised.
        assertEquals(-100, failed[0]);
        assertFalse(Settings.is_sdkinit());
    }

    private ILovePermissionActivity permissionScreen() {
        // One permission that has a page and one that is not a storage permission, so the pager
        // has two pages to walk through.
        return permissionScreen(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
    }

    private ILovePermissionActivity permissionScreen(String... permissions) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // No permissions are granted in these tests, so the splash must go to the permission
        // screen rather than the game.
        assertEquals(ILovePermissionActivity.class.getName(), intent.getComponent().getClassName());
        // The list written here replaces whatever list the splash asked for, so each test controls
        // exactly which permissions are shown.
        intent.putExtra(ILovePermissionActivity.PERMISSION_LIST, permissions);
        return Robolectric.buildActivity(ILovePermissionActivity.class, intent).setup().get();
    }

    /** The first view of the type under view whose text, when it has one, is text (null: any). */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A text may be passed only when the type is Button or a subclass, because the view is
        // cast to Button to read its text. The view itself is checked before its children, and a
        // button with other text does not stop the search.
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void thePermissionScreenShowsAPagePerPermissionAndGrantingStartsTheSdk() throws Exception {
        ILovePermissionActivity screen = permissionScreen();
        View root = screen.findViewById(android.R.id.content);
        ViewPager pager = find(root, ViewPager.class, null);
        // Two pages, one for each permission in the list.
        assertEquals(2, pager.getAdapter().getCount());
        Button next = find(root, Button.class, "다음");
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        // On the last page, "다음" requests the permissions instead of paging, which is why a
        // request is recorded after the second click.
        next.performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The request code 1100 is passed back as the screen would receive it; with both
        // permissions granted, the screen finishes and the SDK init starts.
        screen.onRequestPermissionsResult(1100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        TestSupport.waitFor(Settings::is_sdkinit);
    }

    @Test
    public void aPermissionWithoutAPageIsStillAskedFor() {
        ILovePermissionActivity screen = permissionScreen(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View root = screen.findViewById(android.R.id.content);
        // READ_CALENDAR gets no page, so only one page is shown, yet the single click still
        // requests both permissions.
        assertEquals(1, find(root, ViewPager.class, null).getAdapter().getCount());
        find(root, Button.class, "다음").performClick();
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void denyingShowsAnExitPopupThatCannotBeCancelled() {
        ILovePermissionActivity screen = permissionScreen();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS};
        // One denial is enough: the screen stays open behind a dialog the user cannot cancel, and
        // its message names the denied READ_CONTACTS permission.
        screen.onRequestPermissionsResult(1100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertFalse(shadowOf(popup).isCancelable());
        assertTrue(shadowOf(popup).getMessage().toString().contains("* 주소록"));
        assertFalse(screen.isFinishing());
    }
}
