/*
 * Profile screen for the user named in the extras. It shows the account name and an icon loaded
 * through UserConst. The change-photo button is shown only when the signed-in id matches the
 * page's id. A camera result is put in newImage and sent by upload on a worker thread as a PNG
 * POST. The reply's state element is parsed with CommentHandler into stateBean, and then
 * messageListener updates the view, the dialog and the activity result on the UI thread.
 */
package com.lanmebex.pingan.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.comment.bean.CommentHandler;
import com.lanmebex.pingan.telecom.bean.StateBean;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.util.UserConst;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 个人资料：头像和帐号；本人可拍照换头像，上传成功后以 "data" 返回新头像
 */
public class InformationActivity extends Activity {

	/**
	 * Request code that onActivityResult matches to tell the camera result apart.
	 */
	private static final int TAKE_PHOTO = 1;
	private ImageView image;
	private ProgressBar progressBar;
	/**
	 * Set in onActivityResult, compressed by the upload thread and shown by messageListener. A
	 * second photo taken while an upload runs replaces it.
	 */
	private Bitmap newImage;
	/**
	 * Starts non-null and is replaced by the handler's bean after each parse.
	 */
	private StateBean stateBean = new StateBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_infomation);
		String userId = getIntent().getStringExtra("User_Id");
		String icon = getIntent().getStringExtra("User_Image");
		((TextView) findViewById(R.id.info_account)).setText(getIntent().getStringExtra("User_Account"));
		image = (ImageView) findViewById(R.id.info_image);
		// An empty or missing icon path leaves the layout's default image. A path is prefixed with
		// Configuration.ruby_domain, and a null bitmap is skipped.
		if (!TextUtils.isEmpty(icon)) {
			Bitmap bitmap = UserConst.returnBitMap(Configuration.ruby_domain + icon, UserConst.MIDDLE_SIZE);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}
		progressBar = (ProgressBar) findViewById(R.id.infoProgressBar);
		Button change = (Button) findViewById(R.id.userPhotoBtn);
		// 只有本人能换头像
		change.setVisibility(LanmebexUtil.getUserID(this).equals(userId) ? View.VISIBLE : View.GONE);
		// Launches any camera app with ACTION_IMAGE_CAPTURE. A failure to start one is caught and
		// ignored, so the tap then does nothing.
		change.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures, other request codes and results with no extras are all ignored, so
		// upload runs only with a real bitmap.
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			// The bitmap is read from the result's "data" extra, which a capture intent without an
			// output location fills in.
			newImage = (Bitmap) data.getExtras().get("data");
			if (newImage != null) {
				upload();
			}
		}
	}

	// 上传新头像（PNG）
	private void upload() {
		// The progress bar stays visible until messageListener hides it, on success or failure.
		progressBar.setVisibility(View.VISIBLE);
		final String path = Configuration.UPLOAD_USER_IMAGE_URL + "&userid=" + LanmebexUtil.getUserID(this);
		new Thread(new Runnable() {
			public void run() {
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 does not change the bytes.
					newImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					// setDoOutput and the POST method must be set before getOutputStream. The body
					// is the raw PNG bytes, marked with an image/png content type.
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "image/png");
					OutputStream out = conn.getOutputStream();
					out.write(bytes.toByteArray());
					// The body is closed before getInputStream reads the reply. The reply has to
					// be XML with a state element for CommentHandler to fill stateBean.
					out.close();
					SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
					XMLReader xr = sp.getXMLReader();
					CommentHandler handler = new CommentHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(conn.getInputStream()));
					// Assigned before the message, so messageListener reads this upload's bean.
					stateBean = handler.getStateBean();
					messageListener.sendEmptyMessage(0);
				} catch (Exception e) {
					messageListener.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * Built on the UI thread, so view changes happen there. 0 means the reply was parsed and -1
	 * means an exception.
	 */
	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			// Only a reply whose s equals "0" changes the shown image and sets RESULT_OK with the
			// bitmap under "data". Any other reply leaves the old image and the old result.
			if (msg.what == 0 && "0".equals(stateBean.getS())) {
				image.setImageBitmap(newImage);
				Intent data = new Intent();
				data.putExtra("data", newImage);
				setResult(RESULT_OK, data);
			}
			// A parsed reply of either kind shows the bean's getDesc text, and a failure shows
			// err_load_data.
			String message = msg.what == 0 ? stateBean.getDesc() : getString(R.string.err_load_data);
			new AlertDialog.Builder(InformationActivity.this).setMessage(message)
					.setNegativeButton("确 定", null).show();
		}
	};

}
