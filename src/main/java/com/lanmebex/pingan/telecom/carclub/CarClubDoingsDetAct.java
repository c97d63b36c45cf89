/*
 * Shows one club activity. A worker thread parses the XML reply for the cfgai extra with
 * CarClubDetHandler, keeps the first activity in doings and posts a result code to
 * messageListener. On the main thread, messageListener hides the progress bar and either fills the
 * views or shows the load error.
 */
package com.lanmebex.pingan.telecom.carclub;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.telecom.bean.CarClubDoings;
import com.lanmebex.pingan.telecom.carclub.parser.CarClubDetHandler;
import com.lanmebex.util.Configuration;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 车友会活动详情：按活动ID（cfgai）从服务器取一条活动
 */
public class CarClubDoingsDetAct extends Activity {

	/**
	 * These are the result codes the worker posts. The handler tests only for TASK_UNCOMPLETE, so
	 * any other code is treated as success.
	 */
	public static final int TASK_COMPLETE = 20101026, TASK_UNCOMPLETE = -1;

	private TextView title;
	private TextView desc;
	private ProgressBar progressBar;
	private CarClubDoings doings = new CarClubDoings();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carclub_doings_detail);

		title = (TextView) findViewById(R.id.title);
		desc = (TextView) findViewById(R.id.desc);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Configuration URLs already end in a query, so the id is joined with "&". For example,
		// cfgai 12 gives .../carclub_doings?client=android&cfgai=12.
		final String path = Configuration.GET_CARCLUB_DOINGS_URL + "&cfgai="
				+ getIntent().getStringExtra("cfgai");
		new Thread(new Runnable() {
			public void run() {
				try {
					SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
					XMLReader xr = sp.getXMLReader();
					CarClubDetHandler handler = new CarClubDetHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new URL(path).openStream()));
					// Only the first doings element is shown. A reply with none makes get(0)
					// throw, and the catch reports that as TASK_UNCOMPLETE, the same as a network
					// or parse error.
					doings = handler.getCarClubDoingsList().get(0);
					messageListener.sendEmptyMessage(TASK_COMPLETE);
				} catch (Exception e) {
					messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
				}
			}
		}).start();
	}

	/**
	 * It is created on the main thread together with the activity, so handleMessage runs there and
	 * may change the views.
	 */
	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			if (msg.what == TASK_UNCOMPLETE) {
				desc.setText(getString(R.string.err_load_data));
				return;
			}
			// A missing or empty name leaves the title text from the layout in place.
			if (!TextUtils.isEmpty(doings.getName())) {
				title.setText(doings.getName());
			}
			desc.setText(doings.getDesc());
		}
	};

}
