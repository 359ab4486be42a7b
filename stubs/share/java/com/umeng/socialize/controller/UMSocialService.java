// Stand-in for the old Umeng share SDK, which no registry serves. A share service is not rebuilt:
// directShare hands the content to no platform and tells the listener it started and completed (200).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class UMSocialService {
	private String content;
	private UMImage media;
	private final Config config = new Config();

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	public Config getConfig() {
		return config;
	}

	/**
	 * Completes before returning, while the real service completes only after the platform
	 * answers.
	 */
	public void directShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		if (config.platforms.contains(platform)) {
			listener.onComplete(platform, 200, new SocializeEntity(content));
		} else {
			listener.onComplete(platform, 400, null);
		}
	}

	public static class Config {
		private final Set<SHARE_MEDIA> platforms = EnumSet.allOf(SHARE_MEDIA.class);

		public void removePlatform(SHARE_MEDIA... removed) {
			platforms.removeAll(Arrays.asList(removed));
		}
	}
}
