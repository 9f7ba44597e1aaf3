/*
 * Stand-in for the GCM client library's registrar (gcm.jar, com.google.android.gcm) and, behind
 * it, the push service, neither of which is served. Registering issues a registration id for the
 * app and its sender ids and unregistering drops it; either way the answer reaches the app as the
 * push service sends it: a REGISTRATION broadcast to the app's package, which the library's
 * receiver hands to the app's service (onRegistered / onUnregistered). The id and the "registered
 * on the app's server" flag are kept in the library's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        String senders = TextUtils.join(",", senderIds);
        if (TextUtils.isEmpty(senders)) {
            throw new IllegalArgumentException("No senderIds");
        }
        String regId;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (context.getPackageName() + "|" + senders + "|" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            regId = "APA91b" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        deliver(context, new Intent(GCMBaseIntentService.INTENT_REGISTRATION)
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId));
    }

    public static void unregister(Context context) {
        deliver(context, new Intent(GCMBaseIntentService.INTENT_REGISTRATION)
                .putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, getRegistrationId(context)));
    }

    /** The push service's answer, broadcast to the app's package as the service sends it. */
    private static void deliver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The id the push service issued, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
