/*
 * Keeps one process-wide path string in a lazily created singleton. Callers store a path with
 * setCameraPath and read it back later through intance().
 */
package com.example.supermarket.util;

/**
 * 保存相册选中的图片路径
 */
public class CameraManager {
	private static CameraManager instance;
	private String cameraPath;

	public static synchronized CameraManager intance() {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	public void setCameraPath(String cameraPath) {
		this.cameraPath = cameraPath;
	}

	/** 没有设置过时为null */
	public String getCameraPath() {
		return cameraPath;
	}
}
