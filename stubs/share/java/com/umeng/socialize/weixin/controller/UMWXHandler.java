// Stand-in for the old Umeng share SDK, which no registry serves: the WeChat target's settings.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	private String title, targetUrl;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String secret) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	/**
	 * Registers nothing here, unlike the real handler.
	 */
	public void addToSocialSDK() {
	}
}
