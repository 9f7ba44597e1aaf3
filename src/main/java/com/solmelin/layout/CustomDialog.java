package com.solmelin.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.solmelin.api.Ilovegame;
import com.solmelin.flyff.api.common.IloveApi;

/**
 * The base of the SDK's dialogs: a full-screen dialog without a title whose content is the view
 * the subclass builds in customView. That view is built and installed in the constructor, so a
 * subclass may look its views up right after super().
 */
public abstract class CustomDialog extends Dialog implements View.OnClickListener {

    /** The activity the last dialog was opened over (also read by static members of subclasses). */
    protected static Activity m_activity = null;
    /** The SDK, when it has been created. */
    protected Ilovegame iloveapi = null;

    public CustomDialog(Activity activity) {
        this(activity, true);
    }

    /**
     * @param cancelable whether the back key and a touch outside may cancel the dialog
     */
    public CustomDialog(Activity activity, boolean cancelable) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        m_activity = activity;
        iloveapi = IloveApi.getInstance();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);

        View content = customView(activity);
        int margin = getConvertDensity(getMargin());
        content.setPadding(margin, margin, margin, margin);
        setContentView(content);
    }

    /** The content of the dialog, built for the activity. */
    public abstract View customView(Activity activity);

    /** The margin around the content, in dp. */
    public int getMargin() {
        return 10;
    }

    @Override
    public void onClick(View v) {
    }

    /** dp to pixels, rounded up. */
    protected int getConvertDensity(int nSize) {
        return (int) Math.ceil(((float) nSize) * m_activity.getResources().getDisplayMetrics().density);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    protected void setCustomBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
