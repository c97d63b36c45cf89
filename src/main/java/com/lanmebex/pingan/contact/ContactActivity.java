/*
 * Screen that sends a private letter to the user whose id arrives in the "to" extra. A tap checks
 * that the text is not empty and that the user is registered, then shows a progress dialog. A
 * worker thread then requests the send URL and parses the reply with ContactHandler. The parsed
 * BaoDao is stored in the contact field before a message is posted to messageListener, which runs
 * on the UI thread, closes the dialog and shows the server's display text or an error.
 */
package com.lanmebex.pingan.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.business.bean.BaoDao;
import com.lanmebex.pingan.contact.bean.ContactHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 发私信：给 to 所指的用户
 */
public class ContactActivity extends Activity {

	/**
	 * Read on every tap, and cleared by messageListener only after a successful send.
	 */
	private EditText content;
	/**
	 * Created in the click handler and dismissed in messageListener, so each posted message
	 * assumes a dialog is showing.
	 */
	private ProgressDialog pDialog;
	/**
	 * Written by the worker thread and read by messageListener; it is set before the message is
	 * sent, so the handler sees the value for this request.
	 */
	private BaoDao contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_contact);
		// Captured once and used in every send URL; it is appended to the query as it stands.
		final String to = getIntent().getStringExtra("to");
		content = (EditText) findViewById(R.id.content_contact);
		Button send = (Button) findViewById(R.id.button_contact);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = content.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty and no
				// request is made.
				if ("".equals(text)) {
					showDialog(getString(R.string.contact_tip));
					return;
				}
				// When isRegist returns false the tap just returns here, with no progress dialog
				// and no request.
				if (!LanmebexUtil.isRegist(ContactActivity.this)) {
					return;
				}
				pDialog = ProgressDialog.show(ContactActivity.this,
						getString(R.string.progress_dialog_title), "发送中...", true, false);
				// Only the content is passed through Uri.encode. For example, the text "hi there"
				// is sent as "hi%20there".
				final String url = Configuration.SEND_LETTER_URL + "&userid="
						+ LanmebexUtil.getUserID(ContactActivity.this) + "&to=" + to + "&content=" + Uri.encode(text);
				// Network and parsing run off the UI thread, and the result goes back only through
				// messageListener.
				new Thread(new Runnable() {
					public void run() {
						try {
							SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
							XMLReader xr = sp.getXMLReader();
							ContactHandler handler = new ContactHandler();
							xr.setContentHandler(handler);
							xr.parse(new InputSource(new URL(url).openStream()));
							// ContactHandler returns null when the reply has no contact element,
							// and that case is reported as -1, the same as an exception.
							contact = handler.getParsedData();
							messageListener.sendEmptyMessage(contact == null ? -1 : 0);
						} catch (Exception e) {
							messageListener.sendEmptyMessage(-1);
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Built when the activity is created on the UI thread, so it runs handleMessage there and may
	 * touch views. -1 means failure and 0 means a BaoDao was parsed.
	 */
	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			// On failure the typed text is kept, so the user can try again.
			if (msg.what == -1) {
				showDialog(getString(R.string.err_load_data));
				return;
			}
			// 发送成功清空内容
			if ("0".equals(contact.getStatus())) {
				content.setText("");
			}
			// The server's display text is shown whatever the status, so a refused send still
			// shows its reason.
			showDialog(contact.getDisplay());
		}
	};

	/**
	 * Shared dialog for the empty-text tip, errors and server replies; its only button just closes
	 * it.
	 */
	private void showDialog(String message) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.contact_title)).setMessage(message)
				.setNegativeButton("确 定", null).show();
	}

}
