package com.peldatia.android.bandsdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.peldatia.android.bandsdk.Config;
import com.peldatia.android.bandsdk.log.Logger;
import com.peldatia.android.bandsdk.log.LoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BandPackageUtils {

    private static final Logger logger = LoggerFactory.getLogger(BandPackageUtils.class);

    private static final String BAND_APP_PLAY_STORE_URL = "market://details?id=com.nhn.android.band";

    /**
     * Check if band app is installed or not.
     */
    public static boolean isBandInstalled(Context context) {
        boolean isInstalled;
        // Any failure of the lookup, not only a missing package, counts as not installed; the
        // returned info itself is discarded.
        try {
            context.getPackageManager().getPackageInfo("com.nhn.android.band", PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (Exception e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * If no activity can handle the market URI, the exception goes to the logger and the user gets
     * no feedback.
     */
    public static void installBand(Activity activity) {
        try {
            // Open the Band app page in the store
            Uri uri = Uri.parse(BAND_APP_PLAY_STORE_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.e(e);
        }
    }

    /**
     * Get band version name
     *
     * @param context context
     * @return version name
     */
    public static String getBandVersionName(Context context) {
        String bandVersionName = null;
        try {
            // Flags 0 fetch only basic package info, which is enough for versionName; a missing
            // package leaves null.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.nhn.android.band", 0);
            bandVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // skip.
        }
        return bandVersionName;
    }

    /**
     * True when the installed major version is at least 3: "3.1.0" and "10.2" pass, "2.9.9" fails,
     * and no install gives false.
     */
    public static boolean isLoginAvailable(Context context) {
        String bandVersion = getBandVersionName(context);
        if (bandVersion == null) {
            return false;
        }
        // Compare the major version numerically so that e.g. "10.0.0" counts as newer than "3.0.0"
        try {
            return Integer.parseInt(bandVersion.split("\\.")[0].trim()) >= 3;
        } catch (NumberFormatException e) {
            // A non-numeric major part falls back to comparing strings character by character
            // against "3.0.0".
            return bandVersion.compareTo("3.0.0") >= 0;
        }
    }

    /**
     * Only DEV mode selects the test package; every other mode maps to the release package.
     */
    public static String getBandPackageName() {
        String band;
        switch (Config.getApiMode()) {
            case DEV:
                band = "com.nhn.android.band.test";
                break;
            default:
                band = "com.nhn.android.band";
                break;
        }
        return band;
    }

    /**
     * Moves to specified band page.
     *
     * @param activity current activity
     * @param bandKey  band key
     */
    public static void moveToBand(Activity activity, String bandKey) {
        if (!BandPackageUtils.isBandInstalled(activity)) {
            Toast.makeText(activity, "Band app is not installed.", Toast.LENGTH_SHORT).show();
        } else {
            // The key is joined into the path without encoding, so it must contain only characters
            // that are valid in a path.
            Uri uri = Uri.parse("bandapp://thirdparty/band/" + bandKey);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Moves to specified post page.
     *
     * @param activity current activity
     * @param bandKey  band key
     * @param postKey  post key
     */
    public static void moveToPost(Activity activity, String bandKey, String postKey) {
        if (!BandPackageUtils.isBandInstalled(activity)) {
            Toast.makeText(activity, "Band app is not installed.", Toast.LENGTH_SHORT).show();
        } else {
            Uri uri = Uri.parse("bandapp://thirdparty/band/" + bandKey + "/post/" + postKey);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Moves to specified chat page.
     *
     * @param activity current activity
     * @param bandKey  band key
     */
    public static void moveToChat(Activity activity, String bandKey) {
        if (!BandPackageUtils.isBandInstalled(activity)) {
            Toast.makeText(activity, "Band app is not installed.", Toast.LENGTH_SHORT).show();
        } else {
            // Chat links use the chat segment in place of band, with the same key.
            Uri uri = Uri.parse("bandapp://thirdparty/chat/" + bandKey);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Gets application key hash
     *
     * @param activity current activity
     * @return key hash, or an empty string on failure
     */
    public static String getApplicationKeyHash(Activity activity) {
        // The two checked failures are logged at info level and give an empty string; the
        // IllegalStateException for missing signatures is not caught and reaches the caller.
        String packageName = activity.getPackageName();
        try {
            return getPackageHash(activity, packageName);
        } catch (NoSuchAlgorithmException e) {
            logger.i("NoSuchAlgorithmException occured during" + "getApplicationKeyHash ; " + e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            logger.i("NameNotFoundException occured during" + "getApplicationKeyHash ; " + e.getMessage());
        }
        return "";
    }

    public static String getPackageHash(Activity activity, String packageName) throws NoSuchAlgorithmException,
            PackageManager.NameNotFoundException {
        String keyHash;
        PackageManager packageManager = activity.getPackageManager();
        // GET_SIGNATURES makes the package manager fill in the signatures, and only the first
        // certificate is hashed.
        PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if (info.signatures != null && info.signatures.length > 0) {
            Signature signature = info.signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            // Base64.DEFAULT appends a trailing newline, so callers that compare hashes may need
            // to trim it.
            keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        } else {
            throw new IllegalStateException("info.signatures is null or empty : " + info.signatures);
        }

        return keyHash;
    }
}
