/*
 * Searches for shops near a given position, either by keyword or by a category loaded from the
 * server. onCreate reads latitude, longitude, keyword, PARENT_ID and UID from the intent as
 * strings and starts TaskWork to fetch the categories. messageListener, on the main thread, then
 * fills the list or shows an empty or error row. Both search paths go through search, which builds
 * a SEARCH_AROUND address from the position and one condition and opens LanmebexAroundMe with it
 * in the "URL" extra.
 */
package com.lanmebex.pingan.around;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.around.bean.Category;
import com.lanmebex.pingan.around.bean.CategoryHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 周边检索：在给定位置（首页传 double，商家页传 String）周边按关键词或分类找商家，
 * 结果由 LanmebexAroundMe 按 "URL" 列出
 */
public class wbjx extends Activity {

	/**
	 * Message codes sent by TaskWork; only TASK_COMPLETE is tested, and any other code counts as
	 * failure.
	 */
	public static final int TASK_COMPLETE = 20100608, TASK_UNCOMPLETE = -1;

	private EditText keywordEdt;
	private ListView list;
	private ProgressBar wbjxProgressBar;

	private String latitude = "";
	private String longitude = "";
	private List<Category> cateList = new ArrayList<Category>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.around);

		// getExtra turns either a double or a String extra into text, so both callers produce the
		// same query form.
		latitude = getExtra("LATITUDE");
		longitude = getExtra("LONGITUDE");

		keywordEdt = (EditText) findViewById(R.id.keywordEdt);
		keywordEdt.setText(getExtra("KEYWORD"));

		Button searchBtn = (Button) findViewById(R.id.searchImgBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The trimmed keyword is URL-encoded with the one-argument URLEncoder.encode,
				// which uses the platform default charset.
				search("&keyword="
						+ URLEncoder.encode(keywordEdt.getText().toString().trim()));
			}
		});

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index cateList because the adapter lists its names in the same order.
				search("&cid=" + cateList.get(position).getId());
			}
		});

		wbjxProgressBar = (ProgressBar) findViewById(R.id.wbjxProgressBar);
		wbjxProgressBar.setVisibility(View.VISIBLE);
		// 分类从服务器取
		new Thread(new TaskWork(Configuration.GET_SEARCH_CATEGORY + "&parent_id="
				+ getExtra("PARENT_ID") + "&uid=" + getExtra("UID"))).start();
	}

	// 没有的参数为 ""
	private String getExtra(String name) {
		Object value = getIntent().getExtras() == null ? null : getIntent()
				.getExtras().get(name);
		// String.valueOf turns a double 22.54 into "22.54"; a missing extra or a missing bundle
		// gives "".
		return value == null ? "" : String.valueOf(value);
	}

	private void search(String condition) {
		Intent intent = new Intent();
		intent.setClass(wbjx.this, LanmebexAroundMe.class);
		intent.putExtra("URL", Configuration.SEARCH_AROUND + "&lat=" + latitude
				+ "&lng=" + longitude + condition);
		startActivity(intent);
	}

	public class TaskWork implements Runnable {

		private String path;

		public TaskWork(String path) {
			this.path = path;
		}

		public void run() {
			try {
				SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xr = sp.getXMLReader();
				CategoryHandler handler = new CategoryHandler();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(new URL(path).openStream()));
				// cateList is replaced on this worker thread, and messageListener reads it only
				// after the message arrives.
				cateList = handler.getParsedData();
				messageListener.sendEmptyMessage(TASK_COMPLETE);
			} catch (Exception e) {
				messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
		}
	}

	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			// There are three outcomes: categories loaded and non-empty, loaded but empty, or
			// failed. Each sets an adapter, and the progress bar is then hidden.
			if (msg.what == TASK_COMPLETE && cateList.size() > 0) {
				List<String> names = new ArrayList<String>();
				for (Category c : cateList) {
					names.add(c.getName());
				}
				list.setAdapter(new ArrayAdapter<String>(wbjx.this,
						R.layout.search_cate_list, R.id.catename, names));
			} else if (msg.what == TASK_COMPLETE) {
				list.setAdapter(new EmptyAdapter(wbjx.this,
						getString(R.string.load_data_empty)));
			} else {
				list.setAdapter(new EmptyAdapter(wbjx.this,
						getString(R.string.err_load_data)));
			}
			wbjxProgressBar.setVisibility(View.GONE);
		}
	};

}
