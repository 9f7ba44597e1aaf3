/*
 * Stand-in for the Facebook SDK 3.x app events logger (com.facebook.AppEventsLogger), a tracking
 * service that is not rebuilt: it keeps every event in events, as "package: name" or
 * "package: name=value", where the run example and the tests read them.
 */
package com.facebook;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** Every event logged, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Context context) {
        newLogger(context).logEvent("fb_mobile_activate_app");
    }

    public static void deactivateApp(Context context) {
        newLogger(context).logEvent("fb_mobile_deactivate_app");
    }

    public void logEvent(String eventName) {
        events.add(packageName + ": " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        events.add(packageName + ": " + eventName + "=" + valueToSum);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        events.add(packageName + ": fb_mobile_purchase=" + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
