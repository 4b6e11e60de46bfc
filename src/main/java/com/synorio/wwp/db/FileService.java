/*
 * Keeps the app's private storage tidy. It deletes files older than two days from the cache or
 * files directory, empties the cache recursively and reports the cache size in megabytes. Every
 * method is static and works on directories taken from a Context. countFileSize passes the result
 * of getFileSize, which walks subdirectories, to FormetFileSize for display.
 */
package com.synorio.wwp.db;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

public class FileService {

	 /*** 
     * 删除缓存目录中的旧文件 
     *  
     * @param context 
     * @throws Exception 
     */  
    public static void removeOldFile(Context context) throws Exception {  
        long time = System.currentTimeMillis();  
        File cachePath = context.getCacheDir(); // 缓存目录 /data/data/<项目包名>/cache
        // listFiles returns null if the directory can't be read, and then the loop throws
        // NullPointerException. Only direct children are checked, and an old subdirectory is
        // removed only if it is empty, because File.delete fails on non-empty directories.
        File[] flist = cachePath.listFiles();  
        for (int i = 0; i < flist.length; i++) {  
            long filetime = flist[i].lastModified();  
            // 文件最后修改时间超过两天（172800000毫秒）  
            if (time - filetime >= 172800000) {  
                Log.v("delete filename", flist[i].getName() + "--" + filetime);  
                flist[i].delete();  
            }  
        }  
    }
    
    /***
     * 删除文件目录中的旧文件
     *
     * @param context
     * @throws Exception
     */
    public static void removeOldFileFile(Context context) throws Exception {  
        long time = System.currentTimeMillis();  
        File cachePath = context.getFilesDir(); // 文件目录 /data/data/<项目包名>/files
        File[] flist = cachePath.listFiles();  
        // Applies the same age rule as removeOldFile, but to getFilesDir instead of the cache
        // directory.
        for (int i = 0; i < flist.length; i++) {  
            long filetime = flist[i].lastModified();  
            // 文件最后修改时间超过两天（172800000毫秒）  
            if (time - filetime >= 172800000) {  
                Log.v("delete filename", flist[i].getName() + "--" + filetime);  
                flist[i].delete();  
            }  
        }  
    }
	
    /**
     * 计算缓存文件的总大小并格式化显示
     * @param context
     * @return
     * @throws Exception
     */
    public static String countFileSize(Context context) throws Exception {
    	File cachePath = context.getCacheDir();
		String filesize=FormetFileSize(getFileSize(cachePath));
		return filesize;
    }
    /**
	 * 删除缓存目录中的所有的文件，保留目录
	 * @param context
	 */
	public static void removeAllFile(Context context){
		File cachePath = context.getCacheDir(); // 缓存目录 /data/data/<项目包名>/cache
		// Passing the cache directory means its files at every depth are removed, while the
		// directory itself stays.
		removeall(cachePath);
	}
	
	/**
	 * Deletes files at every depth but leaves every directory in place, subdirectories included. A
	 * plain file passed in is deleted itself. The result of each delete is not checked.
	 */
	public static void removeall(File file){
		if (file.exists()) {// 判断文件是否存在  
            if (file.isFile()) {// 判断是否是文件  
                file.delete();// 删除文件   
            } else if (file.isDirectory()) {// 否则如果它是一个目录  
                File[] files = file.listFiles();// 声明目录下所有的文件 files[];  
                for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件  
                	if(files[i].isFile()){
                		files[i].delete();// 删除文件  
                	}else if(files[i].isDirectory()){
                		removeall(files[i]);
                	}
                }  
            }
        } else {  
            System.out.println("所删除的文件不存在！" + '\n');  
        }  
	}
	
    /**
     * Adds up file lengths recursively; directory entries themselves add nothing. Example: a
     * 1000-byte file plus a subdirectory holding a 500-byte file gives 1500. A path that can't be
     * listed makes listFiles return null, and the loop then throws.
     */
    public static long getFileSize(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * Divides by 1048576 (1024 × 1024) and keeps two decimals. For example, 1572864 bytes gives
	 * "1.50M" and 0 bytes gives "0.00M".
	 */
	public static String FormetFileSize(long fileS) {// 转换文件大小，以M为单位
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		fileSizeString = df.format((double) fileS / 1048576) + "M";
		return fileSizeString;
	} 
}
