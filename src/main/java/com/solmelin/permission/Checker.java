/*
 * Collects, in their given order, the permissions that the activity's own process and user do not
 * hold, by asking Activity.checkPermission. The caller sets the list and the callbacks through the
 * chained setters, then calls check. Nothing runs before check, and a callback left null is
 * skipped.
 */
package com.solmelin.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks which of some permissions are granted: hasPermissions hears all of them when every one is
 * granted, noPermissions hears the missing ones otherwise.
 */
public class Checker {

    public interface Action0 {
        void call(String[] permissions);
    }

    public interface Action1 {
        void call(String[] permissions);
    }

    private final Activity activity;
    /**
     * Starts empty, so check with no list set counts every permission as held and passes an empty
     * array. It must not be set to null, because check loops over it directly.
     */
    private String[] permissions = new String[0];
    private Action0 hasPermissions;
    private Action1 noPermissions;

    Checker(Activity activity) {
        this.activity = activity;
    }

    public Checker permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public Checker hasPermissions(Action0 action) {
        hasPermissions = action;
        return this;
    }

    public Checker noPermissions(Action1 action) {
        noPermissions = action;
        return this;
    }

    public void check() {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Example: for {CAMERA, RECORD_AUDIO} with only CAMERA granted, noPermissions gets
        // {RECORD_AUDIO}. With both granted, hasPermissions gets the whole list as it was set.
        if (missing.isEmpty()) {
            if (hasPermissions != null) {
                hasPermissions.call(permissions);
            }
        } else if (noPermissions != null) {
            noPermissions.call(missing.toArray(new String[missing.size()]));
        }
    }
}
