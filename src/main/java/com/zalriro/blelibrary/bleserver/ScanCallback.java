/*
 * Receives each LE scan result on the scanner's callback thread. It posts the result as a
 * ScanResultTask to SearchDevice's scanHandler, so filtering runs on that handler's thread.
 */
package com.zalriro.blelibrary.bleserver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class ScanCallback
        implements BluetoothAdapter.LeScanCallback {
    ScanCallback(SearchDevice searchDevice) {
        this.searchDevice = searchDevice;
    }

    final SearchDevice searchDevice;

    @Override
    public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        searchDevice.scanHandler.post(new ScanResultTask(this, scanRecord, bluetoothDevice, rssi));
    }
}
