/*
 * Exercises AdBlankActivity, which reads the "mode" and "data" extras. Mode "market" opens a store
 * details page for data as a package id, and mode "link" opens data as an address. In every case
 * shown the activity finishes, and with empty data it starts nothing.
 */
package com.solmelin.flyff.api.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdBlankActivityTest {

    private Activity launch(String mode, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdBlankActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("data", data);
        // Only create is run, so what the test sees is what onCreate started and whether it called
        // finish.
        return Robolectric.buildActivity(AdBlankActivity.class, intent).create().get();
    }

    @Test
    public void opensTheStorePageOrTheLinkAndFinishes() {
        Activity market = launch("market", "com.example.game");
        Intent started = shadowOf(market).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example.game", started.getDataString());
        assertTrue(market.isFinishing());

        // In link mode the data string is used unchanged as the started intent's data.
        Activity link = launch("link", "https://gameapi.publisher.example/event");
        assertEquals("https://gameapi.publisher.example/event", shadowOf(link).getNextStartedActivity().getDataString());
        assertTrue(link.isFinishing());
    }

    @Test
    public void emptyDataStartsNothingButFinishes() {
        Activity market = launch("market", "");
        assertNull(shadowOf(market).getNextStartedActivity());
        assertTrue(market.isFinishing());
        Activity link = launch("link", "");
        assertNull(shadowOf(link).getNextStartedActivity());
        assertTrue(link.isFinishing());
    }
}
