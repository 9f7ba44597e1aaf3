/*
 * Runs the menu's invite through the ILovemoa page bridge call "OpenInvite". With no app named,
 * the contact picker opens for result; the picked numbers go to /deep/invite, and each recipient
 * gets an SMS holding a key that the server maps to that number. With an app named, the invite
 * goes straight to that app and is logged to AppEventsLogger. Setup installs the Contacts
 * provider, grants contact and SMS permissions and reports telephony before the SDK starts on the
 * game activity.
 */
package com.solmelin.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AppEventsLogger;
import com.solmelin.TestSupport;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.flyff.UnityPlayerNativeActivity;
import com.solmelin.ilovegamesdk.R;
import com.solmelin.layout.ILovemoa;
import com.solmelin.layout.WebPagesTest;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;


/** The menu's invite: the contact picker, /deep/invite and an SMS per recipient. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /** The device's address book. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds an id, a display name and a dashed number; invites carry the number
         * without dashes, as in 01012345678.
         */
        private static final String[][] ROWS = {{"1", "Kim Minji", "010-1234-5678"}, {"2", "Lee Jun", "010-2222-3333"}, {"3", "Park Sora", "010-9999-0000"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Uri, selection and sort are ignored, so every query returns all three rows in the
            // requested projection. NUMBER and DISPLAY_NAME columns get the number and name, and
            // any other column gets the id. Any filtering by name or number therefore happens in
            // the picker itself.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? row[2]
                            : projection[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? row[1] : row[0];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert answers null and delete and update count zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private StandInServer server;
    private UnityPlayerNativeActivity game;
    private Ilovegame api;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.fresh();
        // Registering under ContactsContract.AUTHORITY routes the picker's contact queries to
        // ROWS.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        // Telephony is reported present alongside the granted SEND_SMS permission, so the device
        // appears able to send SMS.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        api = TestSupport.startSdk(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The menu's invite button, with the app (package and class) its page names. */
    private void invite(String packagename, String classname) throws Exception {
        // Opening the menu must succeed before its latest dialog can be taken as the ILovemoa. The
        // bridge then calls OpenInvite with the invite text, link, package and class.
        assertTrue(api.openILovemoaWithIndex(Settings.getMenusEvent().toString(), "0", "deepEvent"));
        ILovemoa menu = (ILovemoa) ShadowDialog.getLatestDialog();
        WebPagesTest.bridge(menu.findViewById(16), "OpenInvite", "플라이프에 초대합니다", "https://flyff.example/i", packagename, classname);
    }

    /** The menu's invite button without an app opens the picker; the picker is up once its contacts are read. */
    private ILoveContactPickerActivity openPicker() throws Exception {
        invite("", "");
        // The invite starts the picker for result with RC_CONTACTPICKER. The picker is built here
        // from that same intent so it can be driven directly.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ILovemoa.RC_CONTACTPICKER, started.requestCode);
        ILoveContactPickerActivity picker = Robolectric.buildActivity(ILoveContactPickerActivity.class, started.intent).setup().get();
        TestSupport.waitFor(() -> picker.findViewById(R.id.btn_done).isEnabled());
        return picker;
    }

    /** Picks the first contact the list shows for a filter text. */
    private static void pick(ILoveContactPickerActivity picker, String filter) {
        ((EditText) picker.findViewById(R.id.txt_filter)).setText(filter);
        // The filter is set first and the checkbox of row 0 is then clicked, so the pick is the
        // first match. "kim" picks Kim Minji and "9999" picks Park Sora.
        ListView list = picker.findViewById(R.id.lst_contacts_chooser);
        list.getAdapter().getView(0, null, list).findViewById(R.id.chk_contact).performClick();
    }

    @Test
    public void pickedContactsAreInvitedAndEachRecipientGetsAnSms() throws Exception {
        ILoveContactPickerActivity picker = openPicker();
        // All three contacts are listed before any filter is set.
        assertEquals(3, ((ListView) picker.findViewById(R.id.lst_contacts_chooser)).getAdapter().getCount());
        pick(picker, "kim");
        pick(picker, "9999");
        ((Button) picker.findViewById(R.id.btn_done)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Passing the picker's result to onActivityResult starts the invite. SMS are sent
        // asynchronously, so the wait ends only when the last one goes to 01099990000, the second
        // pick.
        assertTrue(api.onActivityResult(ILovemoa.RC_CONTACTPICKER, Activity.RESULT_OK, shadowOf(picker).getResultIntent()));
        TestSupport.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null
                && "01099990000".equals(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress()));
        // The "to" param is a JSON object whose "to" array lists the picked numbers, without
        // dashes, in pick order.
        JSONArray to = new JSONObject(server.game.requests("/deep/invite").get(0).param("to")).getJSONArray("to");
        assertEquals("01012345678", to.getJSONObject(0).getString("id"));
        assertEquals("01099990000", to.getJSONObject(1).getString("id"));
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("01099990000", last.getDestinationAddress());
        // The key is the text after "?k=" in the SMS, and the server's invitations map it back to
        // that recipient's number.
        String key = last.getText().substring(last.getText().indexOf("?k=") + 3);
        assertEquals("01099990000", server.game.invitations.get(key));
        assertTrue(last.getText().startsWith("플라이프에 초대합니다: "));
    }

    @Test
    public void anInviteThroughAnAppGoesToThatAppAndReachesTheTrackersAsAnEvent() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Both apps answer ACTION_SEND text/plain. The invite naming com.kakao.talk must start an
        // activity in that package, and AppEventsLogger gets an event ending
        // "-OpenInvite-com.kakao.talk".
        for (String app : new String[]{"com.kakao.talk", "com.other.messenger"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".ShareActivity";
            shadowOf(game.getPackageManager()).addResolveInfoForIntent(send, info);
        }
        invite("com.kakao.talk", "KakaoLink");
        assertEquals("com.kakao.talk", shadowOf(game).getNextStartedActivity().getPackage());
        assertTrue(AppEventsLogger.events.stream().anyMatch(event -> event.endsWith("-OpenInvite-com.kakao.talk")));
    }

    /** The receivers waiting for SMS_SENT results, which an invite that sends registers. */
    private static long smsSent() {
        // Counts registered receivers whose filter has SMS_SENT; zero means no SMS send was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("SMS_SENT")).count();
    }

    @Test
    public void thePickerWithNothingPickedAnswersCancelledAndNothingIsSent() throws Exception {
        ILoveContactPickerActivity picker = openPicker();
        ((Button) picker.findViewById(R.id.btn_done)).performClick();
        // Done with nothing picked answers RESULT_CANCELED. Handing that to onActivityResult makes
        // no /deep/invite request and registers no SMS_SENT receiver.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        api.onActivityResult(ILovemoa.RC_CONTACTPICKER, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
        assertTrue(server.game.requests("/deep/invite").isEmpty());
        assertEquals(0, smsSent());
    }
}
