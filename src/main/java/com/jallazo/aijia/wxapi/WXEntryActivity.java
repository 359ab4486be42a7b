/*
 * Declares an activity with no members; all behavior comes from WXCallbackActivity.
 */
package com.jallazo.aijia.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	
}
