/*
 * One post or notice of a band's pages (the getXxxPosts and getXxxNotices calls). No caller reads
 * its fields yet.
 */
package com.peldatia.android.bandsdk.entity;

import org.json.JSONObject;

public class PostInfo {

    public PostInfo(JSONObject jsonObject) {
    }
}
