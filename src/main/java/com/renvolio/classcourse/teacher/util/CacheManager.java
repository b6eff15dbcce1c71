/*
 * Resolves and creates the app's temporary, download and image cache folders once, when
 * getInstance first builds the singleton. The constructor uses the app's cache dir when external
 * storage is not mounted or the write-storage permission is missing, and otherwise a fixed folder
 * tree on shared storage. Any exception is printed and swallowed, which leaves the fields not yet
 * assigned null. Callers then ask for the temp image path or the download path, or clear the temp
 * folder. formatFileSize is a standalone static helper.
 */
package com.renvolio.classcourse.teacher.util;

import android.content.pm.PackageManager;

import com.renvolio.classcourse.teacher.MyApp;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存管理类，主要目录：下载，临时，图片
 */
public class CacheManager {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static CacheManager instance;

	private File tmpDir;// 临时文件目录
	private File downloadDir;// 下载文件目录
	private File externalCacheDir;// 外部应用目录

	private File imgCacheDir;

	private CacheManager() {
		try {
			// Resolved first because the fallback branch builds all three folders under it.
			externalCacheDir = MyApp.getInstance2().getExternalCacheDir();
			// Without mounted external storage there is no external cache dir; the app's cache dir stands in.
			if (externalCacheDir == null) externalCacheDir = MyApp.getInstance2().getCacheDir();

			PackageManager pm = MyApp.getInstance2().getPackageManager();
			// Checks the permission for this package by name. The result only chooses which folder
			// layout is used.
			boolean permission = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(
							"android.permission.WRITE_EXTERNAL_STORAGE",
							MyApp.getInstance2().getPackageName()));

			// 外部存储不可用或无写权限时，使用应用缓存目录
			if (!isExternalStorageMounted() || !permission) {
				// Fallback under the app's (external) cache dir, which needs no storage permission.
				imgCacheDir = new File(externalCacheDir, "imgCache");
				tmpDir = new File(externalCacheDir, "tmp");
				downloadDir = new File(externalCacheDir, "download");
			} else {
				imgCacheDir = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/eon/classcourse/teacher/imgCache/");
				tmpDir = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/eon/classcourse/teacher/tmp/");
				downloadDir = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/eon/classcourse/teacher/download/");
			}

			// Creates any missing folder, parents included. The boolean result of mkdirs is
			// ignored.
			if (!externalCacheDir.exists()) {
				externalCacheDir.mkdirs();
			}

			if (!tmpDir.exists()) {
				tmpDir.mkdirs();
			}
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}
			if (!imgCacheDir.exists()) {
				imgCacheDir.mkdirs();
			}

		} catch (Exception e) {
			// Failures are only printed: fields assigned before the exception keep their values,
			// and the rest stay null.
			e.printStackTrace();
		}

	}

	public static CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/**
	 * Returns the same fixed name on every call, so each new temp image replaces the previous one
	 * at that path. The file itself is not created here.
	 */
	public File getTmpImageFile() {
		return new File(tmpDir, "tmp.jpg");
	}

	/**
	 * 获取下载目录
	 * 
	 * @return
	 */
	public String getDownloadPath() {
		// Null only when the constructor failed before downloadDir was set.
		return downloadDir != null ? downloadDir.getAbsolutePath() : null;
	}

	/**
	 * 检测外部存储空间可用或可读
	 */
	public boolean isExternalStorageMounted() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Scales by powers of 1024 and formats with two decimals: 512 gives "512.00B", 1536 gives
	 * "1.50K" and 3145728 gives "3.00M". Zero gives an empty string.
	 */
	public static String formatFileSize(long fileS) {// 转换文件大小

		String fileSizeString = "";

		if (fileS == 0) {
			fileSizeString = "";
		} else {
			DecimalFormat df = new DecimalFormat("#.00");
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "B";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "K";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "M";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "G";
			}
		}

		return fileSizeString;
	}

	/**
	 * 清除temp目录
	 */
	public void clearTmpDir() {
		clearDirectory(tmpDir);
	}

	/**
	 * Walks the tree depth first and deletes files only, so the folders themselves, file included,
	 * remain. Delete results are ignored.
	 */
	public void clearDirectory(File file) {
		File[] listFiles = file.listFiles();
		for (int i = 0; i < listFiles.length; i++) {
			if (listFiles[i].isDirectory()) {
				clearDirectory(listFiles[i]);
			} else {
				listFiles[i].delete();
			}
		}
	}

}
