/*
 * Static helpers for the app's screens. They read the stored user id and name from the
 * "Regist_Setting" preferences and send users with no id to the login screen. They also map gender
 * codes to display text, validate input strings, and read the phone number and device id from
 * TelephonyManager. Images are loaded from a local cache directory first and downloaded and saved
 * there when absent.
 */
package com.lanmebex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.lanmebex.pingan.login.LoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanmebexUtil {

	// 本地图片缓存目录
	private static String uploadFile = "/data/data/com.lanmebex.pingan/";

	/**
	 * Returns "" when no user id has been stored, so callers only need to test for the empty
	 * string.
	 */
	public static String getUserID(Context context) {

		SharedPreferences preferences = context.getSharedPreferences(
				"Regist_Setting", Context.MODE_PRIVATE);

		String rString = preferences.getString("User_Id", "");

		return rString == null ? "" : rString;
	}

	public static String getUserName(Context context) {

		SharedPreferences preferences = context.getSharedPreferences(
				"Regist_Setting", Context.MODE_PRIVATE);

		String rString = preferences.getString("User_Name", "");

		return rString == null ? "" : rString;
	}

	/**
	 * Besides returning false, this starts LoginActivity whenever the stored user id is empty, so
	 * calling it can navigate away from the current screen.
	 */
	public static boolean isRegist(Context context) {
		boolean b = true;
		String userid = getUserID(context);
		if (userid == null || "".equals(userid)) {
			b = false;
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			context.startActivity(intent);
		}

		return b;
	}

	public static String getGender(String name) {

		// Maps "0" to 她 and "1" to 他; any other value, including null, gives "ta".
		return "0".equals(name) ? "她" : "1".equals(name) ? "他" : "ta";

	}
    /**
     * 
     * @param gender
     * @return 女 或 男
     */
	public static String getGender0(String gender) {

		// Only "1" gives 男; "0", null and every other value give 女.
		return "0".equals(gender) ? "女" : "1".equals(gender) ? "男" : "女";

	}

	public static String getPhoneNumber(Context ctx) {

		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * 判断是否是数字
	 * 
	 * @param str
	 * @return true为数字
	 */
	public static boolean isInteger(String str) {
		// Integer.parseInt throws NumberFormatException for null, for non-digit text such as
		// "12a", and for values outside int range such as "3000000000", so all of these return
		// false.
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public boolean checkSdard() {
		String state = android.os.Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return true;
		}
		return false;
	}

	public static String getDeviceId(Activity act) {
		TelephonyManager tManager = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getDeviceId();
	}

	public static boolean isEmail(String strEmail) {

		String strPattern = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * Returns "" when every number is valid, or else a message naming the first invalid entry.
	 */
	public static String regExPhone(String str) {

		// 输入的手机号 str
		if (str == null || "".equals(str)) {
			return "请输入手机号码";
		}
		Pattern p = Pattern.compile("1\\d{10}");

		// Several numbers may be given separated by commas; each is checked in order.
		String[] phone = str.split(",");

		for (int i = 0; i < phone.length; i++) {
			// matches() requires the whole entry to be "1" followed by exactly ten digits; for
			// example "12345678901,12" passes the first entry and returns the message for "12".
			Matcher m = p.matcher(phone[i]);

			boolean b = m.matches();
			if (!b) {
				return "您输入的“" + phone[i] + "”不是手机号码，请检查";
			}
		}

		return "";
	}

	public static Bitmap returnRateBitMap(String imagePath) {
		Bitmap bitmap = null;
		// Removing every slash flattens the path into one file name; for example "/img/a.png" is
		// cached as "imga.png" directly under uploadFile.
		String imagePath1 = imagePath.replace("/", "");
		String fileName = uploadFile + imagePath1;
		File f = new File(fileName);
		Bitmap bitmapTemp = BitmapFactory.decodeFile(fileName);
		// The cached file is used only if it both exists and decodes; otherwise the image is
		// downloaded again and the cache file is overwritten.
		if (f.exists() && bitmapTemp != null) {
			bitmap = bitmapTemp;
		} else {

			try {
				// The server path is used with its slashes intact; only the local file name is
				// flattened.
				URL myFileUrl = new URL(Configuration.ruby_domain + imagePath);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				try {
				bitmap = BitmapFactory.decodeStream(is);
				saveLocalBitmap(bitmap, fileName);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 保存图片
	 * 
	 * @param bitmap
	 * @param fileName
	 * @throws IOException
	 */
	private static void saveLocalBitmap(Bitmap bitmap, String fileName)
			throws IOException {
		File file = new File(fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
			// The format is chosen from the name: ".png" anywhere in it selects lossless PNG, and
			// anything else is written as JPEG at quality 100.
			if (fileName.indexOf(".png") != -1) {
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
					out.close();
				}
			} else {
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
					out.close();
				}
			}
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
