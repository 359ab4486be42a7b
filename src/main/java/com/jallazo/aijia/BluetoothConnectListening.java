/*
 * Callbacks a Bluetooth connection reports to a screen: connection result, disconnect, received
 * bytes and device scanning. BaseActivity supplies default bodies.
 */
package com.jallazo.aijia;

import android.bluetooth.BluetoothDevice;

public interface BluetoothConnectListening {
	public void connectSuccess();// 连接成功

	public void connectFailure(String reason);// 连接失败

	public void disConnect();// 连接断开
	
	public void receiveData(byte[] receiveMsg);// 数据接收

	public void startScanDevice();//开始扫描设备

	public void stopScanDevice();//停止扫描搜索
	
	public void addScanDevice(BluetoothDevice device);//新搜索到的设备
	
	public void startReceiveData();
}
