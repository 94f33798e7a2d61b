/*
 * Drives a Bluetooth LE device from one screen through the shared BleManager and SearchDevice
 * singletons. onCreate builds the views, routes all ten buttons to onClick, registers this
 * activity as the scan listener and asks for permissions. The connect button starts a scan, and
 * onDeviceDiscovered connects the first strong enough device and stops scanning. Results come back
 * as CommonEvent objects on the main thread, but only between onResume and onPause, and they
 * update the device name row and result text. Except connect, each button acts only once
 * bleManager holds a device.
 */
package com.dorrobex.moduleDemo;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.sdk.moduledemo.R;
import com.zalriro.blelibrary.bleinterface.DeviceScannListener;
import com.zalriro.blelibrary.bleserver.BleManager;
import com.zalriro.blelibrary.bleserver.MyBleDevice;
import com.zalriro.blelibrary.bleserver.SearchDevice;
import com.zalriro.blelibrary.eventbus.CommonEvent;
import com.zalriro.blelibrary.eventbus.EventUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity implements View.OnClickListener, DeviceScannListener {

	  /**
	   * Request code passed to requestPermissions in onCreate.
	   */
	  public static final int BLUETOOTH_CONTACTS = 100;
	
	  public Button btnBattery;
	  public Button btnTimeStamp;
	  public Button btnHand;
	  public Button btnMain;
	  public Button  btnDetail;
	  public Button btnReal;
	  public Button btnClose;
	  public Button btnClearCache;
	  public Button btnRestart;
	  public Button btnConnect;
	  public TextView  tvResult;
	  public EditText  etHand;
	  public EditText etDetail;
	  public LinearLayout llDeviceNameBG;
	  public TextView tvDeviceName;


	   //蓝牙连接使用的属性
	    String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
	    /**
	     * Set in initView; onClick starts scans with it and onDeviceDiscovered stops them.
	     */
	    private SearchDevice searchDevice ;//控制扫描


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		// Runs after initView, so the scan listener is already in place; Android needs location
		// permission to deliver BLE scan results.
		requestPermissions(perms, BLUETOOTH_CONTACTS);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Events posted while the activity is paused are not delivered here, because the
		// subscriber is only registered while resumed.
		EventUtils.registEvent(this);// 注册订阅者
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventUtils.unRegistEvent(this);// 取消注册
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {

		btnBattery = findViewById(R.id.btn_battery);
		btnTimeStamp= findViewById(R.id.btn_timestamp);
		btnHand = findViewById(R.id.btn_hand);
		btnMain = findViewById(R.id.btn_main);
		btnDetail = findViewById(R.id.btn_detail);
		btnReal = findViewById(R.id.btn_real);
		btnClose= findViewById(R.id.btn_close);
		btnClearCache= findViewById(R.id.btn_clear_cache);
		btnRestart= findViewById(R.id.btn_restart);
		btnConnect= findViewById(R.id.btn_connect);

		tvResult= findViewById(R.id.tv_result);
		etHand= findViewById(R.id.et_hand);
		etDetail= findViewById(R.id.et_detail);
		llDeviceNameBG= findViewById(R.id.ll_device_name_bg);
		tvDeviceName= findViewById(R.id.tv_device_name);


		btnBattery.setOnClickListener(this);
		btnTimeStamp.setOnClickListener(this);
		btnHand.setOnClickListener(this);
		btnMain.setOnClickListener(this);
		btnDetail.setOnClickListener(this);
		btnReal.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnClearCache.setOnClickListener(this);
		btnRestart.setOnClickListener(this);
		btnConnect.setOnClickListener(this);




		// Searching for Bluetooth devices
		// Initialize SearchDevice
		searchDevice = SearchDevice.getinstance();
		// Routes scan callbacks to onDeviceDiscovered and onScannFinished of this activity.
		searchDevice.setScannListener(this);

	}

	/**
	 * Initialized when the activity object is built, before onCreate, and holds the connection
	 * state shared with the event handler.
	 */
	private BleManager bleManager = BleManager.getinstance();
	@Override
	public void onClick(View v) {
		// R.id values are not compile-time constants in this module, so an if chain is used instead of switch
		int viewId = v.getId();
		if (viewId == R.id.btn_battery) {
				// cubicBLEDevice becomes non-null only through connect in onDeviceDiscovered, so
				// every command is skipped until a device has been picked.
				if(bleManager.cubicBLEDevice!= null){
					 bleManager.GetBattery();
				}
		} else if (viewId == R.id.btn_timestamp) {
				if(bleManager.cubicBLEDevice!= null){
					bleManager.SetDeviceDate();
				}
		} else if (viewId == R.id.btn_hand) {
				if(bleManager.cubicBLEDevice!= null){
					String hand=etHand.getText().toString();
					// Only the exact texts "0" and "1" pass, so parseInt cannot throw here; "2" or
					// " 1" are ignored.
					if(hand.equals("0")||hand.equals("1")){
						int h=Integer.parseInt(hand);
						bleManager.SetHand(h);
					}
				}
		} else if (viewId == R.id.btn_main) {
				if(bleManager.cubicBLEDevice!= null){
					bleManager.GetMianData();
				}
		} else if (viewId == R.id.btn_detail) {
				if(bleManager.cubicBLEDevice!= null){


					String str = etDetail.getText().toString();

					// Empty input skips the request without parsing.
					if(str.length()>0) {
						int acquirementdate;
						try {
							acquirementdate = Integer.parseInt(etDetail.getText().toString());
						} catch (NumberFormatException e) {
							// Text that isn't a number in int's range is skipped, as empty input is.
							return;
						}


						// Any value up to 10 is sent, negatives included: "3" calls
						// GetDetailData(3, 0, 0), while "11" does nothing.
						if (acquirementdate <= 10) {
							bleManager.GetDetailData(acquirementdate, 0, 0);
						}
					}


				}
		} else if (viewId == R.id.btn_real) {
				if(bleManager.cubicBLEDevice!= null){

					// The label is switched from the manager's isRealTime flag, so it shows the
					// action that the next press will take.
					if(! bleManager.isRealTime) {
						btnReal.setText("退出实时");
						bleManager.RealTime();
					}else{
						btnReal.setText("实时模式");
						bleManager.QuitRealTime();
					}
				}
		} else if (viewId == R.id.btn_close) {
				if(bleManager.cubicBLEDevice!= null){

					bleManager.CloseDevice();
				}
		} else if (viewId == R.id.btn_clear_cache) {
				if(bleManager.cubicBLEDevice!= null){
					bleManager.ClearCache();
				}
		} else if (viewId == R.id.btn_restart) {
				if(bleManager.cubicBLEDevice!= null){
					bleManager.RestartDevice();
				}
		} else if (viewId == R.id.btn_connect) {
				// isConnect picks between scanning and disconnecting; the scan gets a timeout
				// argument of 30000.
				if(!bleManager.isConnect) {
					//如果当前没有连接设备即可扫描
					searchDevice.scanLeDevice(true, 30*1000);
					tvResult.setText("开始扫描");
				}else{
					//断开连接
					bleManager.disconnect();
					// Resets the same views as the DISCONNECT event handler, so the screen is
					// cleared even without that event.
					llDeviceNameBG.setVisibility(View.GONE);
					tvDeviceName.setText("");
					btnConnect.setText("连接设备");
				}
		}
	}





	@Override
	public  boolean shouldShowRequestPermissionRationale(String permission) {
		// Always returns false, so callers are told never to show a permission rationale.
		return false;
	}

	/**
	 * 扫描完毕回调
	 */
	@Override
	public void onScannFinished() {

	}

	/**
	 * 扫描得到BluetoothDevice回调
	 */
	@Override
	public void onDeviceDiscovered(BluetoothDevice device, int rssi, String pid) {
		MyBleDevice cubicBLEDevice = new MyBleDevice(device, rssi, pid);
		//扫描结果
		//蓝牙设备信号范围不能太弱,cubicBLEDevice.rssi数字越小设备距离我们越远
		if(cubicBLEDevice.rssi>-100) {
			// Only the first device is connected; later discoveries are ignored while one is held,
			// and the scan is stopped.
			if(bleManager.cubicBLEDevice== null) {
				//如果没有连接过设备，传入cubicBLEDevice连接第一个扫描到的设备
				bleManager.connect(this, cubicBLEDevice);
				searchDevice.stopScan();
				tvResult.setText("蓝牙已连接");

			}

		}
	}


		/**
		 * MAIN thread mode lets the handler touch views directly.
		 */
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventMainThread(CommonEvent commonEvent) {





			switch (commonEvent.type){
				case CommonEvent.DISCOVERED:
					//状态
					if (commonEvent.what == CommonEvent.REQUESTSUEECCD) {
							//连接成功
							Log.e("蓝牙操作", "连接成功");
							llDeviceNameBG.setVisibility(View.VISIBLE);
							tvDeviceName.setText(bleManager.cubicBLEDevice.deviceName);
							btnConnect.setText("断开连接");
					}

					break;
				// These nine result types all just show the event's message text.
				case CommonEvent.DETAILDATAFINISH:
				case CommonEvent.REALTIME:
				case CommonEvent.THREEDMODE:
				case CommonEvent.GETBATTERY:
				case CommonEvent.GETVERSION:
				case CommonEvent.SETDEVICENAME:
				case CommonEvent.MAINDATAFINISH:
				case CommonEvent.SETHAND:
				case CommonEvent.SETDEVICETIME:
					tvResult.setText(commonEvent.msg);
					break;
				case CommonEvent.DISCONNECT:
					//状态
					if (commonEvent.what == CommonEvent.REQUESTSUEECCD) {
							Log.e("蓝牙操作", "断开连接");
							llDeviceNameBG.setVisibility(View.GONE);
							tvDeviceName.setText("");
							btnConnect.setText("连接设备");
					}
					break;
				default:
					break;



			}

		}


	}
