/*
 * Screen where an owner edits a shop's address, phone, description and picture. onCreate fills the
 * fields from Intent extras. The picture button launches an image picker, whose result lands in
 * newImage. The save button builds a URL carrying the trimmed texts and runs TaskWork. TaskWork
 * uploads the picture, if any, as multipart and parses the reply with ShopHandler. messageListener
 * shows the reply text. On success, OK returns the edited values to the caller and finishes.
 */
package com.lanmebex.pingan.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.business.bean.Shop;
import com.lanmebex.pingan.business.bean.ShopHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.util.StateBean;
import com.lanmebex.util.UserConst;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 地主装修自己的地：改地址、电话、介绍和图片，保存后把新的值返回商家页
 */
public class LanmebexDecorationActivity extends Activity {

	/**
	 * Codes sent from the worker to messageListener. Only TASK_UNCOMPLETE is tested.
	 */
	public static final int TASK_COMPLETE = 20100613, TASK_UNCOMPLETE = -1;
	/**
	 * Request code that lets onActivityResult recognise the picker's result.
	 */
	private static final int PICK_IMAGE = 1;

	private String bid = "";
	private ImageView businessImage;
	private EditText decoAddress;
	private EditText decoTelephone;
	private EditText decoDescribe;
	/**
	 * Stays null until a picture is picked. In that case the upload sends no file part and the
	 * result carries no business_image extra.
	 */
	private Bitmap newImage;// 新选的图片
	private ProgressDialog pDialog;
	private StateBean stateBean = new StateBean();
	private Shop shop = new Shop();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_decoration);

		Intent intent = getIntent();
		bid = intent.getStringExtra("bid");
		businessImage = (ImageView) findViewById(R.id.business_image);
		// bimage is appended to Configuration.ruby_domain. If no bitmap comes back, the layout's
		// image is kept.
		Bitmap bm = UserConst.returnBitMap(Configuration.ruby_domain
				+ intent.getStringExtra("bimage"), UserConst.MIDDLE_SIZE);
		if (bm != null) {
			businessImage.setImageBitmap(bm);
		}
		((TextView) findViewById(R.id.business_name)).setText(intent
				.getStringExtra("bname"));
		decoAddress = (EditText) findViewById(R.id.decoAddress);
		decoAddress.setText(intent.getStringExtra("address"));
		decoTelephone = (EditText) findViewById(R.id.decoTelephone);
		decoTelephone.setText(intent.getStringExtra("phone"));
		decoDescribe = (EditText) findViewById(R.id.decoDescribe);
		decoDescribe.setText(intent.getStringExtra("description"));

		Button modifyPic = (Button) findViewById(R.id.modify_pic);
		modifyPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				startActivityForResult(i, PICK_IMAGE);
			}
		});

		Button decoBtn = (Button) findViewById(R.id.decoBtn);
		decoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pDialog = ProgressDialog.show(LanmebexDecorationActivity.this,
						getString(R.string.progress_dialog_title),
						getString(R.string.progress_dialog_message), true, false);
				// The texts travel in the URL query, each trimmed and URL-encoded so that spaces
				// or & in an address cannot split the query. Only the image goes in the request
				// body.
				new Thread(new TaskWork(Configuration.DECORATE_BIZ + "&bid=" + bid
						+ "&userid=" + LanmebexUtil.getUserID(LanmebexDecorationActivity.this)
						+ "&address=" + URLEncoder.encode(text(decoAddress))
						+ "&phone=" + URLEncoder.encode(text(decoTelephone))
						+ "&description=" + URLEncoder.encode(text(decoDescribe))))
						.start();
			}
		});
	}

	/**
	 * Trimmed text, used both for the upload and for the values returned on success, so both see
	 * the same string.
	 */
	private String text(EditText edit) {
		return edit.getText().toString().trim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or another request code is ignored. data is checked because a result
		// can arrive without an Intent.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			try {
				// If opening the stream throws, newImage keeps its earlier value. If decoding
				// returns null, newImage becomes null and the upload sends no file.
				newImage = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(data.getData()));
				businessImage.setImageBitmap(newImage);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 上传：文字在 URL 里，新图片（如有）以 multipart 的 file 上传。答复为 &lt;state s d/&gt;
	 * 和新的 &lt;shop bmg/&gt;
	 */
	public class TaskWork implements Runnable {

		private String path;

		public TaskWork(String path) {
			this.path = path;
		}

		public void run() {
			try {
				// The same boundary must appear in the Content-Type header and, prefixed by two
				// dashes, in every delimiter of the body.
				String boundary = "*****";
				HttpURLConnection con = (HttpURLConnection) new URL(path)
						.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundary);
				DataOutputStream ds = new DataOutputStream(con.getOutputStream());
				// Worked example, bid 42 with a picture: the body is --*****, then a
				// Content-Disposition line naming 42.jpg, a blank line, the JPEG bytes, CRLF, and
				// finally --*****--. Without a picture, only the closing delimiter is sent.
				if (newImage != null) {
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					// Re-encodes the picked bitmap as JPEG at quality 90, whatever format it came
					// from.
					newImage.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
					ds.writeBytes("--" + boundary + "\r\n");
					ds.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
							+ bid + ".jpg\"\r\n\r\n");
					ds.write(jpeg.toByteArray());
					ds.writeBytes("\r\n");
				}
				ds.writeBytes("--" + boundary + "--\r\n");
				ds.flush();
				// Closing the stream ends the request body. getInputStream below then waits for
				// the server's reply.
				ds.close();

				SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ShopHandler handler = new ShopHandler();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(con.getInputStream()));
				stateBean = handler.getStateBean();
				// shop carries the reply's bmg, which showDialog returns as business_icon.
				shop = handler.getShop();
				messageListener.sendEmptyMessage(TASK_COMPLETE);
			} catch (Exception e) {
				messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
		}
	}

	/**
	 * Created on the activity's thread, so dialogs can be shown from handleMessage. A status s of
	 * "0" counts as saved, and a null s counts as not saved.
	 */
	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == TASK_UNCOMPLETE) {
				showDialog(getString(R.string.err_load_data), false);
			} else {
				showDialog(stateBean.getD(), "0".equals(stateBean.getS()));
			}
		}
	};

	private void showDialog(String message, final boolean saved) {
		new AlertDialog.Builder(this).setTitle("提示消息").setMessage(message)
				.setNegativeButton("确 定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only a successful save returns the edited values and closes the screen.
						// Otherwise OK only dismisses the dialog and the edits stay in the form.
						if (saved) {
							Intent data = new Intent();
							data.putExtra("business_address", text(decoAddress));
							data.putExtra("business_telephone", text(decoTelephone));
							data.putExtra("business_describe", text(decoDescribe));
							// 商家页只显示小图
							if (newImage != null) {
								// Bitmap is Parcelable, so it can travel in the result Intent.
								// Scaling to 80×80 keeps that extra small.
								data.putExtra("business_image", Bitmap
										.createScaledBitmap(newImage, 80, 80, true));
							}
							// Sent even when no picture was picked. It is then null if the shop
							// element lacks bmg, or "" if the reply had no shop element.
							data.putExtra("business_icon", shop.getBmg());
							setResult(RESULT_OK, data);
							finish();
						}
					}
				}).show();
	}

}
