/*
 * Sends a KakaoTalk link message built from a ShareBuilder: the message text, the image URL, and
 * an app button labelled with the description that opens the builder's URL. initialize must run
 * first to obtain the KakaoLink; if that fails, share does nothing.
 */
package com.solmelin.social.share;

import android.app.Activity;

import com.solmelin.api.Ilovegame;
import com.solmelin.social.builder.ShareBuilder;
import com.solmelin.social.manager.ShareManager;
import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;

public class Kakao implements Share {
	KakaoLink kakaoLink = null;

	@Override
	public void initialize(Activity activity) {
		try {
			Class.forName("com.kakao.kakaolink.KakaoLink");
		} catch (ClassNotFoundException e) {
			Ilovegame.logDebug("not found kakao sdk");
			
			return;
		}
		
		try {
			kakaoLink = KakaoLink.getKakaoLink(activity);
		} catch (KakaoParameterException e) {
			e.printStackTrace();
			Ilovegame.logDebug("getKakaoLink error occurs");
		}
	}

	@Override
	public void share(final ShareBuilder builder,
			final ShareManager.InternalShareResultListener listener) {
		if (kakaoLink != null) {
			try {
				KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
				
				AppActionBuilder kakaolinkbuilder = new AppActionBuilder();
				// ShareManager.doShare fills the URL for Kakao before this call; an empty URL
				// leaves the app action without one.
				if(!builder.getUrl().isEmpty()){
					kakaolinkbuilder.setUrl(builder.getUrl());
				}
				kakaoTalkLinkMessageBuilder
						.addText(builder.getMessage())
						.addImage(builder.getImageUrl(), 600, 315)
						.addAppButton(builder.getDescription(),
								kakaolinkbuilder.build());
				kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder,
						builder.getActivity());
			} catch (KakaoParameterException e) {
				e.printStackTrace();
				Ilovegame.logDebug("message building error occurs");
			}
		}
	}
}
