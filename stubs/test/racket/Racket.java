// Stand-in for the racket sensor, a device that can't be had here. Under Robolectric's Bluetooth
// shadows it advertises its tag, takes the GATT connection, offers its service, and answers each
// command that the app writes from its own state, in BleManager's protocol. It keeps one day of
// swings and answers them whatever day is asked.
package racket;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.zalriro.blelibrary.bleserver.BleManager;
import com.zalriro.blelibrary.entity.DetailData;
import com.zalriro.blelibrary.entity.MainData;
import com.zalriro.blelibrary.entity.RealTimeData;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Racket {

    public final BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    public int battery = 80;
    public int hand;
    public long time;
    public boolean realTime;
    public final List<MainData> summaries = new ArrayList<>();
    public final List<DetailData> swings = new ArrayList<>();
    private final String tag;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid(BleManager.NOTIFY_UUID),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public Racket(String tag) {
        this.tag = tag;
        shadowOf(device).setName("Racket " + tag);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    // The advert's manufacturer data (length 7, type 0xFF) starts with the tag, low byte first.
    public void advertise(int rssi) {
        byte[] record = {2, 1, 6, 7, -1, (byte) tag.charAt(1), (byte) tag.charAt(0), 0, 0, 0, 0};
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
            callback.onLeScan(device, rssi, record);
    }

    public void swing(RealTimeData data) {
        if (!realTime)
            return;
        ByteBuffer out = record(BleManager.REAL_TIME, 19 + 4 * data.Y1.size(), data.Speed, data.Angle, data.Power,
                data.ActionType, data.SwingType, data.HitPoint, data.HitTime).putInt((int) data.TimeStamp);
        for (int value : data.Y1)
            out.putShort((short) value);
        for (int value : data.Y2)
            out.putShort((short) value);
        notify(out.array());
    }

    // The command byte, then each value as two bytes.
    private static ByteBuffer record(byte command, int size, int... values) {
        ByteBuffer out = ByteBuffer.allocate(size).put(command);
        for (int value : values)
            out.putShort((short) value);
        return out;
    }

    private static UUID uuid(String digits) {
        return UUID.fromString("0000" + digits + "-0000-1000-8000-00805f9b34fb");
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(uuid(BleManager.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid(BleManager.WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] command = characteristic.getValue();
                handler.post(() -> answer(command));
            }
        });
        handler.post(gatt::connect);
    }

    private void answer(byte[] command) {
        ByteBuffer in = ByteBuffer.wrap(command, 1, command.length - 1);
        switch (command[0]) {
            case BleManager.BATTERY:
                notify(new byte[]{BleManager.BATTERY, (byte) battery});
                return;
            case BleManager.DEVICE_DATE:
                time = in.getInt() & 0xffffffffL;
                break;
            case BleManager.HAND:
                hand = in.get();
                break;
            case BleManager.MAIN_DATA:
                for (MainData data : summaries)
                    notify(record(BleManager.MAIN_DATA, 25 + data.Date.length(), data.SportTime, data.Calorie, data.SportFuel,
                            data.Quarterback, data.SmashTimes, data.HighFarTimes, data.DriveTimes, data.CutTimes, data.PickTimes,
                            data.EmptyTimes, data.MaxSpeed, data.ParryTimes).put(data.Date.getBytes()).array());
                break;
            case BleManager.DETAIL_DATA:
                for (DetailData data : swings)
                    notify(record(BleManager.DETAIL_DATA, 17, data.QuarterbackIndex, data.Speed, data.Angle, data.Attitude,
                            data.Power, data.SwingType).putInt((int) data.TimeStamp).array());
                command = new byte[]{BleManager.DETAIL_DATA};
                break;
            case BleManager.REAL_TIME:
            case BleManager.QUIT_REAL_TIME:
                realTime = command[0] == BleManager.REAL_TIME;
                break;
            case BleManager.CLEAR_CACHE:
                summaries.clear();
                swings.clear();
                break;
            default:
                break;
        }
        notify(command);
        if (command[0] == BleManager.CLOSE_DEVICE || command[0] == BleManager.RESTART_DEVICE)
            app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void notify(byte[] value) {
        notify.setValue(value);
        app.onCharacteristicChanged(gatt, notify);
    }
}
