/*
 * A band user as the API shows one: the logged-in user, a friend or a band member.
 */
package com.peldatia.android.bandsdk.entity;

import org.json.JSONObject;

public class Profile {

    private final String userKey;
    private final String name;

    public Profile(JSONObject jsonObject) {
        this.userKey = jsonObject.optString("user_key", null);
        this.name = jsonObject.optString("name", null);
    }

    public String getUserKey() {
        return userKey;
    }

    public String getName() {
        return name;
    }
}
