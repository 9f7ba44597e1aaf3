/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which is not rebuilt:
 * a plain View the game's activity shows, the engine's soft-input state, whether the engine runs
 * (the activity pauses and resumes it), and UnitySendMessage, which logs each message to the game
 * and keeps it where the run example and the tests read it.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends View {

    /** A message the plug-in sent to the game: the game object, its method and the text. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + message + ")";
        }
    }

    /** Every message sent so far, oldest first. */
    public static final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

    /** The engine's soft-input text, and whether the soft input was closed. */
    String inputString = "";
    boolean softInputClosed;
    /** Whether the engine is paused (its frames and game time stopped). */
    private boolean paused;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF1B3A5C);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + " " + message);
        messages.add(new Message(gameObject, method, message));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public String getInputString() {
        return inputString;
    }

    public boolean isSoftInputClosed() {
        return softInputClosed;
    }

    static void access$7800(UnityPlayer player) {
        player.inputString = "";
    }

    void nativeSetInputString(String text) {
        inputString = text;
    }

    void nativeSoftInputClosed() {
        softInputClosed = true;
    }

    /** A task the engine runs on its thread. */
    class c implements Runnable {
        c(byte unused) {
        }

        public void a() {
        }

        @Override
        public final void run() {
            a();
        }
    }
}
