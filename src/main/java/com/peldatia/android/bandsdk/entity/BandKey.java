/*
 * A band: the key the band calls take, and its name.
 */
package com.peldatia.android.bandsdk.entity;

import org.json.JSONObject;

public class BandKey {

    private final String bandKey;
    private final String name;

    public BandKey(JSONObject jsonObject) {
        this.bandKey = jsonObject.optString("band_key", null);
        this.name = jsonObject.optString("name", null);
    }

    public String getBandKey() {
        return bandKey;
    }

    public String getName() {
        return name;
    }
}
