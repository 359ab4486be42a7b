// Stand-in for the old Umeng share SDK, which no registry serves: the targets BaseActivity names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT, RENREN, DOUBAN, SMS, EMAIL
}
