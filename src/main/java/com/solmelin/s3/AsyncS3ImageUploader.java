package com.solmelin.s3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.layout.WaitCoverView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Uploads the image at a path to the storage that Settings.getAwsS3() describes ("endpoint",
 * "bucket", "folder", "accessKey", "secretKey"): it reads the image, compresses it as JPEG at
 * getQuality(), asks getDuplicateUrl whether the same image was sent already, else PUTs it under
 * folder + getFilename(), signed with the secret key as S3's REST API signs a request. The cover
 * view shows meanwhile. It ends in onSuccess(url), url being what the storage names, or onFail().
 */
public abstract class AsyncS3ImageUploader extends AsyncTask<Void, Void, String> {

	private static final String CONTENT_TYPE = "image/jpeg";

	protected Activity act;
	private final WaitCoverView cover;
	private final String imagePath;

	public AsyncS3ImageUploader(Activity activity, WaitCoverView coverView, String imagePath) {
		this.act = activity;
		this.cover = coverView;
		this.imagePath = imagePath;
	}

	protected abstract String getFilename();

	protected abstract void onSuccess(String url);

	protected abstract void onFail();

	/** The address of an earlier upload of the same image, or null to upload it. */
	protected String getDuplicateUrl(ByteArrayOutputStream imagestream) {
		return null;
	}

	protected int getQuality() {
		return 85;
	}

	@Override
	protected void onPreExecute() {
		if (cover != null) {
			cover.show();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			if (bitmap == null) {
				Ilovegame.logDebug("no image at " + imagePath);
				return null;
			}
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, getQuality(), jpeg);
			String url = getDuplicateUrl(jpeg);
			return TextUtils.isEmpty(url) ? upload(jpeg.toByteArray(), getFilename()) : url;
		} catch (Exception e) {
			Ilovegame.logDebug("image upload failed : " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String url) {
		if (cover != null) {
			cover.remove();
		}
		if (TextUtils.isEmpty(url)) {
			onFail();
		} else {
			onSuccess(url);
		}
	}

	/** PUTs the bytes to the storage; the address it names for them, or null when it refuses. */
	private String upload(byte[] image, String filename) throws Exception {
		JSONObject s3 = Settings.getAwsS3();
		String bucket = s3.getString("bucket");
		String key = s3.optString("folder") + filename;
		String md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(image), Base64.NO_WRAP);
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = format.format(new Date());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(s3.getString("secretKey").getBytes("UTF-8"), "HmacSHA1"));
		String signed = "PUT\n" + md5 + "\n" + CONTENT_TYPE + "\n" + date + "\n/" + bucket + "/" + key;
		String signature = Base64.encodeToString(mac.doFinal(signed.getBytes("UTF-8")), Base64.NO_WRAP);

		HttpURLConnection connection = (HttpURLConnection) new URL(s3.getString("endpoint") + "/" + bucket + "/" + key).openConnection();
		try {
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", CONTENT_TYPE);
			connection.setRequestProperty("Content-MD5", md5);
			connection.setRequestProperty("Date", date);
			connection.setRequestProperty("Authorization", "AWS " + s3.getString("accessKey") + ":" + signature);
			OutputStream out = connection.getOutputStream();
			out.write(image);
			out.close();
			int status = connection.getResponseCode();
			if (status / 100 != 2) {
				Ilovegame.logDebug("storage refused the image : " + status);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(answer.toString("UTF-8")).optString("url", null);
		} finally {
			connection.disconnect();
		}
	}
}
