/*
 * The game's official band (getOfficialBandInformation). No caller reads its fields yet.
 */
package com.peldatia.android.bandsdk.entity;

import org.json.JSONObject;

public class OfficialBand {

    public OfficialBand(JSONObject jsonObject) {
    }
}
