package com.dorrobex.sdk.moduledemo;

public final class R {
	public static final class id {
		public static final int btn;
		public static final int text;
		public static final int btn_battery;
		public static final int btn_timestamp;
		public static final int et_detail;
		public static final int btn_detail;
		public static final int et_hand;
		public static final int btn_hand;
		public static final int btn_main;
		public static final int btn_real;
		public static final int btn_close;
		public static final int btn_clear_cache;
		public static final int btn_restart;
		public static final int btn_connect;
		public static final int ll_device_name_bg;
		public static final int tv_device_name;
		public static final int tv_result;

		static {
			btn=0x7f0a00ac;
			text=0x7f0a000a;
			btn_battery=0x7f0a001b;
			btn_timestamp=0x7f0a001c;
			et_detail=0x7f0a001d;
			btn_detail=0x7f0a001e;
			et_hand=0x7f0a001f;
			btn_hand=0x7f0a0020;
			btn_main = 0x7f0a0021;
			btn_real = 0x7f0a0022;
			btn_close = 0x7f0a0023;
			btn_clear_cache = 0x7f0a0024;
			btn_restart = 0x7f0a0025;
			btn_connect = 0x7f0a0026;
			ll_device_name_bg = 0x7f0a0027;
			tv_device_name = 0x7f0a0028;
			tv_result= 0x7f0a0029;
		}

	}
	public static final class layout {
		/**
		 *
		 *模块模板
		 *
		 */
		public static final int mo_demo_main_activity;
		public static final int activity_main;

		static {
			mo_demo_main_activity=0x7f030031;
			activity_main=0x7f030002;
		}
	}

	public static final class string {
		public static final int app_name=0x7f070013;
	}

}
