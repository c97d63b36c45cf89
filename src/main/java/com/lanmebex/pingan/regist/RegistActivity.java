/*
 * Runs the registration screen: it collects a username, password and inviter, and keeps a
 * corrected device position that is seeded from the last known fix and refreshed by location
 * updates. Pressing register builds a query URL and starts a TaskWork thread, which SAX-parses the
 * XML reply into the regist and stateBean fields. The worker then posts TASK_COMPLETE or
 * TASK_UNCOMPLETE to messageListener, and the handler shows a dialog on the UI thread. Confirming
 * a dialog whose state is "0" saves the user to private preferences and finishes with result code
 * 101.
 */
package com.lanmebex.pingan.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmebex.pingan.GPSCorrect;
import com.lanmebex.pingan.GPSData;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.regist.bean.Regist;
import com.lanmebex.pingan.regist.bean.RegistHandler;
import com.lanmebex.pingan.telecom.bean.StateBean;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.PermissionUtil;
import com.lanmebex.util.LanmebexUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RegistActivity extends Activity {

	/**
	 * MALE and FEMALE are the values stored under GENDER; the gender field defaults to FEMALE and
	 * is saved when the reply carries a blank gender.
	 */
	public static final String MALE = "1";
	public static final String FEMALE = "0";
	public static final String SMALE = "男";
	public static final String SFEMALE = "女";
	public static final String GENDER = "Gender";
	
	private Button regist_aroundme;
	// 我的经纬度
	private double my_latitude = 0;
	/**
	 * Both coordinates stay at 0 until a fix arrives, and the click handler treats 0 as "no fix".
	 */
	private double my_longitude = 0;
	private LocationManager mLocationManager01;
	private Location mLocation01;

	/**
	 * initGPS registers this listener with both the network and GPS providers, and onDestroy
	 * removes it; each callback overwrites the stored coordinates.
	 */
	public final LocationListener mLocationListener01 = new LocationListener() {
		public void onLocationChanged(Location location) {
			getLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	// 取得位置
	private void getLocation(Location location) {
		try {
			if (location != null) {
				// The stored value is the raw coordinate minus the GPSCorrect delta, so a raw
				// latitude of 30.0 with a deltalat of 0.003 is stored as 29.997.
				GPSData aLocationData=GPSCorrect.getGPSData(this, location.getLatitude(),location.getLongitude());
				  my_latitude = location.getLatitude() - aLocationData.getDeltalat();
				  my_longitude = location.getLongitude() - aLocationData.getDeltalong();
			} else {
				// A null location leaves the previous coordinates unchanged and only shows a toast
				// asking the user to turn on location services.
				Toast.makeText(this, "请在手机'设置'中开启所有定位服务",Toast.LENGTH_LONG).show();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取最近一次已知位置，先取GPS定位，没有时再取网络定位。 <br>
	 * String provider = LocationManager.GPS_PROVIDER;//手机定位 String provider
	 * = LocationManager.NETWORK_PROVIDER;//网络定位
	 * 
	 * @param lm
	 *            位置管理器
	 * @return 最近一次已知位置，没有时为null
	 */
	public Location getLocationPrivider(LocationManager lm) {
		Location retLocation = null;
		try {

			// The GPS fix is used first, and the network provider is asked only when GPS has none.
			// Any exception, such as a SecurityException when location permission is missing, is
			// swallowed and null is returned.
			retLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (retLocation == null) {
                retLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retLocation;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist);
		// initView must run before the next line, because count is null until findViewById assigns
		// it there.
		initGPS();
		initView();
		count.setFocusable(true);
		Timer timer = new Timer();
		// Fires once, 1000 ms later, on the Timer's own thread and toggles the soft keyboard so it
		// shows for the focused username field.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) count
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 1000);
	}
	@Override
	protected void onDestroy() {
		// The null check guards against a manager that was never obtained; removing the updates
		// stops callbacks into a destroyed activity.
		if (mLocationManager01 != null) {
			mLocationManager01.removeUpdates(mLocationListener01);
		}

		super.onDestroy();
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initView() {
		count = (EditText) findViewById(R.id.count);
		password = (EditText) findViewById(R.id.password);
		inviter = (EditText) findViewById(R.id.invite_person);
		regist_aroundme = (Button) findViewById(R.id.regist_aroundme);
		regist_aroundme.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = count.getText().toString().trim();
				// An empty value after trimming shows a dialog with state "-1", so confirming it
				// keeps the screen open.
				if (null==username || "".equals(username)) {
					showDialog("注册提示", "用户名不能为空", "-1");
					return;
				}
				String pword = RegistActivity.this.password.getText().toString().trim();
				if (null==pword || "".equals(pword)) {
					showDialog("注册提示", "密码不能为空", "-1");
					return;
				}
				String invite = inviter.getText().toString().trim();
				String sll = null;
				// If either coordinate is exactly 0 the configured default is used; otherwise a
				// fix of 29.997 and 120.5 gives "29.997,120.5,1000".
				if (0.0!=my_latitude && 0.0!=my_longitude) {
					sll = my_latitude + "," + my_longitude + ",1000";
				} else {
					sll = Configuration.DEFAULT_LAT+","+Configuration.DEFAULT_LON+",1000";
				}
				// Username, password and invite are URL-encoded, while sll and the phone number
				// are appended as they are.
				work(Configuration.GET_REGIST_URL+"&username="+URLEncoder.encode(username)
						+"&password="+URLEncoder.encode(pword)+"&sll="+sll+"&invite_person="+URLEncoder.encode(invite)
						+"&phone="+LanmebexUtil.getPhoneNumber(RegistActivity.this));
			}
		});
		
		Button back = (Button)findViewById(R.id.notregist_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A synthesized back-key down and up pair is delivered to this activity before
				// finish() is called.
				RegistActivity.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			    RegistActivity.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				finish();
			}
		});
		
	}
	
	/**
	 * 初始化GPS，获取定位信息
	 */
	private void initGPS() {
		mLocationManager01 = (LocationManager) getSystemService(LOCATION_SERVICE);
		mLocation01 = getLocationPrivider(mLocationManager01);
		getLocation(mLocation01);

		// 接收位置信息的更新。
		mLocationManager01.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 2000, 10,
				mLocationListener01);
		mLocationManager01.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 2000, 10,
				mLocationListener01);
	}

	private void work(String path) {

		// The progress dialog is indeterminate and not cancelable, so it stays up until
		// messageListener dismisses it.
		pDialog = ProgressDialog.show(RegistActivity.this,
				getString(R.string.progress_dialog_title), "注册中...", true, false);
		Thread thread = new Thread(new TaskWork(path));
		thread.start();
	}
	
	/**********************************解析****************************************/
	private Regist regist = new Regist();
	private StateBean stateBean = new StateBean();
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there. It
	 * reads regist and stateBean, which the worker assigns before posting the message.
	 */
	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case TASK_UNCOMPLETE:
				showDialog("错误消息", getString(R.string.err_load_data),regist.getStatus());
				break;
			case TASK_COMPLETE:
				// Status "0" means success: the permission is copied into the static
				// PermissionUtil.USER_PERMISSION and the server's display text is shown. Any other
				// status shows stateBean's description instead.
				if ("0".equals(regist.getStatus())) {
					PermissionUtil.USER_PERMISSION = regist.getPermission();
					showDialog("注册消息", regist.getDisplay(),regist.getStatus());
				}else{
					showDialog("注册消息", stateBean.getDesc(),regist.getStatus());
				}
				break;

			}
			// The progress dialog is dismissed after either message code.
			pDialog.dismiss();
		}
	};

	/**
	 * Runs off the UI thread, so its only way to report back to the UI is through messageListener.
	 */
	public class TaskWork implements Runnable {

		private String path;

		public TaskWork(String path) {
			this.path = path;
		}

		public void run() {

			try {

				URL url = new URL(path);

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				RegistHandler myExampleHandler = new RegistHandler();
				xr.setContentHandler(myExampleHandler);
				InputStream is = url.openStream();
				try {
					xr.parse(new InputSource(is));
				} finally {
					// The stream is closed in finally, so it is released even when parsing throws.
					is.close();
				}
				// regist and stateBean are replaced only after a successful parse; any exception
				// leaves them unchanged and posts TASK_UNCOMPLETE.
				regist = myExampleHandler.getParsedData();
				stateBean = myExampleHandler.getStateBean();
				messageListener.sendEmptyMessage(TASK_COMPLETE);
			} catch (Exception e) {
				messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
		}
	}
	
	/**
	 * The state argument decides what confirming does: only "0" saves the user and closes the
	 * activity, and any other value just dismisses the dialog.
	 */
	private void showDialog(String title, String message,final String state) {
		new AlertDialog.Builder(RegistActivity.this).setTitle(title).setMessage(message)
				.setNegativeButton("确 定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ("0".equals(state)) {
							String userid = regist.getUser_id();
							String username = regist.getUser_name();
							String userGender = regist.getGender();
							// A null or blank gender from the reply falls back to the gender
							// field.
							userGender = null==userGender || "".equals(userGender.trim()) ? gender : userGender;
							// Preferences are written only when the id and name are non-empty and
							// the status is "0". Even without that write, a state of "0" still
							// sets result 101 and finishes.
							if (null!=userid && !"".equals(userid) 
									&& null!=username && !"".equals(username) && "0".equals(regist.getStatus())) {
								SharedPreferences settings = getSharedPreferences(REGIST_SETTING,
										Context.MODE_PRIVATE);
								settings.edit().putString(USER_ID, userid).putString(USER_Name, username).putString(GENDER, userGender)
										.commit();
							}
							setResult(101);
							finish();
						}
					}
				}).show();
	}
	
	/**********************************结束解析*************************************/
	private ProgressDialog pDialog;
	private EditText count;

	private EditText password;
	private EditText inviter;

	private String gender = FEMALE;
	
	/**
	 * These are the message codes the worker posts to messageListener.
	 */
	public static final int TASK_COMPLETE = 20100611;
	public static final int TASK_UNCOMPLETE = -1;
	/**
	 * REGIST_SETTING names the private preferences file, and USER_ID, USER_Name and GENDER are the
	 * keys written to it.
	 */
	public static final String REGIST_SETTING = "Regist_Setting";
	public static final String USER_ID = "User_Id";
	public static final String USER_Name = "User_Name";
}
