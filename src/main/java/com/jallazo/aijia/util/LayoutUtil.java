/*
 * Small UI helpers: toasts posted to the main thread with the application context, loading an HTML
 * string into a WebView, and showing or hiding the soft keyboard for a view.
 */
package com.jallazo.aijia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.jallazo.aijia.AppApplication;

/**
 * 界面工具：提示、网页、软键盘
 */
public class LayoutUtil {
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
	 * toast.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/** 任意线程都可调用，在主线程显示 */
	public static void toast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppApplication.getIns(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public static void toast(final int resId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppApplication.getIns(), resId,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 显示html内容 */
	public static void showWebView(WebView webView, String html) {
		// Uses loadDataWithBaseURL with a null base URL and no history URL, reading the string as
		// UTF-8 HTML.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/** 隐藏软键盘 */
	public static void hideSoftInputBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window for this to have
		// an effect.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 弹出软键盘 */
	public static void showSoftInputBoard(Context context, View view) {
		// Focus is requested first because showSoftInput acts on the view that holds input focus.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
