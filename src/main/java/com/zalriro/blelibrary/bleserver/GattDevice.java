/*
 * Finds GATT characteristics by short UUID keys on top of the helper, device and write methods
 * inherited from BLEDevice. Each lookup walks every supported service and each of its
 * characteristics. It reduces each UUID to the first four hex digits of its most significant 64
 * bits. It then acts on every characteristic whose service key and characteristic key both equal
 * the caller's strings.
 */
package com.zalriro.blelibrary.bleserver;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class GattDevice
        extends BLEDevice {

    public GattDevice(Context context, BluetoothDevice bluetoothDevice) {
        super(context, bluetoothDevice);
    }

    /**
     * Walks every service and characteristic; any exception thrown during the walk is printed and
     * not rethrown, so loading never throws to the caller.
     */
    @Override
    protected final void loadServices() {

        Log.d("App.TAG", "load all the services " );

        try {

            for (BluetoothGattService gattService : this.gattHelper.getSupportedGattServices(this.device)) {
                Long.toHexString(gattService.getUuid().getMostSignificantBits()).substring(0, 4);
                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                    Long.toHexString(gattCharacteristic.getUuid().getMostSignificantBits()).substring(0, 4);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // UUIDs are matched by the first four hex digits of their most significant bits.
    public final void enableNotification(String serviceUUID, String chaUUID, boolean enabled) {

        // Example: for 0000180f-0000-1000-8000-00805f9b34fb, the high bits 0x0000180f00001000
        // print as "180f00001000" because toHexString drops leading zeros, giving the key "180f".
        // Keys are lowercase hex, so callers must pass lowercase.
        for (BluetoothGattService gattService : this.gattHelper.getSupportedGattServices(this.device)) {
            String gattServiceUUID = Long.toHexString(gattService.getUuid().getMostSignificantBits()).substring(0, 4);

            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {

                String gattChaUUID = Long.toHexString(gattCharacteristic.getUuid().getMostSignificantBits()).substring(0, 4);
                // The loops continue after a hit, so every matching characteristic is changed, not
                // only the first; a null chaUUID throws here, while a null serviceUUID just never
                // matches.
                if (gattServiceUUID.equals(serviceUUID) && chaUUID.equals(gattChaUUID)) {
                    this.setCharacteristicNotification(gattCharacteristic, enabled);
                }
            }
        }
    }

    public final void writeCharacteristic(String serviceUUID, String chaUUID, byte[] value) {
        for (BluetoothGattService gattService : this.gattHelper.getSupportedGattServices(this.device)) {
            String gattServiceUUID = Long.toHexString(gattService.getUuid().getMostSignificantBits()).substring(0, 4);
            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                String gattChaUUID = Long.toHexString(gattCharacteristic.getUuid().getMostSignificantBits()).substring(0, 4);
                if (gattServiceUUID.equals(serviceUUID) && chaUUID.equals(gattChaUUID)) {
                    // The value must be set on the characteristic before the inherited writeValue
                    // sends it.
                    gattCharacteristic.setValue(value);
                    this.writeValue(gattCharacteristic);
                }
            }
        }
    }
}
