package com.dorrobex.moduleDemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.sdk.moduledemo.R;
import com.zalriro.blelibrary.bleserver.BleManager;
import com.zalriro.blelibrary.bleserver.RFStarBLEService;
import com.zalriro.blelibrary.entity.DetailData;
import com.zalriro.blelibrary.entity.MainData;
import com.zalriro.blelibrary.entity.RealTimeData;
import com.zalriro.blelibrary.eventbus.CommonEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import racket.Racket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Racket racket = new Racket("SR");
    private RFStarBLEService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Clears the static instance; otherwise its stored context would skip registering the
        // receiver, and the data would go to an earlier test's receiver.
        BleManager.bleManager = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The host's part: bindService reaches the service that Robolectric created.
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(RFStarBLEService.class);
        // Maps the service's component to its own binder, so BLEDevice's binding callback gets a
        // LocalBinder it can cast and the connection goes ahead.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RFStarBLEService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause();
    }

    private static void idle() {
        // Runs every task due on the main looper now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void connect() {
        click(R.id.btn_connect);
        // Hands the advert straight to every registered scan callback; a strength of -60 passes
        // the filter that -100 fails below.
        racket.advertise(-60);
        idle();
    }

    private void assertDisconnectedScreen() {
        assertEquals(View.GONE, activity.findViewById(R.id.ll_device_name_bg).getVisibility());
        assertEquals("", text(R.id.tv_device_name));
        assertEquals("连接设备", text(R.id.btn_connect));
        assertNull(BleManager.bleManager.cubicBLEDevice);
    }

    @Test
    public void appStartsWithTheDeviceNameHidden() {
        assertEquals(View.GONE, activity.findViewById(R.id.ll_device_name_bg).getVisibility());
        assertEquals("连接设备", text(R.id.btn_connect));
    }

    @Test
    public void scanConnectsTheRacketAndEnablesItsReplies() {
        click(R.id.btn_connect);
        assertEquals("开始扫描", text(R.id.tv_result));
        racket.advertise(-60);
        idle();
        assertEquals("蓝牙已连接", text(R.id.tv_result));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_device_name_bg).getVisibility());
        assertEquals("Racket SR", text(R.id.tv_device_name));
        assertEquals("断开连接", text(R.id.btn_connect));
        BluetoothGatt gatt = shadowOf(racket.device).getBluetoothGatts().get(0);
        // The last bytes written on the link are the enable value, so the notify descriptor was
        // written after the services were discovered.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void scanSkipsOtherTagsAndWeakSignalsAndEndsAfterItsPeriod() {
        click(R.id.btn_connect);
        new Racket("XY").advertise(-60);
        racket.advertise(-100);
        // Records with 0xFF first, or too near the end to hold a tag, are skipped too.
        for (byte[] record : new byte[][]{{-1, 2, 1, 6}, {2, 1, 6, 7, -1, 'R'}})
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
                callback.onLeScan(racket.device, -60, record);
        idle();
        // Neither the foreign tag, the weak signal nor the malformed records changed the result
        // text or connected anything.
        assertEquals("开始扫描", text(R.id.tv_result));
        assertNull(BleManager.bleManager.cubicBLEDevice);
        // Moving the clock 30 seconds lets ScanStopTask run, and the scan callbacks are gone
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void disconnectButtonResetsTheScreenAndTheNextScanConnects() {
        connect();
        // The same button now disconnects, because after connecting it carries the disconnect
        // label.
        click(R.id.btn_connect);
        assertDisconnectedScreen();
        connect();
        assertEquals("断开连接", text(R.id.btn_connect));
    }

    @Test
    public void closeAndRestartDropTheLinkAndResetTheScreen() {
        // The racket echoes CLOSE_DEVICE and RESTART_DEVICE and then reports the link as down.
        // Each pass reconnects first, so both buttons start from a live link.
        for (int button : new int[]{R.id.btn_close, R.id.btn_restart}) {
            connect();
            click(button);
            assertDisconnectedScreen();
            assertFalse(BleManager.bleManager.isConnect);
        }
    }

    @Test
    public void disconnectPostedFromTheGattThreadResetsTheScreenOnTheMainThread() throws Exception {
        connect();
        Thread gattThread = new Thread(() -> EventBus.getDefault().post(new CommonEvent(CommonEvent.REQUESTSUEECCD, CommonEvent.DISCONNECT)));
        gattThread.start();
        // join makes sure the post has finished off the main thread before the looper runs.
        gattThread.join();
        // The screen is checked only after the main looper runs, so the reset must have been
        // handed over to the main thread.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_device_name_bg).getVisibility());
        assertEquals("连接设备", text(R.id.btn_connect));
    }

    @Test
    public void batteryLevelShows() {
        racket.battery = 57;
        connect();
        click(R.id.btn_battery);
        // The JSON that Gson makes of a Battery holding 57.
        assertEquals("{\"battery\":57}", text(R.id.tv_result));
    }

    @Test
    public void deviceDateIsSetToThePhonesTime() {
        connect();
        click(R.id.btn_timestamp);
        // The racket's stored time may differ from the phone's clock by up to 5 seconds.
        assertEquals(System.currentTimeMillis() / 1000, racket.time, 5);
        // The racket echoes the time, and the screen shows the unsigned value that BleManager
        // reads.
        assertEquals(String.valueOf(racket.time), text(R.id.tv_result));
    }

    @Test
    public void handIsSetOnlyToZeroOrOne() {
        connect();
        ((TextView) activity.findViewById(R.id.et_hand)).setText("1");
        click(R.id.btn_hand);
        assertEquals(1, racket.hand);
        assertEquals("1", text(R.id.tv_result));
        ((TextView) activity.findViewById(R.id.et_hand)).setText("2");
        click(R.id.btn_hand);
        // After "2" the racket still holds 1, so the out-of-range hand never reached it.
        assertEquals(1, racket.hand);
    }

    @Test
    public void storedDataComesBackUntilTheCacheIsCleared() {
        MainData summary = new MainData();
        summary.SportTime = 3600;
        summary.SmashTimes = 42;
        summary.Date = "2026-12-17";
        racket.summaries.add(summary);
        DetailData swing = new DetailData();
        swing.Speed = 301;
        swing.TimeStamp = 1797500000L;
        racket.swings.add(swing);
        connect();
        click(R.id.btn_main);
        assertTrue(text(R.id.tv_result), text(R.id.tv_result).matches("\\[\\{\"SportTime\":3600,.*\"SmashTimes\":42,.*\"Date\":\"2026-12-17\"}]"));
        // A day that isn't a number in int's range sends nothing.
        ((TextView) activity.findViewById(R.id.et_detail)).setText("99999999999");
        click(R.id.btn_detail);
        // The previous summary stays on screen, proving no reply arrived.
        assertTrue(text(R.id.tv_result).contains("SportTime"));
        ((TextView) activity.findViewById(R.id.et_detail)).setText("0");
        click(R.id.btn_detail);
        // The racket answers with its swings whatever day is asked, followed by the bare
        // terminator.
        assertTrue(text(R.id.tv_result), text(R.id.tv_result).matches("\\[\\{.*\"Speed\":301,.*\"TimeStamp\":1797500000}]"));

        click(R.id.btn_clear_cache);
        click(R.id.btn_main);
        // After the clear, the racket sends only the bare terminator, which posts an empty list.
        assertEquals("[]", text(R.id.tv_result));
        click(R.id.btn_detail);
        assertEquals("[]", text(R.id.tv_result));
    }

    @Test
    public void realTimeSwingsShowOnlyWhileRealTimeIsOn() {
        RealTimeData swing = new RealTimeData();
        swing.Speed = 250;
        swing.Y1 = Arrays.asList(1, -2);
        swing.Y2 = Arrays.asList(3, 4);
        connect();
        click(R.id.btn_real);
        assertEquals("退出实时", text(R.id.btn_real));
        racket.swing(swing);
        idle();
        // The -2 shows that the samples are read as signed 16-bit values.
        assertTrue(text(R.id.tv_result), text(R.id.tv_result).matches("\\{\"Y1\":\\[1,-2],\"Y2\":\\[3,4],\"Speed\":250,.*"));

        click(R.id.btn_real);
        assertEquals("实时模式", text(R.id.btn_real));
        // The quit command reached the racket, and BleManager's flag was dropped as it was sent.
        assertFalse(racket.realTime);
        assertFalse(BleManager.bleManager.isRealTime);
    }

    @Test
    public void unansweredWriteIsResentFiveTimesThenReported() {
        int[] failures = {0};
        service.sendFailListener = () -> failures[0]++;
        connect();
        BluetoothGatt gatt = shadowOf(racket.device).getBluetoothGatts().get(0);
        // With a nonzero result the shadow does not deliver the write, so the racket never
        // answers.
        shadowOf(gatt).setWriteCharacteristicResult(1);
        click(R.id.btn_battery);
        // The first write goes out at 0 s and times out once a second; the resends at 1 s through
        // 5 s bring no report yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, failures[0]);
        // The timeout after the fifth resend, at 6 s, calls the listener exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, failures[0]);

        // A resend that gets through is answered, and nothing more is reported.
        click(R.id.btn_battery);
        // Only the first write of this round fails; the resend a second later gets through, and
        // the racket answers with its default level, 80.
        shadowOf(gatt).setWriteCharacteristicResult(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("{\"battery\":80}", text(R.id.tv_result));
        assertEquals(1, failures[0]);
    }
}
