/*
 * Checks UnityPlayerSoftInputTask against UnityPlayer: running a() with false stores the given
 * text as the input string and leaves soft input open.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerSoftInputTaskTest {

    @Test
    public void setsOrClearsTheInputStringAndReportsTheClosedState() {
        UnityPlayer player = new UnityPlayer(RuntimeEnvironment.getApplication());
        new UnityPlayerSoftInputTask(player, false, "hello", 0).a();
        assertEquals("hello", player.getInputString());
        assertFalse(player.isSoftInputClosed());

        // With true, the given text is discarded, the input string becomes "" and soft input
        // reports closed.
        new UnityPlayerSoftInputTask(player, true, "ignored", 1).a();
        assertEquals("", player.getInputString());
        assertTrue(player.isSoftInputClosed());
    }
}
