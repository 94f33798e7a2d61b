/*
 * Binds RFStarBLEService and, once the binding connects, has it open the GATT link to the given
 * device, so the link starts only after the constructor has returned. Subclasses reach the service
 * through gattHelper, which is null until the binding connects and again after it drops.
 * setCharacteristicNotification and writeValue therefore need the service bound before they are
 * called.
 */
package com.zalriro.blelibrary.bleserver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class BLEDevice {

    protected final BluetoothDevice device;
    /**
     * Set by the binding callback below; both protected helpers dereference it without a null
     * check, so a call made before onServiceConnected throws.
     */
    protected RFStarBLEService gattHelper;

    // Binds RFStarBLEService, which then connects the device's GATT.
    public BLEDevice(Context context, final BluetoothDevice device) {
        this.device = device;
        context.bindService(new Intent(context, RFStarBLEService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                gattHelper = ((LocalBinder) binder).service;
                // The link is opened from the binding callback, not from the constructor, because
                // the service is only reachable once the binder arrives.
                gattHelper.connect(device);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                gattHelper = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    protected abstract void loadServices();

    protected void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        gattHelper.setCharacteristicNotification(characteristic, enabled);
    }

    protected void writeValue(BluetoothGattCharacteristic characteristic) {
        // The device goes along with each write so the service knows which link the characteristic
        // belongs to.
        gattHelper.writeValue(device, characteristic);
    }
}
