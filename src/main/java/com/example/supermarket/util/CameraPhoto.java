/*
 * Handles a photo taken with the system camera. CreateImageFile prepares the temp directory and
 * the target file, and launchCamera asks the camera app to write there. After that, callers
 * compress files under uphandpath and can read the EXIF orientation to turn a decoded Bitmap
 * upright. pngFile is shared static state, so CreateImageFile must run before launchCamera.
 */
package com.example.supermarket.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * 调用系统相机拍照，拍好的照片和压缩后的临时文件放在uphandpath
 */
public class CameraPhoto {
	/** 临时图片目录，以"/"结尾 */
	public static String uphandpath = SDCardFileUtils.getSDCardPath() + "supermarket_photo/temp/";
	/** 相机输出的文件 uphandpath + "temp.png"，由CreateImageFile创建 */
	public static File pngFile;

	/** 创建临时目录并设置pngFile；要在启动相机之前调用 */
	public static void CreateImageFile() {
		File dir = new File(uphandpath);
		// The mkdirs result is ignored; it returns false when the directory already exists, which
		// is the normal case on later calls.
		dir.mkdirs();
		pngFile = new File(dir, "temp.png");
	}

	/** 启动系统相机，照片写到pngFile */
	public static void launchCamera(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pngFile));
		// With return-data false, the camera is asked not to put a thumbnail in the result Intent,
		// because the full photo goes to EXTRA_OUTPUT.
		intent.putExtra("return-data", false);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 把 uphandpath + inName 压缩后存为 uphandpath + outName */
	public static void compressPhoto(Context context, String outName, String inName) {
		AppTools.zipImage(uphandpath + inName, uphandpath + outName, 600);
	}

	/** 读取照片exif里的旋转角度：0、90、180、270 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag falls back to ORIENTATION_NORMAL, which maps to 0 below; mirrored
			// orientations also land in default and return 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 旋转图片；bitmap为null时返回null */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filter true smooths the resampling. At 90 or 270 degrees the width and height swap, e.g.
		// 400x300 becomes 300x400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
