/*
 * Sets up the full-screen base for the SDK's screens. A subclass calls the three-argument
 * onCreate, which makes a RelativeLayout the content and places a 40dp close button in its
 * top-right corner that calls the subclass's doClose. Subclasses fill the layout through
 * contentLayout. Views added later draw above the button, so setVisibleClose brings it to the
 * front again. The other helpers check the network and SDK initialisation, finish with a result,
 * convert dp to pixels, load asset images and send tracking through the shared HTTP client.
 */
package com.solmelin.api;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solmelin.flyff.api.common.IloveApi;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * The base of the SDK's screens: a full-screen layout the screen fills, an optional close button
 * that calls doClose, and the helpers the screens share.
 */
public abstract class ILoveBaseActivity extends Activity {

    /**
     * The outcome of checkPrecondition: exactly one of these three is called.
     */
    public interface InitCheckListener {
        void onSuccess();

        void onNetworkFail();

        void onInitFail();
    }

    protected Activity activity;
    /** The SDK, when it has been created. */
    protected Ilovegame iloveapi = IloveApi.getInstance();
    /** The activity that was current before this screen. */
    protected Activity prevActivity;
    protected RelativeLayout contentLayout;
    private Button closeButton;

    protected abstract void doClose();

    /**
     * @param showClose   whether the close button shows
     * @param transparent whether the screen draws no panel of its own
     */
    protected void onCreate(boolean showClose, boolean transparent, Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activity = this;
        // The game's activity at the time this screen is created, read from Ilovegame's static
        // parent.
        prevActivity = Ilovegame.getParent();

        contentLayout = new RelativeLayout(this);
        // A screen that is not transparent gets 0xCC000000, black at alpha 0xCC (80%).
        contentLayout.setBackgroundColor(transparent ? Color.TRANSPARENT : 0xCC000000);
        setContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        closeButton = new Button(this);
        closeButton.setText("X");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(0xFF555555);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClose();
            }
        });
        // Size in pixels: on a density-2.0 screen, 40dp becomes 80px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getConvertDensity(40), getConvertDensity(40));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayout.addView(closeButton, params);
        // Called after the button is added, so the requested visibility and z-order apply from the
        // start.
        setVisibleClose(showClose);
    }

    protected void setVisibleClose(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        closeButton.bringToFront();
    }

    /** Tells the listener whether the network is there and the SDK has initialised. */
    protected void checkPrecondition(InitCheckListener listener) {
        // The network is checked first, so with no network onNetworkFail is called even when init
        // has not happened either.
        if (!Ilovegame.IsConnect()) {
            listener.onNetworkFail();
        } else if (!Settings.is_sdkinit()) {
            listener.onInitFail();
        } else {
            listener.onSuccess();
        }
    }

    protected void finishWithData(Activity activity, int resultCode, android.content.Intent data) {
        // The result is set before finish so that the caller of startActivityForResult receives
        // it.
        activity.setResult(resultCode, data);
        activity.finish();
    }

    protected int getConvertDensity(int dp) {
        // Rounded up: density 1.5 times 25dp is 37.5, which becomes 38px.
        return (int) Math.ceil(dp * getResources().getDisplayMetrics().density);
    }

    protected void setCustomBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** An image from the app's assets. */
    protected Drawable getDrawableByPath(String path) throws IOException {
        // path is relative to the assets folder; open throws IOException when the file is missing,
        // and the caller gets that exception.
        InputStream in = getAssets().open(path);
        try {
            return new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in));
        } finally {
            // The stream is closed after decoding, even if decodeStream throws.
            in.close();
        }
    }

    protected String getMessage(JSONObject result, String key) {
        // A null result or a missing key gives "".
        return result == null ? "" : result.optString(key, "");
    }

    protected void sendTracking(String code, String message) {
        // Tracking is skipped until Ilovegame has created its HTTP client; the second argument is
        // always "0".
        if (Ilovegame.httpClient != null) {
            Ilovegame.httpClient.doTracking(code, "0", message);
        }
    }

    protected void setAlpha(View view, float alpha) {
        // A null view is ignored instead of throwing.
        if (view != null) {
            view.setAlpha(alpha);
        }
    }
}
