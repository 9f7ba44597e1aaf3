package com.solmelin.permission;

import android.app.Activity;

/**
 * Entry to the runtime-permission helpers: check what is granted, and read a request's result.
 */
public class AndroidPermissions {

    public static Checker check(Activity activity) {
        return new Checker(activity);
    }

    public static Result result(Activity activity) {
        return new Result(activity);
    }
}
