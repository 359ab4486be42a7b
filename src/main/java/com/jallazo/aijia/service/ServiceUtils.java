/*
 * A static bridge between a BLE UART service and one app listener. startService launches
 * BleService and registers a local broadcast receiver for five GATT actions. That receiver and the
 * LE scan callback turn events and scan results into calls on the listener given to setListening.
 * Commands such as connect, send, disconnect and scan go straight to the BleService singleton. The
 * listener is one shared static slot: it must be set before events arrive, and setting a new one
 * replaces it for every caller.
 */
package com.jallazo.aijia.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jallazo.aijia.BluetoothConnectListening;
import com.jallazo.aijia.bean.DeviceBean;
import com.jallazo.aijia.util.LogUtil;
import com.jallazo.aijia.util.StringUtil;

/**
 * the utils methods for the BleService class
 */
@SuppressLint("NewApi")
public class ServiceUtils {

    /**
     * Shared target for scan results and connection events; while it is null, events are at most
     * logged and then dropped.
     */
    private static BluetoothConnectListening listening = null;
    private final static long SCAN_PERIOD = 10000L;
    /**
     * Records the last request made through scanLeDevice, and is set even when no adapter was
     * available to start a scan.
     */
    protected static boolean mScanning;

    public static void setListening(BluetoothConnectListening mlistening) {
        listening = mlistening;
    }

    //启动android BLe module
    public static void startService(Context context) {
        context.startService(new Intent(context, BleService.class));
        // The local broadcast manager delivers only broadcasts sent inside this app through
        // LocalBroadcastManager; stopService must unregister this same receiver instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    //注销BLE状态广播接收器
    public static void stopService(Context context) {
        // Stops the service and undoes the receiver registration.
        context.stopService(new Intent(context, BleService.class));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(
                UARTStatusChangeReceiver);
    }

    public static void sendData(byte[] data) {
        // Passes the bytes unchanged to the service's RX characteristic write, so any framing is
        // up to the caller.
        BleService.getInstance().writeRXCharacteristic(data);
    }

    public static DeviceBean getConnectDeviceBean() {
        return BleService.getInstance().getmDeviceBean();
    }

    public static void disconnect() {
        BleService.getInstance().disconnect();

    }

    public static void connectDevice(DeviceBean device) {
        BleService.getInstance().connect(device);
    }

    @SuppressLint("NewApi")
    private static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            if (listening != null) {
                // Devices with no advertised name are skipped, and nothing here removes
                // duplicates, so the listener may get the same device on repeated callbacks.
                if (!StringUtil.isStringEmpty(device.getName())) {
                    LogUtil.log("device：name=" + device.getName() + "\naddress="
                            + device.getAddress());
                    listening.addScanDevice(device);
                }
            }

        }
    };

    @SuppressLint("NewApi")
    public static void scanLeDevice(final boolean enable) {
        // Both branches set mScanning first; starting notifies startScanDevice only when an
        // adapter exists, while stopping notifies stopScanDevice even when there is none.
        if (enable) {
            mScanning = true;
            if (BleService.getInstance().getBluetoothAdapter() != null) {
                BleService.getInstance().getBluetoothAdapter()
                        .startLeScan(mLeScanCallback);
                if (listening != null) {
                    listening.startScanDevice();
                }
            }
        } else {
            mScanning = false;
            if (BleService.getInstance().getBluetoothAdapter() != null) {
                BleService.getInstance().getBluetoothAdapter()
                        .stopLeScan(mLeScanCallback);
            }
            if (listening != null) {
                listening.stopScanDevice();
            }
        }
    }

    /**
     * Each action has its own if rather than else-if; an intent carries a single action, so at
     * most one branch runs.
     */
    private static BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.info("UARTStatusChangeReceiver=", action);
            // *********************//
            if (action.equals("com.bluetooth.ACTION_GATT_CONNECTED")) {
                if (listening != null) {
                    LogUtil.log("ACTION_GATT_CONNECTED");
                    listening.connectSuccess();
                }
            }
            // *********************//
            if (action.equals("com.bluetooth.ACTION_GATT_DISCONNECTED")) {
                // The service is closed before the listener is told about the disconnect.
                BleService.getInstance().close();
                if (listening != null) {
                    LogUtil.log("ACTION_GATT_DISCONNECTED");
                    listening.disConnect();
                }
            }

            // *********************//
            if (action.equals("com.bluetooth.ACTION_GATT_SERVICES_DISCOVERED")) {
                // TX notifications are turned on once services are discovered, and this is what
                // lets ACTION_DATA_AVAILABLE broadcasts arrive; startReceiveData is signalled
                // afterwards.
                BleService.getInstance().enableTXNotification();
                if (listening != null) {
                    LogUtil.log("ACTION_GATT_SERVICES_DISCOVERED");
                    listening.startReceiveData();
                }
            }
            // *********************//
            if (action.equals("com.bluetooth.ACTION_DATA_AVAILABLE")) {
                final byte[] txValue = intent
                        .getByteArrayExtra("com.bluetooth.EXTRA_DATA");
                if (listening != null) {
                    LogUtil.log("ACTION_DATA_AVAILABLE");
                    listening.receiveData(txValue);
                } else {
                    System.out.println("========listening=null===========");
                }
            }
            // *********************//
            if (action.equals("com.bluetooth.DEVICE_DOES_NOT_SUPPORT_UART")) {
                // A device without UART support is disconnected and reported with the action name
                // as the failure reason.
                BleService.getInstance().disconnect();
                if (listening != null) {
                    LogUtil.log("DEVICE_DOES_NOT_SUPPORT_UART");
                    listening.connectFailure("DEVICE_DOES_NOT_SUPPORT_UART");
                }
            }
        }
    };

    /**
     * This filter must list every action that onReceive handles; an action left out here never
     * reaches the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.bluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.bluetooth.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.bluetooth.DEVICE_DOES_NOT_SUPPORT_UART");
        return intentFilter;
    }

    public static boolean isConnect() {
        // Returns true only for STATE_CONNECTED; the connecting and disconnecting states both
        // count as not connected.
        return BleService.getInstance().getConnectionState() == BluetoothProfile.STATE_CONNECTED;
    }
}
