/*
 * Form for posting a rating and text about a shop. onCreate takes the tip and button text from the
 * Intent. On click, empty text shows a tip; otherwise the form values are packed into params and
 * TaskWork posts them on a new thread behind a modal progress dialog. The reply is parsed with
 * BaoDaoHandler, and messageListener shows its display text. Status "0" closes the screen when OK
 * is pressed.
 */
package com.lanmebex.pingan.comment;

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
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.business.bean.BaoDao;
import com.lanmebex.pingan.business.bean.BaoDaoHandler;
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
 * 给商家点评（reply_type "0"）或签到（reply_type "1"）：评分和内容发给服务器
 */
public class CommentActivity extends Activity {

	/**
	 * Codes sent from the worker to messageListener. Only TASK_UNCOMPLETE is tested.
	 */
	public static final int TASK_COMPLETE = 20100609, TASK_UNCOMPLETE = -1;

	private EditText content;
	private RatingBar ratingBar;
	private ProgressDialog pDialog;
	private BaoDao baoDao = new BaoDao();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_comment);

		// Declared final so the click listener can read type, reply_type and bid when the button
		// is pressed.
		final Intent intent = getIntent();
		((TextView) findViewById(R.id.comment_tip)).setText(intent
				.getStringExtra("comment_tip"));
		ratingBar = (RatingBar) findViewById(R.id.ratingbar2);
		content = (EditText) findViewById(R.id.content_comment);
		Button commentBtn = (Button) findViewById(R.id.button_comment);
		commentBtn.setText(intent.getStringExtra("button_text"));
		commentBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String md = content.getText().toString().trim();
				// Empty or whitespace-only text shows a tip and sends nothing. close is false, so
				// the user stays to type.
				if ("".equals(md)) {
					showDialog(getString(R.string.comment_edit_tip), false);
					return;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// type, reply_type and bid are forwarded exactly as the caller put them in the
				// Intent; nothing here checks them.
				params.add(new BasicNameValuePair("type", intent.getStringExtra("type")));
				params.add(new BasicNameValuePair("reply_type", intent
						.getStringExtra("reply_type")));
				params.add(new BasicNameValuePair("bid", intent.getStringExtra("bid")));
				params.add(new BasicNameValuePair("userid", LanmebexUtil
						.getUserID(CommentActivity.this)));
				// 评分按半星计：4.5 星为 9
				params.add(new BasicNameValuePair("g", String.valueOf((int) (ratingBar
						.getRating() * 2))));
				params.add(new BasicNameValuePair("md", md));
				pDialog = ProgressDialog.show(CommentActivity.this,
						getString(R.string.progress_dialog_title),
						getString(R.string.progress_dialog_message), true, false);
				// Params are built on the main thread, where the views can be read, then handed to
				// the worker.
				new Thread(new TaskWork(params)).start();
			}
		});
	}

	public class TaskWork implements Runnable {

		private List<NameValuePair> params;

		public TaskWork(List<NameValuePair> params) {
			this.params = params;
		}

		public void run() {
			try {
				HttpPost httpRequest = new HttpPost(Configuration.SEND_COMMENT);
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xr = sp.getXMLReader();
				BaoDaoHandler handler = new BaoDaoHandler();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(httpResponse.getEntity().getContent()));
				// baoDao is replaced before the message is sent, so handleMessage reads the parsed
				// reply.
				baoDao = handler.getParsedData();
				messageListener.sendEmptyMessage(TASK_COMPLETE);
			} catch (Exception e) {
				messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there. pDialog is always set before the
	 * worker starts.
	 */
	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == TASK_UNCOMPLETE) {
				showDialog(getString(R.string.err_load_data), false);
			} else {
				// 发表成功后回到商家页，点评页签会重新加载
				showDialog(baoDao.getDisplay(), "0".equals(baoDao.getStatus()));
			}
		}
	};

	private void showDialog(String message, final boolean close) {
		new AlertDialog.Builder(this).setTitle("提示消息").setMessage(message)
				.setNegativeButton("确 定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only a successful post closes the page. Errors and the empty-text tip
						// leave the form filled for another try.
						if (close) {
							finish();
						}
					}
				}).show();
	}

}
