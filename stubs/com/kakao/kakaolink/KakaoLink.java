/*
 * Stand-in for the KakaoLink client (com.kakao.kakaolink.KakaoLink) of the Kakao SDK: it reads the
 * app's Kakao app key (meta-data com.kakao.sdk.AppKey) and sends a built message by starting the
 * talk app's send intent (ACTION_SEND on the message's kakaolink:// address), as the client hands
 * it over to KakaoTalk.
 */
package com.kakao.kakaolink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.kakao.util.KakaoParameterException;

public class KakaoLink {

    public static final String APP_KEY = "com.kakao.sdk.AppKey";

    private final String appKey;
    private final String appVer;

    private KakaoLink(String appKey, String appVer) {
        this.appKey = appKey;
        this.appVer = appVer;
    }

    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        if (context == null) {
            throw new KakaoParameterException("context is null");
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String key = info.metaData == null ? null : info.metaData.getString(APP_KEY);
            if (TextUtils.isEmpty(key)) {
                throw new KakaoParameterException("no Kakao app key: meta-data " + APP_KEY);
            }
            return new KakaoLink(key, pm.getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new KakaoParameterException(e.getMessage());
        }
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder(appKey, appVer);
    }

    public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) throws KakaoParameterException {
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(builder.build()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
