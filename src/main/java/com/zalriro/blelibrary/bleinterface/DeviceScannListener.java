package com.zalriro.blelibrary.bleinterface;

import android.bluetooth.BluetoothDevice;

public interface DeviceScannListener {

    void onScannFinished();

    // pid is the product tag read from the device's advert.
    void onDeviceDiscovered(BluetoothDevice device, int rssi, String pid);
}
