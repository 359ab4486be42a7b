/*
 * Sets no layout. onCreate only defers to BaseActivity, and setSelBitmap ignores the bitmap it
 * receives.
 */
package com.jallazo.aijia;

import android.graphics.Bitmap;
import android.os.Bundle;

public class DeviceListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	@Override
	public void setSelBitmap(Bitmap bm) {
		
	}
}
