/*
 * Relays BluetoothGatt callbacks to RFStarBLEService as broadcasts. It also keeps BleManager's
 * isConnect flag in step with the connection state. On disconnect it posts a CommonEvent on the
 * default EventBus.
 */
package com.zalriro.blelibrary.bleserver;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.zalriro.blelibrary.eventbus.CommonEvent;

import org.greenrobot.eventbus.EventBus;

final class GattEventCallback
        extends BluetoothGattCallback {
    GattEventCallback(RFStarBLEService ble) {
        super();
        this.service = ble;
    }

    private RFStarBLEService service;

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        // Incoming data resets the service's write state before the data is broadcast to
        // listeners.
        service.resetWriteState();
        service.broadcastAction("com.zalriro.service.ACTION_DATA_AVAILABLE", characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.resetWriteState();
            service.broadcastAction("com.zalriro.service.ACTION_DATA_AVAILABLE", characteristic);
        } else
            Log.d("bleservice", "onCharacteristicRead received: " + status);
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String action = null;
        if (newState == BluetoothProfile.STATE_CONNECTED) { //状态为已连接
            action = "com.zalriro.service.ACTION_GATT_CONNECTED";
            // Discovery starts as soon as the link is up; its result arrives in
            // onServicesDiscovered.
            gatt.discoverServices(); //回调onServicesDiscovered
            BleManager.bleManager.isConnect = true;
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { //状态为断开
            // A closed BluetoothGatt cannot be reused, so a later connection needs a new one; the
            // posted event has what 1 (REQUESTSUEECCD) and type 15 (DISCONNECT).
            gatt.close();
            action = "com.zalriro.service.ACTION_GATT_DISCONNECTED";
            BleManager.bleManager.isConnect = false;
            CommonEvent event = new CommonEvent(CommonEvent.REQUESTSUEECCD, CommonEvent.DISCONNECT);
            EventBus.getDefault().post(event);
        }
        // States other than connected and disconnected leave action null, so nothing is broadcast
        // for them.
        if (action != null && !action.equals(""))
            service.broadcastAction(action);
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {//信号强度
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.broadcastAction("com.zalriro.service.RSSI", rssi);
            Log.d("bleservice", "11111111111111111 onReadRemoteRssi  : " + rssi);
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // On failure, discovery is started again with no retry count.
        if (status == BluetoothGatt.GATT_SUCCESS)
            service.broadcastAction("com.zalriro.service.ACTION_GATT_SERVICES_DISCOVERED");
        else
            gatt.discoverServices();
    }
}
