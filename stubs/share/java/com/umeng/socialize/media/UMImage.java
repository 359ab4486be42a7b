// Stand-in for the old Umeng share SDK, which no registry serves: an image to share, by resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
