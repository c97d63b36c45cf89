/*
 * Asks the server to activate the current user's account. Clicking OK shows a non-cancelable
 * progress dialog and starts a thread. The thread requests GET_ACT_ACCOUNT_URL with the user id,
 * parses the reply with RegistHandler into regist and stateBean, and signals messageListener with
 * 0 or -1. The handler, on the main thread, dismisses the dialog and shows an alert whose text
 * depends on the outcome. Status "0" also updates the global permission and lets the alert close
 * the activity.
 */
package com.lanmebex.pingan.actaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.regist.bean.Regist;
import com.lanmebex.pingan.regist.bean.RegistHandler;
import com.lanmebex.pingan.telecom.bean.StateBean;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.util.PermissionUtil;

import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 激活帐户：请服务器激活当前用户，显示回复并更新权限
 */
public class ActAccountAct extends Activity {

	private ProgressDialog pDialog;
	/**
	 * Both start as empty objects rather than null; the worker thread replaces them with the
	 * parsed ones before it sends 0.
	 */
	private Regist regist = new Regist();
	private StateBean stateBean = new StateBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_account);
		Button ok = (Button) findViewById(R.id.okBtn);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// pDialog is assigned here, before the thread starts, so it is set by the time
				// messageListener dismisses it.
				pDialog = ProgressDialog.show(ActAccountAct.this,
						getString(R.string.progress_dialog_title),
						getString(R.string.progress_dialog_message), true, false);
				new Thread(new Runnable() {
					public void run() {
						try {
							XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
							RegistHandler handler = new RegistHandler();
							xr.setContentHandler(handler);
							xr.parse(new InputSource(new URL(Configuration.GET_ACT_ACCOUNT_URL
									+ "&userid=" + LanmebexUtil.getUserID(ActAccountAct.this)).openStream()));
							regist = handler.getParsedData();
							stateBean = handler.getStateBean();
							messageListener.sendEmptyMessage(0);
						} catch (Exception e) {
							messageListener.sendEmptyMessage(-1);
						}
					}
				}).start();
			}
		});
		Button cancel = (Button) findViewById(R.id.cancelBtn);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			String message;
			// -1 means the request or the parse threw; otherwise status "0" is success, and any
			// other status shows the description from stateBean.
			if (msg.what == -1) {
				message = getString(R.string.err_load_data);
			} else if ("0".equals(regist.getStatus())) {
				PermissionUtil.USER_PERMISSION = regist.getPermission();
				message = regist.getDisplay();
			} else {
				message = stateBean.getDesc();
			}
			new AlertDialog.Builder(ActAccountAct.this).setTitle("激活帐户").setMessage(message)
					.setNegativeButton("确 定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only a successful activation closes the screen; after a failure the
							// user stays here to try again or cancel.
							if ("0".equals(regist.getStatus())) {
								finish();
							}
						}
					}).show();
		}
	};

}
