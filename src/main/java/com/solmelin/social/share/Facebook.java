/*
 * Posts a ShareBuilder to Facebook through FacebookManager, logging in first when no session is
 * open. Both paths post the same fields and show a toast with the outcome. On success, they pass
 * the builder to ShareManager's internal listener, which grants the reward.
 */
package com.solmelin.social.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.solmelin.api.FacebookManager;
import com.solmelin.api.FacebookResultMessage;
import com.solmelin.social.builder.ShareBuilder;
import com.solmelin.social.manager.ShareManager;

public class Facebook implements Share {

	FacebookManager manager = new FacebookManager();
	/**
	 * Reassigned on each share call; the callbacks read this field when they fire, so their toasts
	 * appear on the activity of the latest share.
	 */
	Activity activity;

	@Override
	public void initialize(Activity activity) {
		if (manager != null)
			manager.initSession(activity);
	}

	/**
	 * Forwarded from ShareManager's onStart, onStop and onActivityResult, which do nothing when
	 * the Facebook SDK was not found.
	 */
	public void onStart(Activity activity) {
		if (manager != null)
			manager.onStart();
	}

	public void onStop(Activity activity) {
		if (manager != null)
			manager.onStop();
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		if (manager != null)
			manager.onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void share(final ShareBuilder builder,
			final ShareManager.InternalShareResultListener listener) {

		activity = builder.getActivity();

		if (manager.isOpened()) {
			// Passes message, an empty string, description, title, landing URL and image URL to
			// FacebookManager.post.
			manager.post(activity, builder.getMessage(), "",
					builder.getDescription(), builder.getTitle(), builder.getUrl(),
					builder.getImageUrl(), new FacebookManager.FacebookResultListener() {
						@Override
						public void onError(FacebookResultMessage _message) {
							Toast.makeText(activity, _message.getMessage(),
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(FacebookResultMessage _message) {
							Toast.makeText(activity, "포스팅을 성공했습니다.",
									Toast.LENGTH_LONG).show();
							
							if (listener != null) {
								listener.onSuccess(builder);
							}
						}
					});
		} else {
			// The post is chained inside the login success callback; a login error only shows its
			// message, and nothing is posted.
			manager.login(activity, new FacebookManager.FacebookResultListener() {
				@Override
				public void onError(FacebookResultMessage _message) {
					Toast.makeText(activity, _message.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(FacebookResultMessage _message) {
					manager.post(activity, builder.getMessage(), "",
							builder.getDescription(), builder.getTitle(), builder.getUrl(),
							builder.getImageUrl(), new FacebookManager.FacebookResultListener() {
								@Override
								public void onError(
										FacebookResultMessage _message) {
									Toast.makeText(activity,
											_message.getMessage(),
											Toast.LENGTH_LONG).show();
								}

								@Override
								public void onSuccess(
										FacebookResultMessage _message) {
									Toast.makeText(activity, "포스팅을 성공했습니다.",
											Toast.LENGTH_LONG).show();

									if (listener != null) {
										listener.onSuccess(builder);
									}
								}
							});
				}
			});
		}
	}
}
