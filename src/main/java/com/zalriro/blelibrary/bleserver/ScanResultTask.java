/*
 * Runs on the scan handler to pull a two-character tag out of a raw advertisement. It reports the
 * device at most once per record, when the tag is in SearchDevice's allowed list.
 */
package com.zalriro.blelibrary.bleserver;

import android.bluetooth.BluetoothDevice;

final class ScanResultTask
        implements Runnable {
    ScanResultTask(ScanCallback scanCallback, byte[] scanRecord, BluetoothDevice bluetoothDevice, int rssi) {
        this.callback = scanCallback;
        this.scanRecord = scanRecord;
        this.device = bluetoothDevice;
        this.rssi = rssi;
    }

    private ScanCallback callback;

    private BluetoothDevice device;

    private byte[] scanRecord;

    private int rssi;

    // Reads the two-byte device tag that follows the 0xFF manufacturer data marker.
    @Override
    public final void run() {
        // Stopping at length minus 2 keeps the reads of i+1 and i+2 inside the array.
        for (int i = 1; i < scanRecord.length - 2; i++) {
            // -1 is byte 0xFF, and the byte before it is the structure length 7, 13 or 27. The two
            // bytes are taken in reverse: for 7, -1, 0x42, 0x41 the tag is "AB".
            if (scanRecord[i] == -1 && (scanRecord[i - 1] == 7 || scanRecord[i - 1] == 13)) {
                callback.searchDevice.filterName = new String(new byte[]{scanRecord[i + 2], scanRecord[i + 1]});
            } else if (scanRecord[i] == -1 && scanRecord[i - 1] == 27)
                callback.searchDevice.filterName = new String(new byte[]{scanRecord[i + 2], scanRecord[i + 1]});
            // filterName lives on SearchDevice and is cleared only after a match, so a tag set by
            // an earlier record stays until it is replaced.
            if (SearchDevice.deviceNameFilters.contains(callback.searchDevice.filterName)) {
                callback.searchDevice.scanListener.onDeviceDiscovered(device, rssi, callback.searchDevice.filterName);
                callback.searchDevice.filterName = null;
                return;
            }
        }
    }
}
