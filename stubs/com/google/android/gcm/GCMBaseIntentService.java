/*
 * Stand-in for the GCM client library's base service (gcm.jar, com.google.android.gcm), which is
 * not served. The library's receiver hands each intent of the push service to the app's service,
 * holding a wake lock until the service is done with it; the service turns a REGISTRATION intent
 * into onRegistered / onUnregistered / onError (keeping the id through GCMRegistrar) and a RECEIVE
 * intent into onMessage, or onDeletedMessages for the service's "deleted_messages" notice.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_SPECIAL_MESSAGE = "message_type";
    static final String VALUE_DELETED_MESSAGES = "deleted_messages";
    static final String EXTRA_TOTAL_DELETED = "total_deleted";

    private static final Object LOCK = GCMBaseIntentService.class;
    private static PowerManager.WakeLock sWakeLock;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + TextUtils.join(",", senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Whether to retry after a recoverable error; the stand-in's push service sends none. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    /** Starts the app's push service with an intent of the push service, under a wake lock. */
    static void runIntentInService(Context context, Intent intent, String className) {
        synchronized (LOCK) {
            if (sWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GCM_LIB");
            }
            sWakeLock.acquire();
        }
        intent.setClassName(context, className);
        context.startService(intent);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            if (INTENT_REGISTRATION.equals(intent.getAction())) {
                String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
                String error = intent.getStringExtra(EXTRA_ERROR);
                if (unregistered != null) {
                    GCMRegistrar.setRegistrationId(context, "");
                    onUnregistered(context, unregistered);
                } else if (error != null) {
                    onError(context, error);
                } else {
                    String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
                    GCMRegistrar.setRegistrationId(context, regId);
                    onRegistered(context, regId);
                }
            } else if (INTENT_MESSAGE.equals(intent.getAction())) {
                if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_SPECIAL_MESSAGE))) {
                    String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
                    onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
                } else {
                    onMessage(context, intent);
                }
            }
        } finally {
            synchronized (LOCK) {
                if (sWakeLock != null && sWakeLock.isHeld()) {
                    sWakeLock.release();
                }
            }
        }
    }
}
