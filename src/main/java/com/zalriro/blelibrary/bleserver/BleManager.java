/*
 * Singleton that writes racket commands and turns the racket's notifications into JSON events on
 * EventBus. connect registers one broadcast receiver on the application context and builds a
 * GattDevice; broadcasts from RFStarBLEService then drive the receiver. A services-discovered
 * broadcast loads services, enables notifications and posts DISCOVERED. A disconnect clears the
 * device, and a data broadcast goes to onData, which dispatches on the first byte. Stored
 * MAIN_DATA and DETAIL_DATA records gather in one shared list until the bare command byte arrives;
 * then the whole list is posted and cleared. Every command goes through gattDevice, so connect
 * must come first.
 */
package com.zalriro.blelibrary.bleserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.zalriro.blelibrary.entity.Battery;
import com.zalriro.blelibrary.entity.DetailData;
import com.zalriro.blelibrary.entity.MainData;
import com.zalriro.blelibrary.entity.RealTimeData;
import com.zalriro.blelibrary.eventbus.CommonEvent;

import org.greenrobot.eventbus.EventBus;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the racket. Each command is one write: a command byte and its arguments. Each reply is a
 * notification led by the same byte; numbers are big-endian, counts unsigned 16-bit, timestamps
 * unsigned 32-bit seconds. Stored data comes one record a notification, then the bare command byte.
 */
public class BleManager {

    // The racket's service and its write and notify characteristics, by the first four hex digits of their UUIDs.
    public static final String SERVICE_UUID = "fff0";
    public static final String WRITE_UUID = "fff2";
    public static final String NOTIFY_UUID = "fff1";

    public static final byte BATTERY = 1;
    public static final byte DEVICE_DATE = 2;
    public static final byte HAND = 3;
    public static final byte MAIN_DATA = 4;
    public static final byte DETAIL_DATA = 5;
    public static final byte REAL_TIME = 6;
    public static final byte QUIT_REAL_TIME = 7;
    public static final byte CLOSE_DEVICE = 8;
    public static final byte CLEAR_CACHE = 9;
    public static final byte RESTART_DEVICE = 10;

    /**
     * Created lazily by getinstance; it is public and static, so callers can replace or reset it
     * (the tests set it to null before each run).
     */
    public static BleManager bleManager;

    public MyBleDevice cubicBLEDevice;
    public boolean isConnect;
    public boolean isRealTime;
    private GattDevice gattDevice;
    private Context context;
    /**
     * Both stored-data commands append to this one list, so a finish of either posts everything
     * gathered since the last finish, whichever command the records came from.
     */
    private final List<Object> records = new ArrayList<>();
    private final Gson gson = new Gson();

