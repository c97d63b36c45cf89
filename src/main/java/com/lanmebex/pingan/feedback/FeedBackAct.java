/*
 * Feedback screen. A tap checks that the text is not empty, shows a progress dialog and starts a
 * Task thread that sends the text in the URL query. Task parses the state element of the reply
 * into a new StateBean and stores it in stateBean before messaging myHandler on the UI thread.
 * myHandler closes the dialog and shows the d text or an error, and closes the screen after the
 * dialog if s was "0".
 */
package com.lanmebex.pingan.feedback;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanmebex.pingan.R;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.util.StateBean;

import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用户反馈：把意见发给服务器，显示服务器的回复
 */
public class FeedBackAct extends Activity {

	private EditText suggest;
	private ProgressDialog pDialog;
	/**
	 * Starts as a non-null bean so myHandler can always read it; Task replaces it only after a
	 * complete parse.
	 */
	private StateBean stateBean = new StateBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);

		suggest = (EditText) findViewById(R.id.suggest_detail);
		Button ok = (Button) findViewById(R.id.okBtn);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = suggest.getText().toString().trim();
				if ("".equals(text)) {
					Toast.makeText(FeedBackAct.this, "请输入您的意见或建议",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Not cancelable, so the user can't leave the dialog until myHandler dismisses it.
				pDialog = ProgressDialog.show(FeedBackAct.this,
						getString(R.string.progress_dialog_title), "正在提交...",
						true, false);
				// The user id and the encoded text are appended to the configured feedback URL,
				// whose own query already has at least one parameter.
				new Task(Configuration.FEED_BACK_URL + "&userid="
						+ LanmebexUtil.getUserID(FeedBackAct.this)
						+ "&content=" + URLEncoder.encode(text)).start();
			}
		});

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 后台提交
	private class Task extends Thread {
		/**
		 * Full request URL; the reply must be XML with a state element.
		 */
		private String path;

		public Task(String path) {
			this.path = path;
		}

		public void run() {
			try {
				// A fresh bean for each run, so a parse that fails partway never leaves
				// half-filled values in stateBean.
				final StateBean state = new StateBean();
				XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				xr.setContentHandler(new DefaultHandler() {
					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes atts) {
						// Only state elements are read; other elements in the reply are ignored.
						if ("state".equals(localName)) {
							state.setS(atts.getValue("s"));
							state.setD(atts.getValue("d"));
						}
					}
				});
				xr.parse(new InputSource(new URL(path).openStream()));
				// Assigned before the message is sent, so myHandler reads this run's result.
				stateBean = state;
				myHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				// Any failure, such as a bad URL, a network error or malformed XML, ends up as
				// message -1.
				myHandler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Created on the UI thread, so its dialog work runs there. Message 0 means a parse finished
	 * and -1 means failure.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			// && stops at msg.what, so on failure stateBean is not consulted. For example, a reply
			// with s="1" still shows its d text, but sent is false and the screen stays open.
			final boolean sent = msg.what == 0 && "0".equals(stateBean.getS());
			new AlertDialog.Builder(FeedBackAct.this).setTitle("用户反馈")
					.setMessage(msg.what == -1 ? getString(R.string.err_load_data) : stateBean.getD())
					.setNegativeButton("确 定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 提交成功后关闭
							if (sent) {
								finish();
							}
						}
					}).show();
		}
	};

}
