/*
 * Builds a multipart/form-data body for an API call that carries text parameters and files.
 * getBody writes one part per entry of api.getParams(), then one per entry of api.getFiles(), in
 * map iteration order, and ends with the closing boundary. getBodyContentType advertises the same
 * boundary string, so the two must stay in step. If writing throws IOException, the body falls
 * back to ApiRequest's default.
 */
package com.peldatia.android.bandsdk;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.peldatia.android.bandsdk.api.ApiCallbacks;
import com.peldatia.android.bandsdk.log.Logger;
import com.peldatia.android.bandsdk.log.LoggerFactory;
import com.peldatia.band.annotations.api.Api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

class MultipartRequest<T> extends ApiRequest<T> {

	private final Logger logger = LoggerFactory.getLogger("MultipartRequest");

	private final String twoHyphens = "--";
	/**
	 * Fixed for each request object at construction from the current time, and shared by the
	 * content type and every part delimiter.
	 */
	private final String boundary = "apiclient-" + System.currentTimeMillis();
	private final String lineEnd = "\r\n";
	private final String mimeType = "multipart/form-data;boundary=" + boundary;

	/**
	 * constructor
	 *
	 * @param context
	 * @param callAPI
	 * @param apiCallbacks
	 */
	public MultipartRequest(Context context, Api<T> callAPI, ApiCallbacks<T> apiCallbacks) {
		super(context, callAPI, apiCallbacks);
	}


	@Override
	public String getBodyContentType() {
		return mimeType;
	}


	@Override
	public byte[] getBody() throws AuthFailureError {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {

			Map<String, String> apiParams = api.getParams();
			if (apiParams != null && !apiParams.isEmpty()) {
				for (String key : apiParams.keySet()) {
					buildTextPart(dos, key, apiParams.get(key));
				}
			}

			Map<String, File> apiFiles = api.getFiles();
			if (apiFiles != null && !apiFiles.isEmpty()) {
				for (String key : apiFiles.keySet()) {
					buildFilePart(dos, key, apiFiles.get(key));
				}
			}

			// The closing delimiter is the boundary with two hyphens on both sides.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			return bos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return super.getBody();
	}


	/**
	 * Builds multipart upload section.
	 *
	 * @param dataOutputStream
	 * 		Outputstream to write multipart form.
	 * @param paramKey
	 * @param file
	 */
	private void buildFilePart(DataOutputStream dataOutputStream, String paramKey, File file) throws IOException {
		dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
		// No Content-Type line is written for the file part.
		dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + paramKey + "\"; filename=\"" + file.getName() + "\"" + lineEnd);
		dataOutputStream.writeBytes(lineEnd);

		// The whole file is loaded into memory, then copied in pieces of at most 1 MB (1024 * 1024
		// bytes). For a 2.5 MB file the loop writes 1 MB, 1 MB, then 0.5 MB. An empty file writes
		// no content bytes, because read returns -1 at once.
		ByteArrayInputStream fileInputStream = new ByteArrayInputStream(convertFileToByteArray(file));

		int bytesAvailable = fileInputStream.available();
		int maxBufferSize = 1024 * 1024;
		int bufferSize = Math.min(bytesAvailable, maxBufferSize);

		byte[] buffer = new byte[bufferSize];

		while (fileInputStream.read(buffer, 0, bufferSize) > 0) {
			dataOutputStream.write(buffer, 0, bufferSize);
			bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
		}

		// File content is followed by one line end, as a text part is; the next delimiter follows it.
		dataOutputStream.writeBytes(lineEnd);
	}


	/**
	 * Builds multipart request part.
	 *
	 * @param dataOutputStream
	 * 		Output stream.
	 * @param parameterName
	 * 		Parameter name.
	 * @param parameterValue
	 * 		Parameter value.
	 */
	private void buildTextPart(DataOutputStream dataOutputStream, String parameterName, String parameterValue) throws IOException {
		dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
		dataOutputStream.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"%s", parameterName, lineEnd));
		dataOutputStream.writeBytes(lineEnd);
		// Text values are URL-encoded in the request's parameter encoding before being written, so
		// "a b" is sent as "a+b".
		dataOutputStream.writeBytes(URLEncoder.encode(parameterValue, getParamsEncoding()));
		dataOutputStream.writeBytes(lineEnd);
	}


	/**
	 * get byte array from file
	 *
	 * @param f
	 * @return byte array from file.
	 */
	private byte[] convertFileToByteArray(File f) {
		// Returns null when the file cannot be read, after logging the exception.
		byte[] byteArray = null;

		try (InputStream fis = new FileInputStream(f)) {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int bytesRead = 0;

			while ((bytesRead = fis.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
			}

			byteArray = bos.toByteArray();
		} catch (IOException e) {
			logger.e(e);
		}

		return byteArray;
	}
}
