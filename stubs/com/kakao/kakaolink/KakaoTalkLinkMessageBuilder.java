/*
 * Stand-in for the KakaoLink client's KakaoTalkLinkMessageBuilder: collects a message's text, image
 * and app button (each checked as the client checks them) and builds the kakaolink:// address the
 * talk app reads: app key, app version, link version and the parts as a JSON "objs" array.
 */
package com.kakao.kakaolink;

import android.net.Uri;
import android.text.TextUtils;

import com.kakao.util.KakaoParameterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoTalkLinkMessageBuilder {

    private static final int MIN_IMAGE = 80;
    private final String appKey;
    private final String appVer;
    private final JSONArray objs = new JSONArray();

    KakaoTalkLinkMessageBuilder(String appKey, String appVer) {
        this.appKey = appKey;
        this.appVer = appVer;
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        if (TextUtils.isEmpty(text)) {
            throw new KakaoParameterException("text is empty");
        }
        return add("label", "text", text);
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
        if (TextUtils.isEmpty(src)) {
            throw new KakaoParameterException("image src is empty");
        }
        if (width < MIN_IMAGE || height < MIN_IMAGE) {
            throw new KakaoParameterException("image must be at least " + MIN_IMAGE + "x" + MIN_IMAGE);
        }
        return add("image", "src", src, "width", width, "height", height);
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text, Action action) throws KakaoParameterException {
        if (TextUtils.isEmpty(text) || action == null) {
            throw new KakaoParameterException("button text or action is empty");
        }
        return add("button", "text", text, "action", action);
    }

    /** The kakaolink:// address of the message. */
    String build() throws KakaoParameterException {
        if (objs.length() == 0) {
            throw new KakaoParameterException("the message is empty");
        }
        return "kakaolink://send?appkey=" + Uri.encode(appKey) + "&appver=" + Uri.encode(appVer)
                + "&linkver=3.5&apiver=3.0&objs=" + Uri.encode(objs.toString());
    }

    /** Adds a part of the type with its fields (name, value, ...). */
    private KakaoTalkLinkMessageBuilder add(String type, Object... fields) throws KakaoParameterException {
        try {
            JSONObject part = new JSONObject().put("objtype", type);
            for (int i = 0; i < fields.length; i += 2) {
                part.put((String) fields[i], fields[i + 1] instanceof Action ? ((Action) fields[i + 1]).toJson() : fields[i + 1]);
            }
            objs.put(part);
            return this;
        } catch (JSONException e) {
            throw new KakaoParameterException(e.getMessage());
        }
    }
}
