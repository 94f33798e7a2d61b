/*
 * Handler through which RFStarBLEService retries a characteristic write. It reads and updates the
 * service's writePending, retryCount and pendingCharacteristic fields.
 */
package com.zalriro.blelibrary.bleserver;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

final class WriteRetryHandler
        extends Handler {

    WriteRetryHandler(RFStarBLEService ble) {
        super();
        this.service = ble;
    }

    private RFStarBLEService service;

    // Retries a pending write up to five times before reporting failure.
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Other message codes, or any message arriving while no write is pending, are ignored.
        if (msg.what == 158 && service.writePending) {
            // If retryCount is 0 at the first message, messages one to five each resend and count
            // up. The sixth finds 5, sets write state 1 and reports the failure.
            if (service.retryCount >= 5) {
                service.setWriteState(1);
                if (service.sendFailListener != null)
                    service.sendFailListener.onSendDataFail();
                return;
            }
            service.retryCount += 1;
            // A resend happens only while the held characteristic is still present.
            if (service.pendingCharacteristic.get() != null)
                service.writeValue(service.device, service.pendingCharacteristic.get());
        }
    }
}
