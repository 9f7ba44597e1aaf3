/*
 * Builds a share picker screen. onCreate fills a ShareBuilder from the intent extras through
 * makeBuilder and initializes the ShareManager singleton. It then adds one image button for each
 * enabled channel whose SDK is present. If no button qualifies, it shows a toast and finishes
 * instead. A click sets the builder's share type from the button's tag and passes that same
 * builder to ShareManager.share, while lifecycle calls and activity results are forwarded to
 * ShareManager. The listener set through setExternalResultListener is static and is read only in
 * makeBuilder, so it must be set before this activity is created.
 */
package com.solmelin.api;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solmelin.ilovegamesdk.R;
import com.solmelin.social.SocialFactory;
import com.solmelin.social.builder.ShareBuilder;
import com.solmelin.social.manager.ShareManager;
import com.solmelin.social.manager.ShareType;

import java.io.IOException;

public class ILoveShareActivity extends ILoveBaseActivity implements View.OnClickListener {

    private final String TRACKING_CODE = "ILoveShareActivity";

    /**
     * These values are stored as each button's view tag in addButton and matched in onClick's
     * switch, so they only need to be distinct.
     */
    private final int TAG_FACEBOOK = 100;
    private final int TAG_KAKAO = 200;
    private final int TAG_NAVER = 300;

    SocialFactory container;
    private ShareBuilder builder;

    /**
     * Being static, it outlives any single activity and stays set until replaced; each new builder
     * receives it only when it is non-null.
     */
    private static ShareBuilder.ExternalShareResultListener externalShareResultListener = null;

    static void setExternalResultListener(ShareBuilder.ExternalShareResultListener listener) {
        externalShareResultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(true, false, savedInstanceState);

        // activity is assigned before makeBuilder, which hands it to the ShareBuilder constructor,
        // and before ShareManager is initialized with it.
        activity = this;

        builder = makeBuilder();

        ShareManager.getShared().initialize(activity, iloveapi);

        container = new SocialFactory(getApplicationContext());

        Boolean isKorea = false;

        String language = ILoveCommonUtil.getMetaData(activity, "ILOVEGAME_LANGUAGE");

        // Only "ko" or "kr" metadata unlocks the second and third channels; for example "en"
        // leaves at most the TAG_FACEBOOK button.
        if (language.equals("ko") || language.equals("kr")) {
            isKorea = true;
        }

        // Each button is only offered when the matching SDK is on the classpath
        if (builder.isEnableFb()) {
            try {
                // The class lookup only probes for presence; a ClassNotFoundException skips the
                // button and merely logs.
                Class.forName("com.facebook.Settings");
                addButton(container, "Solmelin/btn_facebook.png", TAG_FACEBOOK);
            }catch (ClassNotFoundException e){
                Ilovegame.logDebug("not found facebook sdk");
            }
        }

        if (builder.isEnableKakao() && isKorea) {
            try {
                Class.forName("com.kakao.kakaolink.KakaoLink");
                addButton(container, "Solmelin/btn_kakaotalk.png", TAG_KAKAO);
            }catch(ClassNotFoundException e){
                Ilovegame.logDebug("not found kakao sdk");
            }
        }

        if (builder.isEnableNaver() && isKorea) {
            // This channel is gated on iloveapi's cafe object rather than a class lookup.
            if(iloveapi.getNaverCafe() != null) {
                addButton(container, "Solmelin/btn_navercafe.png", TAG_NAVER);
            }else{
                Ilovegame.logDebug("not found navercafe sdk");
            }
        }

        // getLength counts only buttons that addButton actually added, so the screen closes when
        // every channel was disabled, missing, or failed to load its image.
        if (container.getLength() == 0) {
            Toast.makeText(activity, "공유하기를 이용할 수 없습니다.", Toast.LENGTH_LONG).show();
            finish();
        }else {
            container.setSubDescription("공유할 방식을 선택해주세요.");
            RelativeLayout.LayoutParams baselp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            baselp.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.addView(container.show(), baselp);

            // Tracking for "onCreate" is sent only when the picker is actually shown.
            sendTracking(TRACKING_CODE, "onCreate");
        }
    }

