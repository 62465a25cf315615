/*
 * Writes a compressed copy into AppTools' compression directory under the same file name and
 * returns whatever zipImage returns.
 */
package com.example.supermarket.util;

import java.io.File;

/**
 * 上传前的图片处理
 */
public class FileUtil {

	/**
	 * 把照片压缩成JPEG临时副本(上传后由AppTools.deleteTempFile删除)
	 * @return 副本的路径，读不了照片时返回null
	 */
	public static String bitmapToString(String imagePath) {
		// Only the name is kept, so two source files with the same name map to the same copy path.
		String name = new File(imagePath).getName();
		return AppTools.zipImage(imagePath, AppTools.getImageCompresPath() + "/" + name, 600);
	}
}
