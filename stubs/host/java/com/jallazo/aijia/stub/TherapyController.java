package com.jallazo.aijia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the YYL_MF therapy controller, for Robolectric tests. The controller is a device
 * and is not rebuilt here: this plain stand-in advertises one "YYL_MF..." device to the app's LE
 * scan callbacks, accepts the app's GATT connection through Robolectric's Bluetooth shadows, sees
 * each 20-byte command written to RX and answers it later on the main looper as a TX notification
 * through the app's own callback, keeps the state the commands change, and sends a status packet
 * every second while connected. Records and device facts come from the caller (DEVICE.md).
 */
@SuppressWarnings("deprecation")
public class TherapyController {
    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISE_MS = 500, RADIO_MS = 30, CONNECT_MS = 100, SECOND_MS = 1000;
    private static final int MAX_DOSE = 10, START_MINUTES = 20, STATUS = 0x81;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String name, address;
    private final BluetoothDevice device;
    private final List<byte[]> commands = new ArrayList<>();
    private final List<byte[]> treatments = new ArrayList<>(), alarms = new ArrayList<>();

    // Device facts, set by the caller.
    private byte[] barcode = new byte[17], madeTime = {24, 1, 1, 8, 0, 0}, firstUse = {24, 1, 1, 8, 0, 0};
    private byte[] bindPassword = new byte[17];
    private int version = 1, batteryCycles, battery = 80, temperature = 36;
    // State the commands change.
    private boolean on, inReach = true, running;
    private int dose = 1, minutes, seconds, mode = 1;
    private final int[] modes = {1, 2, 3};
    private final byte[] clock = new byte[6];
    // The link: the app's gatt, its own callback, the TX characteristic it listens to.
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic tx;
    private boolean notifying;

