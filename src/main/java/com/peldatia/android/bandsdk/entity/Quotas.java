/*
 * Builds a map from each quota kind to its Quota by reading the "quota" object of a response and
 * its lowercase-named children.
 */
package com.peldatia.android.bandsdk.entity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Quotas {

    Map<QuotaType, Quota> quotaMap;

    public Quotas(JSONObject jsonObject) {
        quotaMap = new HashMap<QuotaType, Quota>();
        if (jsonObject == null)
            return;

        JSONObject quotaObject = jsonObject.optJSONObject("quota");

        if (quotaObject != null) {
            // Each kind gets an entry when "quota" exists, and an absent child gives an all-zero
            // Quota. Without "quota" the map stays empty and getQuota returns null.
            for (QuotaType quotaType : QuotaType.values()) {
                Quota quota = new Quota(quotaObject.optJSONObject(quotaType.name().toLowerCase(Locale.ROOT)));
                quotaMap.put(quotaType, quota);
            }
        }
    }

    public Quota getQuota(QuotaType quotaType) {
        return this.quotaMap.get(quotaType);
    }
}
