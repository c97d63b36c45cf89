/*
 * Sends a club comment or check-in. The starting intent supplies cfgi, reply_type and optional tip
 * and button texts, and a button tap posts these with the user id and the typed text. TaskWork
 * runs the POST and the XML parse on a worker thread, leaves the reply in stateBean and signals
 * messageListener. messageListener then dismisses the progress dialog and reports the result
 * through showDialog.
 */
package com.lanmebex.pingan.telecom.carclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.comment.bean.CommentHandler;
import com.lanmebex.pingan.telecom.bean.StateBean;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 车友会点评（reply_type "0"）或签到（reply_type "1"）：内容发给服务器，成功后返回 RESULT_OK
 */
public class ClubCommentActivity extends Activity {

	/**
	 * These are the codes sent to messageListener. Only TASK_UNCOMPLETE is checked, so any other
	 * code means the reply was parsed.
	 */
	public static final int TASK_COMPLETE = 20101025, TASK_UNCOMPLETE = -1;

	private EditText content;
	private ProgressDialog pDialog;
	private StateBean stateBean = new StateBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carclub_comment);

		final Intent intent = getIntent();
		// 点评时没有提示和按钮文字，用布局里的
		if (intent.getStringExtra("comment_tip") != null) {
			((TextView) findViewById(R.id.comment_tip)).setText(intent
					.getStringExtra("comment_tip"));
		}
		content = (EditText) findViewById(R.id.content_comment);
		Button commentBtn = (Button) findViewById(R.id.button_comment);
		// The button keeps its layout text unless the caller passes button_text.
		if (intent.getStringExtra("button_text") != null) {
			commentBtn.setText(intent.getStringExtra("button_text"));
		}
		commentBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is trimmed before the check, so input of only spaces counts as empty
				// and shows the prompt without sending anything.
				String md = content.getText().toString().trim();
				if ("".equals(md)) {
					showDialog(getString(R.string.comment_edit_tip), false);
					return;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// cfgi and reply_type are copied unchanged from the starting intent, and md
				// carries the trimmed text.
				params.add(new BasicNameValuePair("cfgi", intent.getStringExtra("cfgi")));
				params.add(new BasicNameValuePair("reply_type", intent
						.getStringExtra("reply_type")));
				params.add(new BasicNameValuePair("userid", LanmebexUtil
						.getUserID(ClubCommentActivity.this)));
				params.add(new BasicNameValuePair("md", md));
				// The dialog is not cancelable, so the screen stays blocked until messageListener
				// dismisses it on either outcome. This also stops a second tap from sending twice.
				pDialog = ProgressDialog.show(ClubCommentActivity.this,
						getString(R.string.progress_dialog_title),
						getString(R.string.progress_dialog_message), true, false);
				new Thread(new TaskWork(params)).start();
			}
		});
	}

	/**
	 * Each instance makes one POST. It reports back only by replacing stateBean and then sending a
	 * code, so the handler reads the state of this reply.
	 */
	public class TaskWork implements Runnable {

		private List<NameValuePair> params;

		public TaskWork(List<NameValuePair> params) {
			this.params = params;
		}

		public void run() {
			try {
				HttpPost httpRequest = new HttpPost(Configuration.SEND_CARCLUB_COMMENT);
				// UTF-8 is named because the one-argument UrlEncodedFormEntity uses ISO-8859-1,
				// which cannot encode Chinese text in md.
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xr = sp.getXMLReader();
				CommentHandler handler = new CommentHandler();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(httpResponse.getEntity().getContent()));
				stateBean = handler.getStateBean();
				messageListener.sendEmptyMessage(TASK_COMPLETE);
			} catch (Exception e) {
				messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
		}
	}

	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			// A failed request shows the load error and stays open. When s equals "0", d is shown
			// and OK finishes the screen; any other s shows d and keeps the text for another try.
			// The literal comes first in equals, so a null s counts as failure.
			if (msg.what == TASK_UNCOMPLETE) {
				showDialog(getString(R.string.err_load_data), false);
			} else if ("0".equals(stateBean.getS())) {
				// 成功：车友会页的点评页签据此重新加载
				setResult(RESULT_OK, new Intent());
				showDialog(stateBean.getD(), true);
			} else {
				showDialog(stateBean.getD(), false);
			}
		}
	};

	/**
	 * Shows a one-button alert; close decides whether tapping the button also finishes the
	 * activity.
	 */
	private void showDialog(String message, final boolean close) {
		new AlertDialog.Builder(this).setTitle("提示消息").setMessage(message)
				.setNegativeButton("确 定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (close) {
							finish();
						}
					}
				}).show();
	}

}
