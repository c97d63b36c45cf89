/*
 * Lets the user send a cheer. The button rejects empty trimmed text, shows a blocking progress
 * dialog and fetches SEND_ROAR_URL on a worker thread, parsing the reply with TigerPostHandler.
 * The worker reports only a what code to messageListener. On the main thread, messageListener
 * dismisses the dialog and either returns the text under ROARLIST with RESULT_OK or shows an
 * error. The text and handler fields are shared by the click, the worker and messageListener.
 */
package com.lanmebex.pingan.game.tiger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lanmebex.pingan.R;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 喝彩：输入一句喝彩发到服务器，成功后以 ROARLIST 带回游戏的滚动消息
 */
public class TigerRoarAct extends Activity {

	private EditText roarText;
	private ProgressDialog pDialog;
	private TigerPostHandler handler;
	/**
	 * Holds the trimmed text of the last send; messageListener returns this value rather than
	 * re-reading the edit box.
	 */
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.roar);
		roarText = (EditText) findViewById(R.id.roar_edit_text);
		Button roarButton = (Button) findViewById(R.id.roar_button);
		roarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				text = roarText.getText().toString().trim();
				if ("".equals(text)) {
					showDialog(getString(R.string.tiger_roar_text_null));
					return;
				}
				// The final false makes the dialog non-cancelable, so nothing else can be sent
				// until messageListener dismisses it.
				pDialog = ProgressDialog.show(TigerRoarAct.this,
						getString(R.string.progress_dialog_title), getString(R.string.progress_dialog_message), true, false);
				// Uri.encode escapes the cheer, so spaces, & or Chinese characters can't break the
				// query string.
				final String url = Configuration.SEND_ROAR_URL + "&userid="
						+ LanmebexUtil.getUserID(TigerRoarAct.this) + "&content=" + Uri.encode(text);
				new Thread(new Runnable() {
					public void run() {
						try {
							SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
							XMLReader xr = sp.getXMLReader();
							handler = new TigerPostHandler();
							xr.setContentHandler(handler);
							xr.parse(new InputSource(new URL(url).openStream()));
							// what 0 only means the response parsed; the status inside it still
							// decides success.
							messageListener.sendEmptyMessage(0);
						} catch (Exception e) {
							// Any failure (bad URL, network error or malformed XML) becomes what
							// -1, with no detail kept.
							messageListener.sendEmptyMessage(-1);
						}
					}
				}).start();
			}
		});
	}

	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so every outcome, including errors, ends the progress dialog.
			pDialog.dismiss();
			if (msg.what == -1) {
				showDialog(getString(R.string.err_load_data));
			} else if (TigerLoadNet.state_ok.equals(handler.getStatus())) {
				// 发送成功，喝彩内容带回游戏
				Intent intent = new Intent();
				intent.putExtra("ROARLIST", text);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// The server rejected the cheer, so its desc text is shown and the screen stays
				// open for another try.
				showDialog(handler.getDesc());
			}
		}
	};

	private void showDialog(String message) {
		new AlertDialog.Builder(this).setTitle("提示消息").setMessage(message)
				.setNegativeButton("确定", null).show();
	}

}
