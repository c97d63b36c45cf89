/*
 * Shows one image whose address arrives in the "URI" intent extra. onCreate starts a worker thread
 * that loads it through UserConst.returnBitMap into the shared bitmap field and then posts a
 * message to handler. handler runs on the main thread, hides the progress bar, and either shows
 * the image or a toast.
 */
package com.lanmebex.pingan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanmebex.util.UserConst;

/**
 * 查看网络图片：显示传入的 URI 所指的图片
 */
public class ViewWebImageActivity extends Activity {

	/**
	 * Message code for a loaded image; any other code, such as -1, shows the error toast instead.
	 */
	private static final int OK = 20100915;
	private ImageView imageView;
	private ProgressBar progressBar;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_web_image);
		imageView = (ImageView) findViewById(R.id.imview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		final String uri = getIntent().getStringExtra("URI");
		new Thread(new Runnable() {
			public void run() {
				try {
					// An exception is swallowed here, so bitmap stays null and the check below
					// reports failure.
					bitmap = UserConst.returnBitMap(uri, UserConst.DEF_SIZE);
				} catch (Exception e) {
				}
				handler.sendEmptyMessage(bitmap == null ? -1 : OK);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			if (msg.what == OK) {
				imageView.setImageBitmap(bitmap);
			} else {
				Toast.makeText(ViewWebImageActivity.this, getString(R.string.err_load_data), Toast.LENGTH_LONG).show();
			}
		}
	};

}