    /**
     * Registered without a Handler, so Android calls onReceive on the main thread; parsing and
     * EventBus posts happen there too.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (RFStarBLEService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Runs on every services-discovered broadcast, so each reconnect reloads the
                // services and turns notifications on again before DISCOVERED is announced.
                gattDevice.loadServices();
                gattDevice.enableNotification(SERVICE_UUID, NOTIFY_UUID, true);
                EventBus.getDefault().post(new CommonEvent(CommonEvent.REQUESTSUEECCD, CommonEvent.DISCOVERED));
            } else if (RFStarBLEService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // Only the device reference is cleared here; isConnect keeps its value until
                // disconnect() runs.
                cubicBLEDevice = null;
            } else {
                // The filter holds just three actions, so this branch sees only
                // ACTION_DATA_AVAILABLE, whose EXTRA_DATA is the notified byte array.
                onData(intent.getByteArrayExtra(RFStarBLEService.EXTRA_DATA));
            }
        }
    };

    public static BleManager getinstance() {
        if (bleManager == null)
            bleManager = new BleManager();
        return bleManager;
    }

    public void connect(Context context, MyBleDevice device) {
        cubicBLEDevice = device;
        // The receiver is registered only on the first connect, and on the application context so
        // it outlives the activity that asked. Later connects reuse it and only replace the device
        // and the GattDevice.
        if (this.context == null) {
            this.context = context.getApplicationContext();
            IntentFilter filter = new IntentFilter(RFStarBLEService.ACTION_GATT_SERVICES_DISCOVERED);
            filter.addAction(RFStarBLEService.ACTION_GATT_DISCONNECTED);
            filter.addAction(RFStarBLEService.ACTION_DATA_AVAILABLE);
            this.context.registerReceiver(receiver, filter);
        }
        // Each connect builds a fresh GattDevice, and write and disconnect act on the latest one.
        gattDevice = new GattDevice(this.context, device.device);
    }

    public void disconnect() {
        cubicBLEDevice = null;
        isConnect = false;
        // Throws if connect was never called or the service has not bound yet, because gattDevice
        // or its gattHelper is then null.
        gattDevice.gattHelper.disconnect();
    }

    public void GetBattery() {
        write(BATTERY);
    }

    public void SetDeviceDate() {
        // Unix seconds, split big-endian into four bytes: 1,700,000,000 is 0x6553F100, sent as
        // 0x65, 0x53, 0xF1, 0x00. The racket echoes the value, and onData reads the echo back as
        // unsigned.
        int seconds = (int) (System.currentTimeMillis() / 1000);
        write(DEVICE_DATE, (byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds);
    }

    public void SetHand(int hand) {
        // Only the low 8 bits are sent, so 257 would arrive as 1.
        write(HAND, (byte) hand);
    }

    public void GetMianData() {
        write(MAIN_DATA);
    }

    // date: how many days back; from and to: the range of swings that day, 0 and 0 for all.
    public void GetDetailData(int date, int from, int to) {
        // Each argument is cut to one byte, so values above 255 wrap: 300 is sent as 44.
        write(DETAIL_DATA, (byte) date, (byte) from, (byte) to);
    }

    public void RealTime() {
        // The flag changes before the write and whether or not the racket acknowledges it;
        // QuitRealTime does the same in reverse.
        isRealTime = true;
        write(REAL_TIME);
    }

    public void QuitRealTime() {
        isRealTime = false;
        write(QUIT_REAL_TIME);
    }

    public void CloseDevice() {
        write(CLOSE_DEVICE);
    }

    public void ClearCache() {
        write(CLEAR_CACHE);
    }

    public void RestartDevice() {
        write(RESTART_DEVICE);
    }

    private void write(byte... command) {
        gattDevice.writeCharacteristic(SERVICE_UUID, WRITE_UUID, command);
    }

    private void onData(byte[] value) {
        // The view starts after the command byte but keeps absolute indices, so in.position()
        // below indexes straight into value. value must hold at least the command byte, or wrap
        // throws.
        ByteBuffer in = ByteBuffer.wrap(value, 1, value.length - 1);
        switch (value[0]) {
            case BATTERY:
                Battery battery = new Battery();
                // One byte, read signed, so a level above 127 would come out negative.
                battery.battery = in.get();
                post(battery, CommonEvent.GETBATTERY);
                break;
            case DEVICE_DATE:
                // The mask makes the four bytes unsigned: FF FF FF FF gives 4294967295, not -1.
                post(in.getInt() & 0xffffffffL, CommonEvent.SETDEVICETIME);
                break;
            case HAND:
                post(in.get(), CommonEvent.SETHAND);
                break;
            case MAIN_DATA:
                // A bare MAIN_DATA byte ends the batch and posts every gathered record as one JSON
                // list.
                if (!in.hasRemaining()) {
                    finish(CommonEvent.MAINDATAFINISH);
                    break;
                }
                MainData main = new MainData();
                // getChar reads an unsigned big-endian 16-bit value: bytes 0x0E 0x10 give 3600.
                main.SportTime = in.getChar();
                main.Calorie = in.getChar();
                main.SportFuel = in.getChar();
                main.Quarterback = in.getChar();
                main.SmashTimes = in.getChar();
                main.HighFarTimes = in.getChar();
                main.DriveTimes = in.getChar();
                main.CutTimes = in.getChar();
                main.PickTimes = in.getChar();
                main.EmptyTimes = in.getChar();
                main.MaxSpeed = in.getChar();
                main.ParryTimes = in.getChar();
                // After twelve 2-byte fields the position is the absolute index 25, and every byte
                // left is the date text.
                main.Date = new String(value, in.position(), in.remaining(), StandardCharsets.US_ASCII);
                // Summaries are only collected, unlike detail records, which are also posted one
                // by one below.
                records.add(main);
                break;
            case DETAIL_DATA:
                if (!in.hasRemaining()) {
                    finish(CommonEvent.DETAILDATAFINISH);
                    break;
                }
                DetailData detail = new DetailData();
                detail.QuarterbackIndex = in.getChar();
                detail.Speed = in.getChar();
                detail.Angle = in.getChar();
                detail.Attitude = in.getChar();
                detail.Power = in.getChar();
                detail.SwingType = in.getChar();
                detail.TimeStamp = in.getInt() & 0xffffffffL;
                records.add(detail);
                // Each detail record is also posted as it arrives, so listeners see progress
                // before the DETAILDATAFINISH list.
                post(detail, CommonEvent.DETAILPROGRESS);
                break;
            case REAL_TIME:
                // The bare command byte only acknowledges the switch to real time.
                if (in.hasRemaining())
                    post(realTimeData(in), CommonEvent.REALTIME);
                break;
            // Echoes of QUIT_REAL_TIME, CLOSE_DEVICE, CLEAR_CACHE and RESTART_DEVICE, and any
            // unknown byte, are ignored.
            default:
                break;
        }
    }

    // After its fixed fields, a real-time swing carries its Y1 then its Y2 samples, as many of each.
    private static RealTimeData realTimeData(ByteBuffer in) {
        RealTimeData data = new RealTimeData();
        data.Speed = in.getChar();
        data.Angle = in.getChar();
        data.Power = in.getChar();
        data.ActionType = in.getChar();
        data.SwingType = in.getChar();
        data.HitPoint = in.getChar();
        data.HitTime = in.getChar();
        data.TimeStamp = in.getInt() & 0xffffffffL;
        data.Y1 = new ArrayList<>();
        data.Y2 = new ArrayList<>();
        // The fixed fields use 18 bytes. Each remaining pair of one Y1 and one Y2 sample takes 4
        // bytes, so 8 bytes left give samples = 2. Reads 0 and 1 fill Y1, reads 2 and 3 fill Y2,
        // and a leftover of fewer than 4 bytes stays unread.
        int samples = in.remaining() / 4;
        for (int i = 0; i < 2 * samples; i++)
            (i < samples ? data.Y1 : data.Y2).add((int) in.getShort());
        return data;
    }

    private void finish(int type) {
        // Gson serializes during post, before the clear; with the two steps swapped, the event
        // would carry "[]". An empty batch still posts "[]".
        post(records, type);
        records.clear();
    }

    private void post(Object value, int type) {
        // Each event carries its value as a JSON string, flagged as a success and tagged with the
        // caller's event type.
        EventBus.getDefault().post(new CommonEvent(gson.toJson(value), CommonEvent.REQUESTSUEECCD, type));
    }
}