    /**
     * Boolean flags overwrite the builder only when their extra exists, so the true fallback of
     * getBooleanExtra never applies and absent extras keep ShareBuilder's defaults. String extras
     * are applied only when non-null and non-empty, so "" leaves the builder's value untouched.
     */
    private ShareBuilder makeBuilder() {

        ShareBuilder builder = new ShareBuilder(activity);

        if (getIntent().hasExtra("enablefb")) {
            boolean enablefb = getIntent().getBooleanExtra("enablefb", true);
            Ilovegame.logDebug("enablefb : " + enablefb);
            builder.setEnableFb(enablefb);
        }

        if (getIntent().hasExtra("enablekakao")) {
            boolean enablekakao = getIntent().getBooleanExtra("enablekakao", true);
            Ilovegame.logDebug("enablekakao : " + enablekakao);
            builder.setEnableKakao(enablekakao);
        }

        if (getIntent().hasExtra("enablenaver")) {
            boolean enablenaver = getIntent().getBooleanExtra("enablenaver", true);
            Ilovegame.logDebug("enablenaver : " + enablenaver);
            builder.setEnableNaver(enablenaver);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            String title = getIntent().getStringExtra("title");
            Ilovegame.logDebug("title : " + title);
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("message"))) {
            String message = getIntent().getStringExtra("message");
            Ilovegame.logDebug("message : " + message);
            builder.setMessage(message);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("description"))) {
            String description = getIntent().getStringExtra("description");
            Ilovegame.logDebug("description : " + description);
            builder.setDescription(description);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("imagepath"))) {
            String imagepath = getIntent().getStringExtra("imagepath");
            Ilovegame.logDebug("imagepath : " + imagepath);
            builder.setImagePath(imagepath);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("imageurl"))) {
            String imageurl = getIntent().getStringExtra("imageurl");
            Ilovegame.logDebug("imageurl : " + imageurl);
            builder.setImageUrl(imageurl);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            String url = getIntent().getStringExtra("url");
            Ilovegame.logDebug("url : " + url);
            builder.setUrl(url);
        }

        if (externalShareResultListener != null) {
            builder.setExternalShareResultListener(externalShareResultListener);
        }

        return builder;
    }

    /**
     * If the image at path cannot be read, the IOException skips addSocialButton, so that channel
     * is neither shown nor counted.
     */
    private void addButton(SocialFactory container, String path, int tag) {
        ImageView socialbtn = new ImageView(getApplicationContext());
        try {
            socialbtn.setTag(tag);
            socialbtn.setClickable(true);
            socialbtn.setOnClickListener(this);
            setCustomBackground(socialbtn, getDrawableByPath(path));
            container.addSocialButton(socialbtn);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Ilovegame.setHideyBar(this);

        ShareManager.getShared().onStart(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Ilovegame.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onStop() {
        super.onStop();

        ShareManager.getShared().onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code goes to ShareManager, and super.onActivityResult is not called.
        ShareManager.getShared().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void doClose() {
        finish();
    }

    @Override
    protected void onDestroy() {
        Ilovegame.logDebug("onDestroy");

        // Points iloveapi back at prevActivity, a base-class field, before the base teardown runs.
        if (iloveapi != null) {
            iloveapi.setActivity(prevActivity);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The cast relies on every view registered with this listener carrying an int tag from
        // addButton.
        final int tag = (Integer) v.getTag();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Connectivity is checked at click time; with no connection only the toast
                // appears, and neither the builder nor ShareManager is touched.
                if (!Ilovegame.IsConnect()) {
                    Toast.makeText(activity, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_check_network_status), Toast.LENGTH_LONG).show();
                } else {

                    switch (tag) {
                        case TAG_FACEBOOK:
                            sendTracking(TRACKING_CODE, "onclick facebook");
                            builder.setType(ShareType.FACEBOOK);
                            break;
                        case TAG_KAKAO:
                            sendTracking(TRACKING_CODE, "onclick kakao");
                            builder.setType(ShareType.KAKAO);
                            break;
                        case TAG_NAVER:
                            sendTracking(TRACKING_CODE, "onclick naver");
                            builder.setType(ShareType.NAVER);
                            break;
                        // An unknown tag leaves the builder's previous type unchanged, but share
                        // is still called below.
                        default:
                            break;
                    }

                    // One builder serves every click, so each click only overwrites the type and
                    // keeps the content read in makeBuilder.
                    ShareManager.getShared().share(builder);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        try {
            // When iloveapi returns true it has consumed the back press. Any exception, including
            // a null iloveapi, falls back to the default back handling.
            if (!iloveapi.onBackPressed(this, false)) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }
}
