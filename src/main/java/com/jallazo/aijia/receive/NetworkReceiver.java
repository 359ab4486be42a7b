package com.jallazo.aijia.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallazo.aijia.MainActivity;
import com.jallazo.aijia.util.Constant;
import com.jallazo.aijia.util.DeviceUtil;

/**
 * Tells MainActivity of connectivity changes: NETWORK_STOP when no network is available,
 * NETWORK_START otherwise. MainActivity ignores repeats of the state it already knows.
 */
public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Sends a message on every broadcast, even when the state did not change; MainActivity
		// drops the repeats.
		if (DeviceUtil.isNetworkConnected()) {
			MainActivity.sendHandlerMessage(Constant.VIEW_REFRESH.NETWORK_START, null);
		} else {
			MainActivity.sendHandlerMessage(Constant.VIEW_REFRESH.NETWORK_STOP, null);
		}
	}
}
