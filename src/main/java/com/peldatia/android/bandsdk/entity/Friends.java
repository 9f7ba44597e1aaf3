/*
 * The logged-in user's friends, from the "friends" array of the answer.
 */
package com.peldatia.android.bandsdk.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Friends {

    private final List<Profile> friends = new ArrayList<Profile>();

    public Friends(JSONObject jsonObject) {
        // optJSONArray gives null for a missing or non-array "friends", and the loop's null test
        // then leaves the list empty.
        JSONArray array = jsonObject.optJSONArray("friends");
        for (int i = 0; array != null && i < array.length(); i++) {
            friends.add(new Profile(array.optJSONObject(i)));
        }
    }

    public List<Profile> getFriends() {
        // Returns the field itself, so a caller's changes to the list show in this object.
        return friends;
    }
}
