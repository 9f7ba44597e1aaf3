/*
 * Stand-in for IabHelper of the Play billing sample (com.android.vending.billing.util) and, behind
 * it, the store's billing service, neither of which is served: setup, the purchase flow and
 * consumption. The store's purchase screen is PurchaseScreen: as shipped the user cancels every
 * purchase (IABHELPER_USER_CANCELLED); only a test may set a screen that pays. A paid purchase
 * carries its purchase data JSON (order id, package, product id, time, state, the developer
 * payload, a purchase token) and the store's signature of it, made with the app's billing key
 * (sign). A product bought through a helper stays owned, and cannot be bought again, until it is
 * consumed. Answers reach the listeners on the main thread, as the store's do.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** The store's purchase screen: whether the user pays for a product. */
    public interface PurchaseScreen {
        boolean pays(String sku);
    }

    /** The user cancels every purchase; only test code sets a screen that pays. */
    public static PurchaseScreen purchaseScreen = new PurchaseScreen() {
        @Override
        public boolean pays(String sku) {
            return false;
        }
    };

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Context mContext;
    private final String mKey;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mSetupDone = false;
    /** Products bought through this helper and not yet consumed. */
    private final Set<String> mOwned = new HashSet<String>();

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mKey = base64PublicKey == null ? "" : base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Shows the store's purchase screen for sku; extraData comes back as the developer payload. */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, final String extraData) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mOwned.contains(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned"), null);
                    return;
                }
                if (!purchaseScreen.pays(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                    return;
                }
                Purchase purchase;
                try {
                    String data = new JSONObject()
                            .put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)))
                            .put("packageName", mContext.getPackageName())
                            .put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("developerPayload", extraData == null ? "" : extraData)
                            .put("purchaseToken", Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36))
                            .toString();
                    purchase = new Purchase(data, sign(mKey, data));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                mOwned.add(sku);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                IabResult result = mOwned.remove(purchase.mSku)
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.mSku)
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    /** The store's signature of purchase data: Base64 of SHA-256 over the app's billing key, a line end and the data. */
    static String sign(String key, String data) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((key + "\n" + data).getBytes(StandardCharsets.UTF_8));
        return android.util.Base64.encodeToString(digest, android.util.Base64.NO_WRAP);
    }
}
