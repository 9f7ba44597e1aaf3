/*
 * Routes a ShareBuilder to the Kakao, Naver or Facebook wrapper, uploading a local image first
 * when no image URL is present. The constructor keeps only the wrappers whose SDK classes load,
 * and initialize and the lifecycle methods forward to those. initialize must run before share,
 * because the upload path reads the API handle stored there. The last image hash and its validated
 * URL are cached on the getShared instance so a repeated image can reuse that URL.
 */
package com.solmelin.social.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.MD5Hash;
import com.solmelin.api.Settings;
import com.solmelin.s3.AsyncS3ImageUploader;
import com.solmelin.social.builder.ShareBuilder;
import com.solmelin.social.share.Facebook;
import com.solmelin.social.share.Kakao;
import com.solmelin.social.share.Naver;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class ShareManager {
	private Ilovegame api;
	
	private String prevmd5;
	private String previmageurl;
	
	private Kakao kakao;
	private Naver naver;
	private Facebook facebook;

	private static ShareManager shared;

	/**
	 * Lazily creates one process-wide instance; the uploader reads and writes the image cache
	 * through it.
	 */
	public static ShareManager getShared() {
		if (shared == null) {
			shared = new ShareManager();
		}

		return shared;
	}

	public ShareManager() {
		// Each SDK is detected by loading one of its classes; a missing class leaves that wrapper
		// null, and shares of that type then do nothing.
		try {
			Class.forName("com.kakao.kakaolink.KakaoLink");
			kakao = new Kakao();
		} catch (ClassNotFoundException e1) {
			kakao = null;
			Ilovegame.logDebug("not found kakao sdk");

		}
		
		try {
			Class.forName("com.naver.glink.android.sdk.Glink");
			naver = new Naver();
		} catch (ClassNotFoundException e2) {
			naver = null;
			Ilovegame.logDebug("not found navercafe sdk");
		}
		
		try {
			Class.forName("com.facebook.Settings");
			facebook = new Facebook();
		} catch (Exception e3) {
			facebook = null;
			Ilovegame.logDebug("not found facebook sdk");
		}
	}

	public void initialize(Activity activity, Ilovegame _api) {
		if (facebook != null) {
			facebook.initialize(activity);
		}
		if (kakao != null) {
			kakao.initialize(activity);
		}
		if (naver != null) {
			naver.initialize(activity);
		}
		this.api = _api;
	}

	public void onStart(Activity activity) {
		if (facebook != null) {
			facebook.onStart(activity);
		}
	}

	public void onStop(Activity activity) {
		if (facebook != null) {
			facebook.onStop(activity);
		}
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		if (facebook != null) {
			facebook.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void share(ShareBuilder builder) {
		// Set first because the uploader's constructor calls builder.getApi().getCoverView().
		builder.setApi(this.api);
		// No image path shares at once; an image path with a URL also shares at once; an image
		// path without a URL uploads first and shares from the uploader's callback.
		if (!TextUtils.isEmpty(builder.getImagePath())) {
			if (!TextUtils.isEmpty(builder.getImageUrl())){
				Ilovegame.logDebug("there is already image url, doShare directly.");
				doShare(builder);
			} else{
				new ShareImageUploader(builder,this.api).execute();
			}
		} else {
			doShare(builder);
		}
	}

	void doShare(ShareBuilder builder) {
		
		// Kakao and Facebook also get the Android landing URL as their link, while Naver does not.
		// An unsupported type or a missing SDK ends here without calling any listener.
		builder.setDescription(Settings.getSocialLandingUrl("message"));
		
		switch (builder.getType()) {
		case KAKAO:
			if (kakao != null) {
				builder.setUrl(Settings.getSocialLandingUrl("android"));
				Ilovegame.logDebug(builder.toString());
				kakao.share(builder, resultListener);
			}	
			break;
		case NAVER:
			if (naver != null) {
				Ilovegame.logDebug(builder.toString());
				naver.share(builder, resultListener);				
			}
			break;

		case FACEBOOK:
			if (facebook != null) {
				Ilovegame.logDebug(builder.toString());
				builder.setUrl(Settings.getSocialLandingUrl("android"));
				facebook.share(builder, resultListener);
			}
			break;

		default:
			break;

		}
	}

	public interface InternalShareResultListener {
		void onSuccess(ShareBuilder builder);
	}

	/**
	 * Grants the posting reward, then passes the type name, such as "KAKAO", to the caller's
	 * listener. Among the shown wrappers, only Facebook calls this.
	 */
	private InternalShareResultListener resultListener = new InternalShareResultListener() {
		@Override
		public void onSuccess(ShareBuilder builder) {
			if (builder != null) {
				Ilovegame api = builder.getApi();
				if (api != null) {
					api.rewardPosting("pst0001");
				}

				ShareBuilder.ExternalShareResultListener listener = builder
						.getExternalShareResultListener();
				if (listener != null) {
					listener.onSuccess(builder.getType().name());
				}
			}
		}
	};

	private static class ShareImageUploader extends AsyncS3ImageUploader {
		private ShareBuilder builder;
		private Ilovegame api;

		public ShareImageUploader(ShareBuilder _builder, Ilovegame _api) {
			super(_builder.getActivity(), _builder.getApi().getCoverView(), _builder.getImagePath());
			builder = _builder;
			api = _api;
		}

		@Override
		protected String getFilename(){
			// For example, game id g1 and user id u7 at 12345 ms give g1u712345.jpg.
			return Settings.get_game_id() + Settings.get_user_id() + Long.valueOf(System.currentTimeMillis()).toString() + ".jpg";
		}
		@Override
		protected void onSuccess(String _url) {
			// The cached URL can be non-empty here only if the last hash check saw the same image,
			// so it is shared instead of validating _url.
			if (!TextUtils.isEmpty(ShareManager.getShared().previmageurl))
			{
				builder.setImageUrl(ShareManager.getShared().previmageurl);
				ShareManager.getShared().doShare(builder);
			}
			else
			{
				// The server turns the uploaded address into the URL to share; its "uri" field is
				// cached before doShare runs.
				api.validateS3Url("share", _url,  new ILoveResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						String url = api.getMessage(response, "uri");
						ShareManager.getShared().previmageurl = url;
						builder.setImageUrl(url);
						ShareManager.getShared().doShare(builder);
					}
					
					@Override
					public void onFailure(int statusCode, JSONObject err) {
						Toast.makeText(act, "처리도중 문제가 생겼습니다. 다시 시도해주세요.",
								Toast.LENGTH_LONG).show();
					}
				});	
			}
		}

		@Override
		protected void onFail() {
			Toast.makeText(act, "처리도중 문제가 생겼습니다. 다시 시도해주세요.",
					Toast.LENGTH_LONG).show();
		}
		
		@Override
		protected String getDuplicateUrl(ByteArrayOutputStream imagestream){
			// The hash is taken over the Base64 text of the image bytes. Trace: image A stores its
			// hash and returns null; sharing A again returns the cached URL once validation stored
			// one; a different image B clears the cache, stores B's hash and returns null.
			String temp = Base64.encodeToString(imagestream.toByteArray(), Base64.DEFAULT);
			String md5 = MD5Hash.get(temp);
			Ilovegame.logDebug("md5 of current image : " + md5);
			if (!TextUtils.isEmpty(ShareManager.getShared().prevmd5))
			{
				Ilovegame.logDebug("prevmd5 of current image : " + ShareManager.getShared().prevmd5);
				if (ShareManager.getShared().prevmd5.equals(md5)){
					if (!TextUtils.isEmpty(ShareManager.getShared().previmageurl))
					{
						Ilovegame.logDebug("there is already same image, doShare directly. : " + ShareManager.getShared().previmageurl);
						return ShareManager.getShared().previmageurl;
					}
				}
				else
				{
					ShareManager.getShared().previmageurl = "";
				}
			}
			ShareManager.getShared().prevmd5 = md5;
			return null;
		}
		
		@Override
		protected int getQuality() {
			return 85;
		}

	}
}
