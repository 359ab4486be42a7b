/*
 * Stores flags and screen dimensions in one private preferences file, opened through the
 * application instance on every call. Each setter writes with commit(), which saves synchronously.
 * Getters fall back to false or 0 when a key was never written.
 */
package com.jallazo.aijia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallazo.aijia.AppApplication;

/**
 * 本地保存的标志与屏幕尺寸
 */
public class MySharedPreferences {
	private static final String NAME = "aijia";
	private static final String VERSION = "version";
	private static final String SCREEN_W = "screen_w";
	private static final String SCREEN_H = "screen_h";
	private static final String IS_LOGIN = "isLogin";
	private static final String IS_UPDATE = "isUpdate";

	private static SharedPreferences getSp() {
		return AppApplication.getIns().getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
	}

	/** 系统版本是否支持控制器（4.3及以上） */
	public static void setVersion(boolean b) {
		getSp().edit().putBoolean(VERSION, b).commit();
	}

	public static boolean getVersion() {
		return getSp().getBoolean(VERSION, false);
	}

	public static void setScreen_W(int w) {
		getSp().edit().putInt(SCREEN_W, w).commit();
	}

	public static int getScreen_W() {
		// 0 means the width was never stored, so reading before setScreen_W returns 0.
		return getSp().getInt(SCREEN_W, 0);
	}

	public static void setScreen_H(int h) {
		getSp().edit().putInt(SCREEN_H, h).commit();
	}

	public static int getScreen_H() {
		// Same default as the width: 0 until setScreen_H has run.
		return getSp().getInt(SCREEN_H, 0);
	}

	/** 是否已登录 */
	public static void setIsLogin(boolean b) {
		getSp().edit().putBoolean(IS_LOGIN, b).commit();
	}

	public static boolean getIsLogin() {
		return getSp().getBoolean(IS_LOGIN, false);
	}

	/** 是否有未完成的更新下载 */
	public static void setUpdate(boolean b) {
		// UpdateManager sets this true when a download starts and false once it finishes; a failed
		// download leaves it true.
		getSp().edit().putBoolean(IS_UPDATE, b).commit();
	}

	public static boolean isUpdate() {
		return getSp().getBoolean(IS_UPDATE, false);
	}
}
