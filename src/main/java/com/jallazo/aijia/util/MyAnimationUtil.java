/*
 * Plays translate animations measured in multiples of the view's own size, so 1f means one full
 * width or height. in() makes the view visible before starting. out() starts the animation and
 * hides the view at once.
 */
package com.jallazo.aijia.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 平移动画：进入时显示控件，退出时隐藏控件
 */
public class MyAnimationUtil {
	private static final int SELF = Animation.RELATIVE_TO_SELF;

	/** 从底部滑入 */
	public static void animationBottomIn(View view, long duration) {
		// Starts one view-height below its layout position (fromY 1f) and ends in place.
		in(view, 0f, 0f, 1f, 0f, duration);
	}

	/** 向底部滑出 */
	public static void animationBottomOut(View view, long duration) {
		out(view, 0f, 0f, 0f, 1f, duration);
	}

	/** 从顶部滑入 */
	public static void animationTopIn(View view, long duration) {
		// fromY -1f starts one view-height above the layout position.
		in(view, 0f, 0f, -1f, 0f, duration);
	}

	/** 从左边滑入 */
	public static void animationLeftIn(View view, long duration) {
		in(view, -1f, 0f, 0f, 0f, duration);
	}

	/** 向左边滑出，350毫秒 */
	public static void animationLeftOut(View view) {
		// Duration is fixed at 350 ms here, while the other variants take it as a parameter.
		out(view, 0f, -1f, 0f, 0f, 350);
	}

	/** 从右边滑入 */
	public static void animationRightIn(View view, long duration) {
		in(view, 1f, 0f, 0f, 0f, duration);
	}

	/** 向右边滑出 */
	public static void animationRightOut(View view, long duration) {
		out(view, 0f, 1f, 0f, 0f, duration);
	}

	private static TranslateAnimation create(float fromX, float toX,
			float fromY, float toY, long duration) {
		TranslateAnimation animation = new TranslateAnimation(SELF, fromX,
				SELF, toX, SELF, fromY, SELF, toY);
		animation.setDuration(duration);
		return animation;
	}

	private static void in(View view, float fromX, float toX, float fromY,
			float toY, long duration) {
		// Made visible before starting, because a GONE view is not drawn and the animation would
		// not show.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(create(fromX, toX, fromY, toY, duration));
	}

	/** 开始动画后立即设为GONE，父布局仍会把动画画完 */
	private static void out(View view, float fromX, float toX, float fromY,
			float toY, long duration) {
		view.startAnimation(create(fromX, toX, fromY, toY, duration));
		view.setVisibility(View.GONE);
	}
}
