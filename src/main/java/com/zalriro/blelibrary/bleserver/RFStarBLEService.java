/*
 * Bound service that owns one BluetoothGatt link and reports its events as broadcasts limited to
 * this app's package, with any payload under EXTRA_DATA. connect opens the link with a
 * GattEventCallback, and notifications are enabled both locally and through the peer's client
 * configuration descriptor. writeValue records the characteristic as pending, marks a write as
 * waiting, arms message 158 on WriteRetryHandler for 1000 ms and then writes. The retry state
 * (writePending, retryCount, pendingCharacteristic) is package-private, left for the other classes
 * of this package.
 */
package com.zalriro.blelibrary.bleserver;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.IBinder;

import com.zalriro.blelibrary.bleinterface.SendFailListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class RFStarBLEService extends Service {

    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.zalriro.service.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_DISCONNECTED = "com.zalriro.service.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.zalriro.service.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.zalriro.service.EXTRA_DATA";
    // A write unanswered for this long is resent.
    private static final int WRITE_TIMEOUT_MS = 1000;
    // The descriptor that turns a characteristic's notifications on.
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final LocalBinder binder = new LocalBinder(this);
    private final WriteRetryHandler retryHandler = new WriteRetryHandler(this);
    /**
     * Set by connect; every other method dereferences it, so connect must run first.
     */
    private BluetoothGatt gatt;
    BluetoothDevice device;
    boolean writePending;
    // How many times the pending write has been resent.
    int retryCount;
    /**
     * Holds the characteristic of the latest writeValue call; a newer write replaces it.
     */
    final AtomicReference<BluetoothGattCharacteristic> pendingCharacteristic = new AtomicReference<>();
    public SendFailListener sendFailListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    void connect(BluetoothDevice device) {
        this.device = device;
        // autoConnect false asks for a direct connection attempt rather than waiting for the
        // device to come into range.
        gatt = device.connectGatt(this, false, new GattEventCallback(this));
    }

    void disconnect() {
        gatt.disconnect();
    }

    List<BluetoothGattService> getSupportedGattServices(BluetoothDevice device) {
        return gatt.getServices();
    }

    void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // The local flag only lets Android deliver notifications; the peer starts sending them
        // only after the descriptor write below. Without the descriptor, only the local flag is
        // set.
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    // Writes, and resends through WriteRetryHandler until a reply comes.
    void writeValue(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
        pendingCharacteristic.set(characteristic);
        setWriteState(0);
        // Removing first leaves at most one timer armed, so a new write restarts the 1000 ms wait
        // instead of stacking timers from earlier writes.
        retryHandler.removeMessages(158);
        retryHandler.sendEmptyMessageDelayed(158, WRITE_TIMEOUT_MS);
        gatt.writeCharacteristic(characteristic);
    }

    // 0: a write waits for its reply; any other state: none does.
    void setWriteState(int state) {
        // State 0 marks a write as waiting; any other value clears it and resets retryCount, as
        // resetWriteState does with 1. Entering state 0 leaves retryCount as it was.
        writePending = state == 0;
        if (!writePending)
            retryCount = 0;
    }

    void resetWriteState() {
        setWriteState(1);
    }

    void broadcastAction(String action) {
        // setPackage keeps the broadcast inside this app, so only its own receivers, such as
        // BleManager's, get it.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    void broadcastAction(String action, int value) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra(EXTRA_DATA, value));
    }

    void broadcastAction(String action, BluetoothGattCharacteristic characteristic) {
        // Carries the characteristic's current value, the payload that BleManager.onData parses.
        sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra(EXTRA_DATA, characteristic.getValue()));
    }
}
