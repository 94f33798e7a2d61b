/*
 * Ends a scan: it stops the scan on SearchDevice, then tells the scan listener, if one is set,
 * that scanning has finished.
 */
package com.zalriro.blelibrary.bleserver;

final class ScanStopTask
        implements Runnable {
    ScanStopTask(SearchDevice searchDevice) {
        this.searchDevice = searchDevice;
    }

    private SearchDevice searchDevice;

    @Override
    public final void run() {
        searchDevice.stopScan();
        if (searchDevice.scanListener != null)
            searchDevice.scanListener.onScannFinished();
    }
}
