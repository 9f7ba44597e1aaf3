package com.solmelin.layout;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A dimmed cover with a progress wheel laid over an activity while the SDK waits; it takes the
 * touches so nothing under it reacts.
 */
public class WaitCoverView {

    private final Activity m_activity;
    private FrameLayout m_cover = null;

    public WaitCoverView(Activity activity) {
        m_activity = activity;
    }

    public Activity getActivity() {
        return m_activity;
    }

    public void show() {
        if (m_activity == null || isShow()) {
            return;
        }
        m_cover = new FrameLayout(m_activity);
        m_cover.setBackgroundColor(0x88000000);
        m_cover.setClickable(true);
        ProgressBar progress = new ProgressBar(m_activity);
        m_cover.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        m_activity.addContentView(m_cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes the cover away; does nothing when it is not shown. */
    public void remove() {
        if (m_cover != null && m_cover.getParent() instanceof ViewGroup) {
            ((ViewGroup) m_cover.getParent()).removeView(m_cover);
        }
        m_cover = null;
    }

    public boolean isShow() {
        return m_cover != null && m_cover.getParent() != null;
    }
}
