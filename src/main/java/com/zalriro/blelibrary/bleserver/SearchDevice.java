/*
 * Singleton around the platform's legacy LE scan. scanLeDevice(true) arms ScanStopTask on the main
 * looper for periodMs and then starts scanning with ScanCallback, and both hold this instance.
 * Results go to scanListener, and the scan ends by itself when the stop task runs; stopScan
 * cancels that task and stops the scan at once. The tests show that adverts with another tag or a
 * weak signal are not reported.
 */
package com.zalriro.blelibrary.bleserver;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.zalriro.blelibrary.bleinterface.DeviceScannListener;

import java.util.Arrays;
import java.util.List;

public class SearchDevice {

    // The product tags that a device's advert may carry; "SR" is the racket's.
    static final List<String> deviceNameFilters = Arrays.asList("SR");

    private static SearchDevice searchDevice;

    final Handler scanHandler = new Handler(Looper.getMainLooper());
    DeviceScannListener scanListener;
    String filterName;
    private final ScanCallback scanCallback = new ScanCallback(this);
    private final ScanStopTask scanStopTask = new ScanStopTask(this);

    public static SearchDevice getinstance() {
        if (searchDevice == null)
            searchDevice = new SearchDevice();
        return searchDevice;
    }

    public void setScannListener(DeviceScannListener listener) {
        scanListener = listener;
    }

    // Scans for periodMs, then stops by itself and calls onScannFinished.
    public void scanLeDevice(boolean enable, int periodMs) {
        if (!enable) {
            stopScan();
            return;
        }
        // Cancelling first means a repeated start pushes the stop later instead of ending the new
        // scan early.
        scanHandler.removeCallbacks(scanStopTask);
        scanHandler.postDelayed(scanStopTask, periodMs);
        BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
    }

    public void stopScan() {
        scanHandler.removeCallbacks(scanStopTask);
        BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
    }
}
