package com.synorio.util;

import android.content.Context;

import com.synorio.wwp.db.MD5Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The image cache: each picture is kept in the app's cache directory under the MD5 of its URL, as
 * WriteToSdCard and FileService expect, and a cached file is not fetched again.
 */
public class DownloadImg {

	/** The cached file of the picture, fetched first when missing; null when it cannot be had. */
	public static File download(Context context, String url) {
		// A null or empty URL fetches nothing and returns null.
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			File file = new File(context.getCacheDir(), MD5Service.EncoderByMd5(url));
			// Only a finished download is renamed to this name, so any file under it is taken as
			// complete.
			if (file.exists()) {
				return file;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 5 seconds to connect and 5 seconds per read. A timeout lands in the catch and
			// gives null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// Written under a temporary name first, so a broken download never passes for a cached one.
			File part = new File(file.getPath() + ".part");
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(part);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				fos.write(buffer, 0, read);
			}
			fos.close();
			is.close();
			return part.renameTo(file) ? file : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
