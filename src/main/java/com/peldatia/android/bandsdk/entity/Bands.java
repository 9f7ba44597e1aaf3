/*
 * The bands of the logged-in user, from the "bands" array of the answer.
 */
package com.peldatia.android.bandsdk.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bands {

    private final List<BandKey> bands = new ArrayList<BandKey>();

    public Bands(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("bands");
        for (int i = 0; array != null && i < array.length(); i++) {
            bands.add(new BandKey(array.optJSONObject(i)));
        }
    }

    public List<BandKey> getBands() {
        return bands;
    }
}
