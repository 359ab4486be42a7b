// Stand-in for the old Umeng share SDK, which no registry serves: the activity WeChat answers to.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once without handling WeChat's reply.
		finish();
	}
}
