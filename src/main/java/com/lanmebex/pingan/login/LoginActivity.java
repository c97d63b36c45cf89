/*
 * Login screen. The login button checks both fields, shows a non-cancelable progress dialog and
 * runs TaskWork on a worker thread, which parses the GET_LOGIN_URL response with RegistHandler
 * into regist and stateBean. On the main thread, messageListener saves the user to REGIST_SETTING
 * preferences and sets the permission when the status is "0"; otherwise it shows an error. The
 * regist button opens RegistActivity for a result, and this screen finishes when result code 101
 * comes back.
 */
package com.lanmebex.pingan.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.regist.RegistActivity;
import com.lanmebex.pingan.regist.bean.Regist;
import com.lanmebex.pingan.regist.bean.RegistHandler;
import com.lanmebex.pingan.telecom.bean.StateBean;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.PermissionUtil;

import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 登录：成功后存下用户信息和权限并关闭；没有帐号时可去注册
 */
public class LoginActivity extends Activity {

	private static final int REQUEST_REGIST = 1;

	private EditText count;
	private EditText password;
	private ProgressDialog pDialog;

	/**
	 * Both are replaced by TaskWork just before it posts TASK_COMPLETE, and messageListener reads
	 * them only after that message.
	 */
	private Regist regist = new Regist();
	private StateBean stateBean = new StateBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		count = (EditText) findViewById(R.id.loginCount);
		password = (EditText) findViewById(R.id.loginPassword);
		Button login = (Button) findViewById(R.id.loginBtn);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both inputs are trimmed: a password made only of spaces counts as empty, and
				// leading or trailing spaces are never sent.
				String username = count.getText().toString().trim();
				if ("".equals(username)) {
					showDialog("登录提示", getString(R.string.login_count_tip));
					return;
				}
				String pword = password.getText().toString().trim();
				if ("".equals(pword)) {
					showDialog("登录提示", "密码不能为空");
					return;
				}
				pDialog = ProgressDialog.show(LoginActivity.this,
						getString(R.string.progress_dialog_title), "登录中...", true, false);
				// Encoding keeps &, = or spaces in the credentials from splitting the query; for
				// example, "a b&c" is sent as "a+b%26c".
				new Thread(new TaskWork(Configuration.GET_LOGIN_URL + "&username="
						+ URLEncoder.encode(username) + "&password=" + URLEncoder.encode(pword))).start();
			}
		});
		Button registBtn = (Button) findViewById(R.id.registBtn);
		registBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegistActivity.class);
				startActivityForResult(intent, REQUEST_REGIST);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功即已登录
		if (requestCode == REQUEST_REGIST && resultCode == 101) {
			finish();
		}
	}

	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so every outcome, including a failed fetch, ends the progress
			// dialog.
			pDialog.dismiss();
			if (msg.what == RegistActivity.TASK_UNCOMPLETE) {
				showDialog("错误消息", getString(R.string.err_load_data));
			} else if ("0".equals(regist.getStatus())) {
				SharedPreferences settings = getSharedPreferences(RegistActivity.REGIST_SETTING,
						Context.MODE_PRIVATE);
				// commit() writes synchronously before finish(), so the next screen to read these
				// keys finds the new user.
				settings.edit().putString(RegistActivity.USER_ID, regist.getUser_id())
						.putString(RegistActivity.USER_Name, regist.getUser_name())
						.putString(RegistActivity.GENDER, regist.getGender()).commit();
				// A static field, so the permission lasts for the process; it is not stored in the
				// preferences written above.
				PermissionUtil.USER_PERMISSION = regist.getPermission();
				finish();
			} else {
				showDialog("登录消息", stateBean.getDesc());
			}
		}
	};

	public class TaskWork implements Runnable {

		private String path;

		public TaskWork(String path) {
			this.path = path;
		}

		public void run() {
			try {
				SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xr = sp.getXMLReader();
				RegistHandler handler = new RegistHandler();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(new URL(path).openStream()));
				regist = handler.getParsedData();
				stateBean = handler.getStateBean();
				messageListener.sendEmptyMessage(RegistActivity.TASK_COMPLETE);
			} catch (Exception e) {
				// On a network or parse failure, regist and stateBean keep their earlier values,
				// and only the what code tells messageListener about the failure.
				messageListener.sendEmptyMessage(RegistActivity.TASK_UNCOMPLETE);
			}
		}
	}

	private void showDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNegativeButton("确 定", null).show();
	}

}
