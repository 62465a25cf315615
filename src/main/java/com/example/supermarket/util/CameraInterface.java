/*
 * Singleton around the rear android.hardware.Camera for receipt photos. The order is init with a
 * Context (getCameraDegree needs it), registerListener, doOpenCamera, then doStartPreview with a
 * surface holder; setCameraFocus and doTakePictures act only while previewing, and doStopCamera
 * releases the camera and clears the preview flag. Each shot is saved to a file and handed, with a
 * downscaled bitmap, to the registered TakePath.
 */
package com.example.supermarket.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拍小票用的相机(android.hardware.Camera，后置摄像头)；照片存在 SD/supermarket_photo/photo/
 */
@SuppressWarnings("deprecation")
public class CameraInterface {
	private static CameraInterface instance;
	private static Context mContext;
	public Camera mCamera;
	/**
	 * Set only after startPreview returns; it gates focus and capture and is cleared only by
	 * doStopCamera.
	 */
	private boolean isPreviewing = false;
	private TakePath takePath;

	public static synchronized CameraInterface getInstance() {
		if (instance == null) {
			instance = new CameraInterface();
		}
		return instance;
	}

	public static void init(Context context) {
		// Keeps the application context, so the static field never holds an Activity.
		mContext = context.getApplicationContext();
	}

	public void registerListener(TakePath takePath) {
		this.takePath = takePath;
	}

	/** 打开相机，打开后回调cameraHasOpened */
	public void doOpenCamera(CamOpenOverCallback callback) {
		// A camera already held is reused; a failed open returns without calling cameraHasOpened.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				e.printStackTrace();
				return;
			}
		}
		callback.cameraHasOpened();
	}

	/**
	 * 开始预览
	 * @param previewRate 屏幕宽比屏幕高，选比例最接近的预览和照片尺寸
	 */
	public void doStartPreview(SurfaceHolder holder, float previewRate) {
		// Parameters are applied once per open and stop cycle; a second call while previewing does
		// nothing.
		if (mCamera == null || isPreviewing) {
			return;
		}
		try {
			int degree = getCameraDegree();
			Camera.Parameters params = mCamera.getParameters();
			Camera.Size previewSize = getSize(params.getSupportedPreviewSizes(), previewRate);
			params.setPreviewSize(previewSize.width, previewSize.height);
			Camera.Size pictureSize = getSize(params.getSupportedPictureSizes(), previewRate);
			params.setPictureSize(pictureSize.width, pictureSize.height);
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			// setRotation tags the saved JPEG and setDisplayOrientation turns only the preview;
			// both use the same angle.
			params.setRotation(degree);
			mCamera.setParameters(params);
			mCamera.setDisplayOrientation(degree);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			isPreviewing = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** 预览中才对焦 */
	public void setCameraFocus(Camera.AutoFocusCallback callback) {
		if (mCamera == null || !isPreviewing) {
			return;
		}
		try {
			mCamera.autoFocus(callback);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拍照：支持自动对焦时先对焦；拍照期间按钮不可点，照片保存后在主线程回调getpath
	 */
	public void doTakePictures(boolean isSupportAutoFocus, final ImageButton button) {
		if (mCamera == null || !isPreviewing) {
			return;
		}
		// Blocks a second capture while one is in flight; onPictureTaken re-enables it, or the
		// catch below does if capture fails to start.
		button.setEnabled(false);
		try {
			if (isSupportAutoFocus) {
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						// Captures whether or not focus succeeded.
						takePicture(button);
					}
				});
			} else {
				takePicture(button);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			button.setEnabled(true);
		}
	}

	/** 停止预览并释放相机；可以重复调用 */
	public void doStopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			// Nulling mCamera makes the next doOpenCamera open a fresh camera.
			mCamera = null;
		}
		isPreviewing = false;
	}

	private void takePicture(final ImageButton button) {
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			// 在打开相机的线程(主线程)回调
			public void onPictureTaken(byte[] data, Camera camera) {
				String path = savePicture(data);
				Bitmap bitmap = AppTools.ratio(path, 480, 800);
				// takePicture stops the preview, so it is restarted before the listener runs;
				// isPreviewing stays true throughout.
				camera.startPreview();
				button.setEnabled(true);
				if (takePath != null) {
					takePath.getpath(path, bitmap);
				}
			}
		});
	}

	/** JPEG数据存到 SD/supermarket_photo/photo/时间.jpg，失败时返回null */
	private String savePicture(byte[] data) {
		File dir = new File(SDCardFileUtils.getSDCardPath() + "supermarket_photo/photo");
		dir.mkdirs();
		// Named by the current time in milliseconds.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 按屏幕方向算出预览角度(后置摄像头按常见的90度安装角度算) */
	private int getCameraDegree() {
		// Example: portrait ROTATION_0 gives (90 - 0 + 360) % 360 = 90, ROTATION_90 gives 0, and
		// ROTATION_270 gives 180.
		int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		return (90 - degrees + 360) % 360;
	}

	/** 相机尺寸是横的(宽>高)，用 高/宽 和屏幕 宽/高 比，取比例最接近里最大的 */
	private Camera.Size getSize(List<Camera.Size> sizes, float rate) {
		// Ratios within 0.01 count as equal, and the wider size wins. Example: rate 0.5625 keeps
		// 1920x1080 over 1280x720 (both 0.5625) and rejects 640x480 (0.75). An empty list throws
		// on get(0).
		Camera.Size result = sizes.get(0);
		for (Camera.Size size : sizes) {
			float diff = Math.abs((float) size.height / size.width - rate);
			float bestDiff = Math.abs((float) result.height / result.width - rate);
			if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width > result.width)) {
				result = size;
			}
		}
		return result;
	}

	/** 相机打开后的回调 */
	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

	/** 拍完照片的回调：照片路径和缩小的图片 */
	public interface TakePath {
		void getpath(String path, Bitmap bitmap);
	}
}
