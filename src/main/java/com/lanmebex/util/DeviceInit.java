package com.lanmebex.util;

import android.app.Activity;

public class DeviceInit {
	public static String DEVICE_ID = "";// 手机的imi 值

	// 读取手机 imi 值
	public static void getDeviceId(Activity act) {

		// Stays the empty string until this runs once; later reads use the cached value.
		DEVICE_ID = LanmebexUtil.getDeviceId(act);

	}

}
