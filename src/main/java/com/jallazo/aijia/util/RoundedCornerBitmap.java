/*
 * ImageView that draws its bitmap as a filled circle. onDraw scales the image to cover the padded
 * area, centers it, and paints it through a BitmapShader onto a circle whose diameter is the
 * smaller side. Drawables that aren't bitmaps, and zero sizes, fall back to normal ImageView
 * drawing.
 */
package com.jallazo.aijia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class RoundedCornerBitmap extends ImageView {
	/**
	 * Anti-aliased so the circle's edge is smooth; reused on every draw with a new shader.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();

	public RoundedCornerBitmap(Context context) {
		super(context);
	}

	public RoundedCornerBitmap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedCornerBitmap(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable)
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0
				|| w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		// 居中裁剪后画成圆形
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h
				/ bitmap.getHeight());
		// The larger ratio makes the image cover the area, as centerCrop does. Example: a 200x100
		// bitmap in a 100x100 area gives scale max(0.5, 1) = 1, and the translate shifts x by
		// (100-200)/2 = -50 so the middle is shown.
		matrix.setScale(scale, scale);
		matrix.postTranslate(getPaddingLeft()
				+ (w - bitmap.getWidth() * scale) / 2, getPaddingTop()
				+ (h - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// Radius is half the smaller padded side, so a non-square view shows a circle centered in
		// it.
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f,
				Math.min(w, h) / 2f, paint);
	}
}
