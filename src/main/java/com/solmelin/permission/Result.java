/*
 * Matches the arrays that an Android permission request returns with callbacks registered per
 * request code. addPermissions marks a code as known, and putActions stores its two callbacks.
 * result then splits the returned permissions by their grant results and calls one of the two
 * callbacks. A code never passed to addPermissions is ignored, and a callback stored as null is
 * skipped.
 */
package com.solmelin.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answer to a permission request: Action0 when every permission asked for under the
 * request code was granted, Action1 with the granted and the denied ones otherwise.
 */
public class Result {

    public interface Action0 {
        void call();
    }

    public interface Action1 {
        void call(String[] hasPermissions, String[] noPermissions);
    }

    /**
     * Only whether a code has an entry here is read. The lists that result splits come from its
     * own arguments, not from this array.
     */
    private final SparseArray<String[]> asked = new SparseArray<String[]>();
    private final SparseArray<Action0> granted = new SparseArray<Action0>();
    private final SparseArray<Action1> partial = new SparseArray<Action1>();

    Result(Activity activity) {
    }

    public Result addPermissions(int requestCode, String[] permissions) {
        asked.put(requestCode, permissions);
        return this;
    }

    public Result putActions(int requestCode, Action0 allGranted, Action1 someDenied) {
        granted.put(requestCode, allGranted);
        partial.put(requestCode, someDenied);
        return this;
    }

    public void result(int requestCode, String[] permissions, int[] grantResults) {
        if (asked.get(requestCode) == null) {
            return;
        }
        List<String> has = new ArrayList<String>();
        List<String> no = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching entry in grantResults counts as denied: {A, B} with
            // results {GRANTED} gives has {A} and no {B}.
            boolean ok = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? has : no).add(permissions[i]);
        }
        // Empty arrays take the Action1 path with two empty arrays, not Action0.
        if (no.isEmpty() && permissions.length > 0) {
            if (granted.get(requestCode) != null) {
                granted.get(requestCode).call();
            }
        } else if (partial.get(requestCode) != null) {
            partial.get(requestCode).call(has.toArray(new String[has.size()]), no.toArray(new String[no.size()]));
        }
    }
}
