/*
 * Forwards a share to the Naver Cafe object held by the API, passing the title, message and image
 * URL; initialize only checks that the SDK class loads.
 */
package com.solmelin.social.share;

import android.app.Activity;

import com.solmelin.api.Ilovegame;
import com.solmelin.social.builder.ShareBuilder;
import com.solmelin.social.manager.ShareManager;

public class Naver implements Share {

	@Override
	public void initialize(Activity activity) {
		try {
			Class.forName("com.naver.glink.android.sdk.Glink");
		} catch (ClassNotFoundException e) {
			Ilovegame.logDebug("not found navercafe sdk");
		}
	}

	@Override
	public void share(final ShareBuilder builder,
			final ShareManager.InternalShareResultListener listener) {
		// Skipped silently when the API or its Naver Cafe object is missing; the listener is never
		// called.
		if(builder.getApi()!=null&&builder.getApi().getNaverCafe()!=null)
			builder.getApi().getNaverCafe().ShareImage(builder.getActivity(), builder.getTitle(), builder.getMessage(), builder.getImageUrl());
	}
}
