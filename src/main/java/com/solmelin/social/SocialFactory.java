package com.solmelin.social;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The panel of social buttons that the linking and share screens fill: a description, a
 * sub-description and a row of buttons, each with a status label under it. The label of a button
 * tagged N is tagged N + 1 and stays hidden until the screen shows it, so the screen finds both by
 * tag.
 */
public class SocialFactory {

	private static final int BUTTON_DP = 64;

	private final Context context;
	private final LinearLayout panel;
	private final TextView description;
	private final TextView subDescription;
	private final LinearLayout buttons;

	public SocialFactory(Context context) {
		this.context = context;

		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.setPadding(dp(16), dp(16), dp(16), dp(16));

		description = label(16, Color.WHITE);
		subDescription = label(13, Color.LTGRAY);
		buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);

		panel.addView(description);
		panel.addView(subDescription);
		panel.addView(buttons);
	}

	/** Adds a button (its tag an Integer) with its hidden status label under it. */
	public void addSocialButton(View button) {
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.addView(button, new LinearLayout.LayoutParams(dp(BUTTON_DP), dp(BUTTON_DP)));

		TextView status = label(12, Color.WHITE);
		if (button.getTag() instanceof Integer) {
			status.setTag((Integer) button.getTag() + 1);
		}
		status.setVisibility(View.INVISIBLE);
		cell.addView(status);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(8), dp(12), dp(8), 0);
		buttons.addView(cell, params);
	}

	public void setDescription(String text) {
		show(description, text);
	}

	public void setSubDescription(String text) {
		show(subDescription, text);
	}

	/** The panel, to be added to the screen. */
	public View show() {
		return panel;
	}

	public View findViewWithTag(Object tag) {
		return panel.findViewWithTag(tag);
	}

	/** How many buttons were added. */
	public int getLength() {
		return buttons.getChildCount();
	}

	private void show(TextView view, String text) {
		view.setText(text);
		view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	private TextView label(int sp, int color) {
		TextView view = new TextView(context);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);
		view.setVisibility(View.GONE);
		return view;
	}

	private int dp(int dp) {
		return (int) Math.ceil(dp * context.getResources().getDisplayMetrics().density);
	}
}
