/*
 * A SurfaceView subclass with only the XML constructor; it adds no behavior of its own.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 相机预览，相机本身由CameraInterface控制
 */
public class CameraSurfaceView extends SurfaceView {

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
