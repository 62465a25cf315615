/*
 * Draws a fixed light-gray label and filled rounded rectangle at pixel coordinates behind a
 * LinearLayout's children.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

public class MyLinear extends LinearLayout {

	public MyLinear(Context context) {
		super(context);
		// Without this, LinearLayout skips onDraw.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.LTGRAY);
		p.setAntiAlias(true);
		canvas.drawText("画圆角矩形:", 10, 260, p);
		RectF oval3 = new RectF(80, 260, 200, 300);// 设置个新的长方形
		// Rectangle runs from (80,260) to (200,300) with corner radii 20 by 15.
		canvas.drawRoundRect(oval3, 20, 15, p);//第二个参数是x半径，第三个参数是y半径
	};
}
