package com.synorio.wwp.xml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.synorio.util.DownloadImg;

import java.io.File;

/** Pictures through the image cache of DownloadImg. */
public class DownloaderImg {

	/** Puts the picture in the cache; true when it is there. */
	public static boolean downloadImageFromNetwork(Context context, String url) {
		// Both methods go through DownloadImg.download, so a picture fetched once is read from the
		// cache afterwards.
		return DownloadImg.download(context, url) != null;
	}

	/** The picture from the cache, fetched first when missing; null when it cannot be had. */
	public static Bitmap loadImageFromNetwork(Context context, String url) {
		File file = DownloadImg.download(context, url);
		// A cached file that is not a picture decodes to null, the same result as a failed
		// download.
		return file == null ? null : BitmapFactory.decodeFile(file.getPath());
	}
}
