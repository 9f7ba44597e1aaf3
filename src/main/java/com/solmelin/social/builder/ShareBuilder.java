/*
 * Holds everything one social share needs: the target platform type, text fields, an image as a
 * local path or an uploaded URL, a landing URL, per-platform enable flags and an optional result
 * listener. Setters return the same instance so calls can be chained. ShareManager.share reads the
 * values back through the getters and fills in the API handle, description, URL and image URL
 * itself before a platform wrapper uses them.
 */
package com.solmelin.social.builder;

import android.app.Activity;
import android.util.Log;

import com.solmelin.api.Ilovegame;
import com.solmelin.social.manager.ShareType;

public class ShareBuilder {

	/**
	 * Platform flags default to true; only the four-argument constructor or the setEnable methods
	 * change them.
	 */
	private boolean enableFb = true;
	private boolean enableKakao = true;
	private boolean enableNaver = true;
	
	private Activity activity = null;
	private Ilovegame api;
	private ShareType type;
	
	private String title;
	private String message;
	private String imageUrl;
	/**
	 * A local file to upload; when imageUrl is also set, ShareManager skips the upload and shares
	 * imageUrl directly.
	 */
	private String imagePath;
	private String url;
	private String description;
	/**
	 * Called after a share reports success; it may stay null, and then no one is notified.
	 */
	private ExternalShareResultListener externalShareResultListener;

	/**
	 * Caller-facing success callback; msg is the ShareType constant name, for example "FACEBOOK".
	 */
	public interface ExternalShareResultListener {
		void onSuccess(String msg);
	}
	
	public ShareBuilder(Activity _activity) {
		this.activity = _activity;
	}
	
	public ShareBuilder(Activity _activity, boolean _enableFb, boolean _enableKakao, boolean _enableNaver) {
		this.activity = _activity;
		this.enableFb = _enableFb;
		this.enableKakao = _enableKakao;
		this.enableNaver = _enableNaver;
	}

	/**
	 * ShareManager.share overwrites this with its own API handle, so a value set here is replaced
	 * when sharing.
	 */
	public ShareBuilder setApi(Ilovegame api) {
		this.api = api;
		return this;
	}

	public ShareBuilder setType(ShareType type) {
		this.type = type;
		return this;
	}

	public ShareBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public ShareBuilder setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public ShareBuilder setImagePath(String imagePath) {
		this.imagePath = imagePath;
		return this;
	}

	public ShareBuilder setUrl(String url) {
		this.url = url;
		return this;
	}

	/**
	 * ShareManager.doShare replaces this with the social landing URL for "message".
	 */
	public ShareBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public Activity getActivity() {
		return activity;
	}

	public ShareType getType() {
		return type;
	}

	public Ilovegame getApi() {
		return api;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
	
	public boolean isEnableFb() {
		return enableFb;
	}

	public ShareBuilder setEnableFb(boolean _enableFb) {
		this.enableFb = _enableFb;
		return this;
	}

	public boolean isEnableKakao() {
		return enableKakao;
	}

	public ShareBuilder setEnableKakao(boolean _enableKakao) {
		this.enableKakao = _enableKakao;
		return this;
	}

	public boolean isEnableNaver() {
		return enableNaver;
	}

	public ShareBuilder setEnableNaver(boolean _enableNaver) {
		this.enableNaver = _enableNaver;
		return this;
	}
	
	public ShareBuilder setExternalShareResultListener(ExternalShareResultListener _listener){
		Log.d("test","listener = " + _listener);
		this.externalShareResultListener = _listener;
		return this;
	}
	
	public ExternalShareResultListener getExternalShareResultListener(){
		return externalShareResultListener;
	}
	
	public String convertRawdata() {
		return "";
	}
	
	/**
	 * Dumps every field for debug logging. If type was never set, type.getValue() throws, the
	 * exception is caught, and the method returns "Exception occurs" instead.
	 */
	public String toString() {
		
		StringBuffer msg = new StringBuffer();
		
		try {
			msg.append("\n");
			msg.append("------- ShareBuilder info [START]").append("\n");
			msg.append("\t\tenableFb = ").append(this.enableFb).append("\n");
			msg.append("\t\tenableKakao = ").append(this.enableKakao).append("\n");
			msg.append("\t\tenableNaver = ").append(this.enableNaver).append("\n");
			msg.append("\t\ttype = ").append(this.type.getValue()).append("\n");
			msg.append("\t\ttitle = ").append(this.title).append("\n");
			msg.append("\t\tmessage = ").append(this.message).append("\n");
			msg.append("\t\tdescription = ").append(this.description).append("\n");
			msg.append("\t\timageUrl = ").append(this.imageUrl).append("\n");
			msg.append("\t\timagePath = ").append(this.imagePath).append("\n");
			msg.append("\t\turl = ").append(this.url).append("\n");
			msg.append("\t\texternalShareResultListener = ").append(this.externalShareResultListener).append("\n");
			msg.append("------- ShareBuilder info [END]");
		} catch(Exception ex) {
			ex.printStackTrace();
			return "Exception occurs";
		}
		
		return msg.toString();
	}
	
	/**
	 * Only logs an error when activity is null; it still returns this same instance unchanged.
	 */
	public ShareBuilder build() {
		if (this.activity == null) {
			Log.e("SocialBuilder", "activity is null!");
		}
		return this;
	}
}
