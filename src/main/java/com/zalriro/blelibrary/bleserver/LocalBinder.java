/*
 * Binder holding the RFStarBLEService so that clients binding in the same process can reach it.
 */
package com.zalriro.blelibrary.bleserver;

import android.os.Binder;

public final class LocalBinder extends Binder {

    final RFStarBLEService service;

    public LocalBinder(RFStarBLEService ble) {
        this.service = ble;
    }
}
