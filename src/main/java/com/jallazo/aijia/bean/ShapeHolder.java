package com.jallazo.aijia.bean;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A drawable ball with the properties ObjectAnimator animates by name: x and y place it, width
 * and height resize its shape, and alpha (0 to 1) fades its drawable. The caller draws it at
 * (x, y).
 */
public class ShapeHolder {
	private float x = 0;
	private float y = 0;
	/**
	 * Starts opaque; set it through setAlpha so the drawable follows.
	 */
	private float alpha = 1f;
	private ShapeDrawable shape;

	public ShapeHolder(ShapeDrawable shape) {
		this.shape = shape;
	}

	public ShapeDrawable getShape() {
		return shape;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return shape.getShape().getWidth();
	}

	public void setWidth(float width) {
		// Resizes the shape in place, and the other dimension keeps its current value.
		Shape s = shape.getShape();
		s.resize(width, s.getHeight());
	}

	public float getHeight() {
		return shape.getShape().getHeight();
	}

	public void setHeight(float height) {
		Shape s = shape.getShape();
		s.resize(s.getWidth(), height);
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
		// Maps 0..1 onto the drawable's 0..255 with rounding: 0.5 gives 128 and 1 gives 255.
		shape.setAlpha((int) (alpha * 255f + 0.5f));
	}

	/**
	 * The drawable draws with this paint's settings from now on; they are copied into the
	 * drawable's own paint unless it is that same object.
	 */
	public void setPaint(Paint paint) {
		if (paint != null && paint != shape.getPaint()) {
			shape.getPaint().set(paint);
		}
	}

}