    public TherapyController(String name, String address) {
        this.name = name;
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** A controller switched on: it advertises from now on. */
    public static TherapyController powerOn(String name, String address) {
        TherapyController c = new TherapyController(name, address);
        c.switchOn();
        return c;
    }

    public void switchOn() {
        if (on) return;
        on = true;
        handler.postDelayed(advertiser, ADVERTISE_MS);
        handler.postDelayed(second, SECOND_MS);
    }

    /** Off: no advertising, the link drops (the app gets STATE_DISCONNECTED), the treatment ends. */
    public void switchOff() {
        on = false;
        handler.removeCallbacksAndMessages(null);
        dropLink();
        running = false;
        minutes = seconds = 0;
    }

    /** Out of reach: no advertising and the link drops; the device itself keeps running. */
    public void setInReach(boolean reach) {
        inReach = reach;
        if (!reach) dropLink();
    }

    public boolean isConnected() { return gatt != null; }
    /** Every command the app wrote, in order (copies of the 20 bytes). */
    public List<byte[]> getCommands() { return commands; }
    public boolean isRunning() { return running; }
    public int getDose() { return dose; }
    /** Current mode, 1..3. */
    public int getMode() { return mode; }
    public int[] getModeTable() { return modes.clone(); }
    /** The clock as set: yy MM dd HH mm ss. */
    public byte[] getClock() { return clock.clone(); }

    public void setBarcode(byte... code) { barcode = Arrays.copyOf(code, 17); }
    public void setVersion(int v) { version = v; }
    public void setMadeTime(int... yyMMddHHmmss) { madeTime = bytes(yyMMddHHmmss, 6); }
    public void setFirstUse(int... yyMMddHHmmss) { firstUse = bytes(yyMMddHHmmss, 6); }
    /** Digits, one a byte (e.g. "123456"). */
    public void setBindPassword(String digits) {
        bindPassword = new byte[17];
        for (int i = 0; i < digits.length() && i < 17; i++) bindPassword[i] = (byte) (digits.charAt(i) - '0');
    }
    public void setBatteryCycles(int n) { batteryCycles = n; }
    public void setBattery(int percent) { battery = percent; }

    /** A treatment record (year as yy); answered to 4C 01 hi lo, numbered from 1 in order. */
    public void addTreatmentRecord(int yy, int month, int day, int hour, int remaining, int temperature,
            int prescription, int dose, int... impedance) {
        byte[] p = packet(0x8C);
        put2(p, 2, treatments.size() + 1);
        p[4] = (byte) yy; p[5] = (byte) month; p[6] = (byte) day; p[7] = (byte) hour;
        p[8] = (byte) remaining; p[9] = (byte) temperature; p[10] = (byte) prescription; p[11] = (byte) dose;
        for (int i = 0; i < 4 && i < impedance.length; i++) put2(p, 12 + 2 * i, impedance[i]);
        treatments.add(p);
    }

    /** An alarm record; answered to 4F hi lo, numbered from 1; the alarm count (4E 06) is their number. */
    public void addAlarmRecord(int remaining, int user, int prescription, int totalTreatments,
            int chargeCycles, int temperature, int info1, int info2) {
        byte[] p = packet(0x8F);
        put2(p, 2, alarms.size() + 1);
        p[4] = (byte) remaining; p[5] = (byte) user; p[6] = (byte) prescription;
        p[7] = (byte) totalTreatments; p[8] = (byte) (totalTreatments >> 8); // low byte first
        p[9] = (byte) chargeCycles; p[10] = (byte) (chargeCycles >> 8);
        p[11] = (byte) temperature; p[12] = (byte) info1; p[13] = (byte) info2;
        alarms.add(p);
    }

    // Advertises to every LE scan callback the app has registered, while not connected.
    private final Runnable advertiser = new Runnable() {
        @Override public void run() {
            if (on && inReach && gatt == null) {
                byte[] n = name.getBytes(StandardCharsets.US_ASCII);
                byte[] record = new byte[5 + n.length];
                record[0] = 2; record[1] = 1; record[2] = 6; record[3] = (byte) (n.length + 1); record[4] = 9;
                System.arraycopy(n, 0, record, 5, n.length);
                // A copy: the app stops its scan from inside the callback.
                for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(
                        shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                    cb.onLeScan(device, -60, record);
                }
            }
            if (on) handler.postDelayed(this, ADVERTISE_MS);
        }
    };

    // The device's second: counts the treatment down and sends the status while connected.
    private final Runnable second = new Runnable() {
        @Override public void run() {
            if (running) {
                if (seconds > 0) seconds--;
                else if (minutes > 0) { minutes--; seconds = 59; }
                if (minutes == 0 && seconds == 0) running = false;
            }
            notifyApp(status());
            handler.postDelayed(this, SECOND_MS);
        }
    };

    // The app's connectGatt: takes the link and reports it connected a little later.
    private void accept(BluetoothGatt g) {
        if (!on || !inReach) return; // nobody answers: the connection never completes
        ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(tx);
        gatt = g; // a new connection replaces an old link (the app closed it before reconnecting)
        appCallback = sg.getGattCallback();
        notifying = false;
        sg.setGattCallback(new Link(appCallback));
        handler.postDelayed(() -> {
            if (gatt == g && !sg.isClosed()) sg.notifyConnection(address);
        }, CONNECT_MS);
    }

    private void dropLink() {
        BluetoothGatt g = gatt;
        gatt = null;
        notifying = false;
        if (g != null && !shadowOf(g).isClosed()) shadowOf(g).notifyDisconnection(address);
    }

    // Sends one packet to the app as a TX notification, after a radio delay.
    private void notifyApp(byte[] packet) {
        BluetoothGatt g = gatt;
        if (g == null || !notifying) return;
        handler.postDelayed(() -> {
            if (gatt != g || !notifying || shadowOf(g).isClosed()) return;
            tx.setValue(packet);
            appCallback.onCharacteristicChanged(g, tx, packet);
        }, RADIO_MS);
    }

    private void handle(byte[] c) {
        int op = c[1] & 0xff, a = c[2] & 0xff;
        switch (op) {
            case 0x41:
                if (a == 0x20) { running = true; minutes = START_MINUTES; seconds = 0; }
                else if (a == 0x10) { running = false; minutes = seconds = 0; }
                else if (a == 0x02 && running && dose < MAX_DOSE) dose++;
                else if (a == 0x01 && running && dose > 1) dose--;
                else if (a == 0x08) mode = mode % 3 + 1;
                else if (a == 0x04) mode = (mode + 1) % 3 + 1;
                break;
            case 0x44:
                for (int i = 0; i < 3; i++) modes[i] = c[2 + i] & 0xff;
                notifyApp(packet(0x84));
                break;
            case 0x43:
                System.arraycopy(c, 2, clock, 0, 6);
                break;
            case 0x4E:
                notifyApp(query(a));
                break;
            case 0x4B:
                byte[] p = packet(0x8B);
                put2(p, 3, treatments.size());
                notifyApp(p);
                break;
            case 0x4C:
                record(treatments, ((c[3] & 0xff) << 8) | (c[4] & 0xff));
                break;
            case 0x4F:
                record(alarms, (a << 8) | (c[3] & 0xff));
                break;
            default:
                break;
        }
    }

    private void record(List<byte[]> records, int n) {
        if (n >= 1 && n <= records.size()) notifyApp(records.get(n - 1).clone());
    }

    // The 8E reply to 4E n.
    private byte[] query(int n) {
        byte[] p = packet(0x8E);
        p[2] = (byte) n;
        switch (n) {
            case 1: System.arraycopy(barcode, 0, p, 3, 17); break;
            case 2: p[3] = (byte) version; break;
            case 3: System.arraycopy(madeTime, 0, p, 3, 6); break;
            case 4: System.arraycopy(firstUse, 0, p, 3, 6); break;
            case 5: System.arraycopy(bindPassword, 0, p, 3, 17); break;
            case 6: put2(p, 3, alarms.size()); break;
            case 7: System.arraycopy(clock, 0, p, 3, 6); break;
            case 8: for (int i = 0; i < 3; i++) p[3 + i] = (byte) modes[i]; break;
            case 9: put2(p, 3, batteryCycles); break;
            default: break;
        }
        return p;
    }

    private byte[] status() {
        byte[] p = packet(STATUS);
        p[2] = (byte) mode; p[3] = (byte) (running ? 1 : 0); p[4] = (byte) modes[mode - 1];
        p[5] = (byte) dose; p[6] = (byte) minutes; p[7] = (byte) seconds;
        p[10] = (byte) temperature; p[11] = (byte) battery;
        put2(p, 12, 3700); // voltage, mV
        return p;
    }

    private byte[] packet(int type) {
        byte[] p = new byte[20];
        p[0] = (byte) version;
        p[1] = (byte) type;
        return p;
    }

    private static void put2(byte[] p, int at, int v) {
        p[at] = (byte) (v >> 8);
        p[at + 1] = (byte) v;
    }

    private static byte[] bytes(int[] v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n && i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    // Stands between the gatt's shadow and the app's callback: sees the writes, passes all on.
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) { this.app = app; }

        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            if (g == gatt && RX.equals(ch.getUuid()) && ch.getValue() != null) {
                byte[] c = Arrays.copyOf(ch.getValue(), 20);
                commands.add(c);
                handler.postDelayed(() -> { if (gatt == g) handle(c); }, RADIO_MS);
            }
            app.onCharacteristicWrite(g, ch, status);
        }

        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (g == gatt && CCCD.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g == gatt && newState == BluetoothProfile.STATE_DISCONNECTED) { gatt = null; notifying = false; }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            app.onCharacteristicRead(g, ch, status);
        }
        @Override public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) { app.onReadRemoteRssi(g, rssi, status); }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
    }
}
