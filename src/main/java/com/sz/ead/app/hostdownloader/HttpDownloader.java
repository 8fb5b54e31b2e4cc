/*
 * Fetches a config over HTTP and decodes it with HostUtil.PRIVATE_KEY; the still-encoded body
 * stays in mStrEncode, where getStrEncode can read it afterwards.
 */
package com.sz.ead.app.hostdownloader;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

public class HttpDownloader {

	/**
	 * Stays "" until a body has been read, and keeps the last body when a later download fails
	 * before one is read.
	 */
	private String mStrEncode = "";

	/**
	 * Fetches an encoded config with an HTTP GET and gives it decoded, or null when the URL fails or
	 * answers no config under HostUtil's key.
	 */
	public ByteBuffer download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// For an HTTP error status such as 404, getInputStream throws an IOException, so the
			// catch below turns it into null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			for (int n; (n = in.read(buff)) != -1;) {
				out.write(buff, 0, n);
			}
			in.close();
			conn.disconnect();
			mStrEncode = out.toString().trim();
			String strDecode = new TripleDESHelper(HostUtil.PRIVATE_KEY).decode(mStrEncode);
			// decode gives "" for a body not under the key, such as a sign-in page, and that
			// becomes null here.
			return strDecode.isEmpty() ? null : ByteBuffer.wrap(strDecode.getBytes());
		} catch (IOException e) {
			Log.e(Constant.TAG, "download " + url + " " + e);
			return null;
		}
	}

	/** The config as downloaded, still encoded. */
	public String getStrEncode() {
		return mStrEncode;
	}
}
