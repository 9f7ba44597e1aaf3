/*
 * Stand-in for the KakaoLink client's button action (what AppActionBuilder builds): an "app"
 * action that opens the game, with the web address for devices without it.
 */
package com.kakao.kakaolink;

import org.json.JSONException;
import org.json.JSONObject;

public class Action {

    private final String type;
    private final String url;

    Action(String type, String url) {
        this.type = type;
        this.url = url;
    }

    JSONObject toJson() throws JSONException {
        JSONObject action = new JSONObject().put("type", type);
        return url == null ? action : action.put("url", url);
    }
}
