/*
 * Scan result as the app keeps it: the device, its signal strength in dBm, and its name, read once
 * when the object is built.
 */
package com.zalriro.blelibrary.bleserver;

import android.bluetooth.BluetoothDevice;

public class MyBleDevice {

    public final BluetoothDevice device;
    public final int rssi;
    public final String deviceName;

    public MyBleDevice(BluetoothDevice device, int rssi, String pid) {
        this.device = device;
        this.rssi = rssi;
        this.deviceName = device.getName();
    }
}
