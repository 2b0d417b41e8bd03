/*
 * Local file helpers: recursive deletion, a check that external storage is mounted, and saving a
 * bitmap as a JPEG. saveImageToSd writes to the images folder on external storage when it is
 * mounted, otherwise to Global.LOCAL + "img", and reports the outcome as a status code.
 */
package com.bravodex.turboradio.common;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/** 本地缓存所在的路径本地缓存 */
	public static String sdCardRoot = Environment.getExternalStorageDirectory()
			.toString() + File.separator;
	/** 缓存的图片路径 */
	private static String imagePath = "images";
	
	/**
	 * Deletes a file directly; a directory is emptied depth first and then removed. A missing path
	 * does nothing.
	 */
	public static void delete(File file){
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					delete(f);
				}
				file.delete();
			}
		}
	}
	
	/**
	 * 判断sd卡是否挂载
	 */
	public static boolean isCanUserCard() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 实现保存指定图片到SD卡
	 * @param bitmap
	 * @param name
	 * @return
	 */
	public static int saveImageToSd(Bitmap bitmap, String name) {
		// Return codes: 2 saved on external storage, 3 saved under Global.LOCAL, 1 the file
		// already exists, 4 compression or I/O failed.
		int ret = 0;
		String dir_path;
		FileOutputStream out = null;
		if (FileUtils.isCanUserCard()) {
			ret = 2;
			dir_path = FileUtils.sdCardRoot + FileUtils.imagePath;
		} else {
			ret = 3;
			dir_path = Global.LOCAL + "img";
		}
		try {
			File fileDir = new File(dir_path);
			if (!fileDir.exists()) {
				// mkdir creates only the last folder, so its parent must already exist.
				fileDir.mkdir();
			}
			// A name that contains ".jpg" anywhere is kept as it is, e.g. "a.jpg.bak"; otherwise
			// "cover" becomes "cover.jpg".
			if (name.indexOf(".jpg") == -1) {
				name += ".jpg";
			}

			File file = new File(fileDir, name);
			if (!file.exists()) {
				out = new FileOutputStream(file);
				// Saves at quality 70. On failure the stream is closed and set to null first, so
				// the file can be deleted and the finally block does not flush it.
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
					out.close();
					out = null;
					file.delete();
					ret = 4;
				}
			} else {
				ret = 1;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			ret = 4;
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

}
