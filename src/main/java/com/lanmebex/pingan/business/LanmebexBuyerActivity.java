/*
 * Screen for buying a shop. onCreate fills the shop and current-owner views from Intent extras,
 * and the buy button shows a modal progress dialog and starts TaskWork on a new thread. TaskWork
 * posts bid and the user id, parses the reply with ShopHandler into stateBean and master, then
 * signals messageListener. The handler dismisses the dialog and shows the reply text. On success,
 * OK sends the new owner back as the activity result and finishes; the other button just finishes.
 */
package com.lanmebex.pingan.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.business.bean.Master;
import com.lanmebex.pingan.business.bean.ShopHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.util.StateBean;
import com.lanmebex.util.UserConst;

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
 * 买地：显示商家和现在的地主，买下后把新地主（user_id、user_name、user_icon）返回商家页
 */
public class LanmebexBuyerActivity extends Activity {

	/**
	 * Codes sent from the worker to messageListener. Only TASK_UNCOMPLETE is tested, so any other
	 * what value counts as a completed request.
	 */
	public static final int TASK_COMPLETE = 20100612, TASK_UNCOMPLETE = -1;

	private String bid = "";
	private ProgressDialog pDialog;
	/**
	 * stateBean and master start empty and are replaced by the parsed reply before TASK_COMPLETE
	 * is sent, so the main-thread handler always reads finished objects.
	 */
	private StateBean stateBean = new StateBean();
	private Master master = new Master();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_buyer);

		Intent intent = getIntent();
		bid = intent.getStringExtra("bid");
		setImage((ImageView) findViewById(R.id.business_image),
				intent.getStringExtra("business_icon"), UserConst.MIDDLE_SIZE);
		((TextView) findViewById(R.id.business_name)).setText(intent
				.getStringExtra("business_name"));
		((TextView) findViewById(R.id.business_address_string)).setText(intent
				.getStringExtra("business_addr"));
		((TextView) findViewById(R.id.business_telephone_string)).setText(intent
				.getStringExtra("business_tele"));
		setImage((ImageView) findViewById(R.id.userImage),
				intent.getStringExtra("master_icon"), UserConst.SMALL_SIZE);
		((TextView) findViewById(R.id.userName)).setText(intent
				.getStringExtra("master_name"));
		((TextView) findViewById(R.id.userMessage)).setText(intent
				.getStringExtra("master_message"));

		Button buyShop = (Button) findViewById(R.id.buyShop);
		buyShop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pDialog = ProgressDialog.show(LanmebexBuyerActivity.this,
						getString(R.string.progress_dialog_title),
						getString(R.string.progress_dialog_message), true, false);
				// The request runs off the main thread. The dialog is indeterminate and not
				// cancelable (true, false), so it stays up until messageListener dismisses it.
				new Thread(new TaskWork()).start();
			}
		});
		Button notBuyShop = (Button) findViewById(R.id.notBuyShop);
		notBuyShop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setImage(ImageView view, String url, String size) {
		// A null url skips the lookup, and a null bitmap leaves the layout's default image in
		// place.
		Bitmap bm = url == null ? null : UserConst.returnBitMap(url, size);
		if (bm != null) {
			view.setImageBitmap(bm);
		}
	}

	/**
	 * 买地的答复：&lt;state s d/&gt;，成功时 &lt;master/&gt; 为新地主
	 */
	public class TaskWork implements Runnable {

		public void run() {
			try {
				// Posts bid and the current user id, form-encoded as UTF-8. The reply body is
				// streamed straight into the SAX parser.
				HttpPost httpRequest = new HttpPost(Configuration.BUY_BIZ);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("bid", bid));
				params.add(new BasicNameValuePair("userid", LanmebexUtil
						.getUserID(LanmebexBuyerActivity.this)));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ShopHandler handler = new ShopHandler();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(httpResponse.getEntity().getContent()));
				// Both values are copied out before the message is sent, so handleMessage never
				// sees a half-filled reply.
				stateBean = handler.getStateBean();
				master = handler.getMaster();
				messageListener.sendEmptyMessage(TASK_COMPLETE);
			} catch (Exception e) {
				messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
		}
	}

	/**
	 * Created on the activity's thread, so handleMessage runs there and may touch dialogs. pDialog
	 * is always set before the worker starts.
	 */
	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == TASK_UNCOMPLETE) {
				showDialog(getString(R.string.err_load_data), false);
			} else {
				// A status s of "0" means bought. "0".equals also treats a null s as not bought.
				// The dialog text is d exactly as sent.
				showDialog(stateBean.getD(), "0".equals(stateBean.getS()));
			}
		}
	};

	private void showDialog(String message, final boolean bought) {
		new AlertDialog.Builder(this).setTitle("提示消息").setMessage(message)
				.setNegativeButton("确 定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only on success does OK return the new owner's ui, un and umg as
						// user_id, user_name and user_icon, then close. Otherwise the button only
						// dismisses the dialog and the user stays on this screen.
						if (bought) {
							Intent data = new Intent();
							data.putExtra("user_id", master.getUi());
							data.putExtra("user_name", master.getUn());
							data.putExtra("user_icon", master.getUmg());
							setResult(RESULT_OK, data);
							finish();
						}
					}
				}).show();
	}

}
