/*
 * Contract for each platform wrapper: prepare with an activity, then share a builder, with a
 * listener available for success.
 */
package com.solmelin.social.share;

import android.app.Activity;

import com.solmelin.social.builder.ShareBuilder;
import com.solmelin.social.manager.ShareManager;

public interface Share {
	void initialize(final Activity activity);

	void share(final ShareBuilder builder,
			final ShareManager.InternalShareResultListener listener);
}
