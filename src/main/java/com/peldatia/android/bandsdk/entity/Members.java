/*
 * The members of a band, from the "members" array of the answer.
 */
package com.peldatia.android.bandsdk.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Members {

    private final List<Profile> members = new ArrayList<Profile>();

    public Members(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("members");
        for (int i = 0; array != null && i < array.length(); i++) {
            members.add(new Profile(array.optJSONObject(i)));
        }
    }

    public List<Profile> getMembers() {
        return members;
    }
}
