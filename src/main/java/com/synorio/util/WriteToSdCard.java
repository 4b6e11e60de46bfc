/*
 * Mirrors cached image files onto external storage under a wwp folder, naming each file by the MD5
 * of its url. write2SdCard copies the file of that name from the app cache directory to the card.
 * readFromSdk returns the card path and, when the file is absent, triggers a download and copy.
 * deleteSDFile removes the card copy. All three hash their argument the same way, so callers pass
 * the url, not the stored file name.
 */
package com.synorio.util;

import android.content.Context;
import android.os.Environment;

import com.synorio.wwp.db.MD5Service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class WriteToSdCard {
	InputStream is;
	/**
	 * Both paths are computed once, when the instance is created.
	 */
	String sdcard = Environment.getExternalStorageDirectory() + "/";
	String filepath = sdcard + "wwp/";

	/**
	 * 把图片缓存卡内存卡上
	 * @param context
	 * @param url
	 */
	public boolean write2SdCard(Context context, String url) {
		// A null url returns false, and an empty url returns true without copying anything.
		if (url != null) {
			String filename = "";
			if (null == url || url.length() == 0) {
				return true;
			}
			try {
				filename = MD5Service.EncoderByMd5(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 文件缓存在手机的地址
			File file = new File(context.getCacheDir(), filename);
			// 文件缓存在内存卡的地址
			File pic = new File(filepath, filename);
			// 内存卡上的缓存目录
			File fold = new File(sdcard + "wwp");
			// mkdir creates only this last folder and fails silently if the storage root is
			// missing.
			if (!fold.exists()) {
				fold.mkdir();
			}
			// 判断文件是否已存在
			if (!pic.exists() && !pic.isDirectory()) {
				int bytesum = 0;
				int byteread = 0;
				try {
					is = new FileInputStream(file);
					FileOutputStream fs = new FileOutputStream(pic);
					byte[] buffer = new byte[1444];
					while ((byteread = is.read(buffer)) != -1) {
						bytesum += byteread;
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
					is.close();
					fs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			return true;
		}
		return false;
	}

	
	/**
	 * 从内存卡读取图片文件
	 * @param context
	 * @param url
	 * @return
	 */
	public File readFromSdk(Context context, String url) {
		String filename = "";
		File pic = null;
		if (null == url || url.length() == 0) {
			return pic;
		}
		try {
			filename = MD5Service.EncoderByMd5(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pic = new File(filepath, filename);
		if(!pic.exists()){
			// The returned File may still not exist after this branch, so callers should check
			// exists() before reading it.
			DownloadImg.download(context, url);
			write2SdCard(context,url);
			return pic;
		}
		return pic;
	}
	
	
	
	
	/**
	 * 删除单个文件
	 * @param filename
	 * @return 文件存在且删除成功,返回true;否则返回false
	 */
	public boolean deleteSDFile(String filename) {
		try {
			// The argument is hashed like a url, so passing the url removes the file that
			// write2SdCard created for it.
			filename = MD5Service.EncoderByMd5(filename);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		File file = new File(filepath, filename);
		if (file == null || !file.exists() || file.isDirectory()){  
		      return false;
		}else
			return file.delete();
	}  

}
