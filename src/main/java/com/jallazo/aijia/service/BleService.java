/*
 * Keeps one GATT connection to a device with the UART service in static fields and turns its
 * callbacks into local broadcasts. The order is: connect(), then ACTION_GATT_CONNECTED, which
 * starts service discovery by itself, then ACTION_GATT_SERVICES_DISCOVERED, then
 * enableTXNotification(). From then on each TX notification arrives as ACTION_DATA_AVAILABLE with
 * the bytes in EXTRA_DATA, and writeRXCharacteristic() sends commands. close() drops the link, and
 * unbinding or destroying the service also closes it.
 */
package com.jallazo.aijia.service;

import java.util.UUID;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jallazo.aijia.AppApplication;
import com.jallazo.aijia.bean.DeviceBean;

/**
 * The BLE UART link to the therapy controller (UART over GATT): connects, enables notifications
 * on TX, writes commands to RX, and broadcasts the link's events through LocalBroadcastManager to
 * ServiceUtils. The state is static, so the instance that getInstance() hands out before Android
 * has created the service sees the same link; AppApplication is the Context for GATT and broadcasts.
 */
@SuppressLint("NewApi")
public class BleService extends Service {
    private static final String TAG = "BleService";

    /**
     * The action and extra names are private, so a receiver has to use the same string literals to
     * match them.
     */
    private static final String ACTION_GATT_CONNECTED = "com.bluetooth.ACTION_GATT_CONNECTED";
    private static final String ACTION_GATT_DISCONNECTED = "com.bluetooth.ACTION_GATT_DISCONNECTED";
    private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    private static final String ACTION_DATA_AVAILABLE = "com.bluetooth.ACTION_DATA_AVAILABLE";
    private static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.bluetooth.DEVICE_DOES_NOT_SUPPORT_UART";
    private static final String EXTRA_DATA = "com.bluetooth.EXTRA_DATA";

    /**
     * The phone writes to the RX characteristic and gets notifications from TX; both are looked up
     * under this one service.
     */
    private static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard client characteristic configuration descriptor; writing to it switches
     * notifications on at the device.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleService instance;
    // The link, shared by every instance.
    private static BluetoothGatt mBluetoothGatt;
    private static DeviceBean mDeviceBean;
    /**
     * Starts disconnected; only connect(), close() and the GATT callback change it.
     */
    private static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    // Never null: before Android creates the service a plain instance serves the static state.
    public static BleService getInstance() {
        // The first call made before onCreate creates a plain object; onCreate later replaces it
        // with the real service.
        if (instance == null) {
            instance = new BleService();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding releases the link, so the next session has to call connect() again.
        close();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        close();
        // Cleared only if this is still the current instance, so a newer one is not lost.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // Null when the phone has no Bluetooth.
    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) AppApplication.getIns()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    // Drops any previous link and connects to the bean's address; the result comes as a broadcast.
    public boolean connect(DeviceBean bean) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // Returns false without touching any current link.
        if (adapter == null || bean == null || bean.getAddress() == null) {
            Log.w(TAG, "connect: no adapter or no address");
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(bean.getAddress());
        // The old GATT is closed first, so its callbacks stop and only one connection is ever
        // held.
        close();
        mDeviceBean = bean;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        // autoConnect false makes a direct attempt; success or failure comes later through
        // onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(AppApplication.getIns(), false, mGattCallback);
        return true;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // This keeps the GATT object, and the callback later reports STATE_DISCONNECTED;
            // close() is still needed to release it.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // Reset even when no link was open, so the state reads disconnected after any close().
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    // Turns on TX notifications: locally, and on the device through the client config descriptor.
    @SuppressWarnings("deprecation")
    public void enableTXNotification() {
        // Null until service discovery has finished, so calling this earlier does nothing but log.
        BluetoothGattCharacteristic tx = getCharacteristic(TX_CHAR_UUID);
        if (tx == null) {
            Log.w(TAG, "enableTXNotification: no TX characteristic");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(tx, true);
        BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The descriptor write is asynchronous; Android runs one GATT operation at a time, so
            // an RX write issued before it completes can be refused.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    @SuppressWarnings("deprecation")
    public boolean writeRXCharacteristic(byte[] value) {
        BluetoothGattCharacteristic rx = getCharacteristic(RX_CHAR_UUID);
        if (rx == null) {
            Log.w(TAG, "writeRXCharacteristic: no RX characteristic");
            return false;
        }
        // Returns false when there is no link, discovery has not finished, or the stack refuses
        // the write.
        rx.setValue(value);
        return mBluetoothGatt.writeCharacteristic(rx);
    }

    public DeviceBean getmDeviceBean() {
        return mDeviceBean;
    }

    // BluetoothProfile.STATE_*: 0 disconnected, 1 connecting, 2 connected.
    public int getConnectionState() {
        return mConnectionState;
    }

    private static BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        if (mBluetoothGatt == null) {
            return null;
        }
        // getService returns null until discovery has completed on this connection.
        BluetoothGattService service = mBluetoothGatt.getService(RX_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private static void broadcast(String action, byte[] data) {
        Intent intent = new Intent(action);
        // Events with no data are sent without the extra.
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        // Local broadcasts reach only receivers registered in this process.
        LocalBroadcastManager.getInstance(AppApplication.getIns()).sendBroadcast(intent);
    }

    // Called on a Bluetooth thread; LocalBroadcastManager hands the events to the main thread.
    private static final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Other states are ignored, and status is not checked: a failed attempt shows up as
            // STATE_DISCONNECTED.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = BluetoothProfile.STATE_CONNECTED;
                Log.i(TAG, "connected, discovering services");
                broadcast(ACTION_GATT_CONNECTED, null);
                // Discovery starts on every connect; its result arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                Log.i(TAG, "disconnected");
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(RX_SERVICE_UUID);
            // Both RX and TX must exist; a device with the service but without either one is
            // reported as not supporting UART.
            if (status == BluetoothGatt.GATT_SUCCESS && service != null
                    && service.getCharacteristic(RX_CHAR_UUID) != null
                    && service.getCharacteristic(TX_CHAR_UUID) != null) {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
            } else {
                Log.w(TAG, "no UART service, status " + status);
                broadcast(DEVICE_DOES_NOT_SUPPORT_UART, null);
            }
        }

        // Before API 33.
        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            // Only TX notifications are forwarded; changes on any other characteristic are
            // dropped.
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
            }
        }

        // API 33 and later.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, byte[] value) {
            // The bytes come as an argument here rather than from the characteristic, and are
            // broadcast as they are.
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                broadcast(ACTION_DATA_AVAILABLE, value);
            }
        }
    };
}
