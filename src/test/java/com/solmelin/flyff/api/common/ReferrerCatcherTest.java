/*
 * Checks that ReferrerCatcher keeps the referrer of an install-referrer broadcast. One test
 * expects the "referrer" extra to be stored under "InstallReferral" in the private "IloveGameSDK"
 * preferences and returned by getferrer. The other expects a broadcast without that extra to store
 * nothing and getferrer to give an empty string.
 */
package com.solmelin.flyff.api.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerCatcherTest {

    @Test
    public void keepsTheReferrerInPrefs() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.putExtra("referrer", "utm_source=friend&utm_medium=invite");
        // onReceive is called directly, with no broadcast delivery involved, so the assertions
        // read the state as soon as it returns.
        new ReferrerCatcher().onReceive(context, intent);
        assertEquals("utm_source=friend&utm_medium=invite",
                context.getSharedPreferences("IloveGameSDK", Context.MODE_PRIVATE).getString("InstallReferral", null));
        assertEquals("utm_source=friend&utm_medium=invite", ReferrerCatcher.getferrer());
    }

    @Test
    public void anIntentWithoutExtrasKeepsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        new ReferrerCatcher().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER"));
        assertFalse(context.getSharedPreferences("IloveGameSDK", Context.MODE_PRIVATE).contains("InstallReferral"));
        // When no referrer was kept, getferrer is expected to give an empty string rather than
        // null.
        assertEquals("", ReferrerCatcher.getferrer());
    }
}
