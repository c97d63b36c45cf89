/*
 * Lists the shops that belong to the user in "User_Id". A worker thread parses the URL with
 * PropertyHandler and calls returnBitMap for each non-empty bmg path. It then swaps in the list
 * and messages messageListener. On the UI thread, messageListener shows an empty or error row, or
 * a BaseAdapter of shop names and images. Tapping a row starts LanmebexBusinessActivity by class
 * name, with that shop's bi under "bid".
 */
package com.lanmebex.pingan.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.business.bean.Shop;
import com.lanmebex.pingan.friend.bean.PropertyHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.UserConst;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 地盘：用户拥有的商家，点一行打开那个商家
 */
public class PropertyActivity extends Activity {

	/**
	 * Success message code, kept apart from the -1 failure code.
	 */
	private static final int OK = 20100602;
	/**
	 * Starts empty and non-null, so messageListener and the click listener can read it before
	 * loading ends.
	 */
	private List<Shop> list = new ArrayList<Shop>();
	private ListView listView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_property);
		listView = (ListView) findViewById(R.id.list);
		progressBar = (ProgressBar) findViewById(R.id.proProgressBar);
		// The user id is appended as it stands from the "User_Id" extra; a missing extra gives the
		// text "null".
		final String path = Configuration.GET_USER_PROPERTY_URL + "&userid=" + getIntent().getStringExtra("User_Id");
		new Thread(new Runnable() {
			public void run() {
				try {
					SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
					XMLReader xr = sp.getXMLReader();
					PropertyHandler handler = new PropertyHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new URL(path).openStream()));
					// 先把图片取到缓存里
					for (Shop p : handler.getList()) {
						// Each returned bitmap is thrown away. Shops with an empty or null bmg are
						// skipped, matching the test in getView.
						if (!TextUtils.isEmpty(p.getBmg())) {
							UserConst.returnBitMap(Configuration.ruby_domain + p.getBmg(), UserConst.SMALL_SIZE);
						}
					}
					// The list is swapped in only after the parse and the image loop, so if either
					// throws, the field keeps its empty list.
					list = handler.getList();
					messageListener.sendEmptyMessage(OK);
				} catch (Exception e) {
					messageListener.sendEmptyMessage(-1);
				}
			}
		}).start();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The target activity is named by strings, not a class reference, and any failure
				// to start it is caught and ignored.
				try {
					Intent intent = new Intent();
					intent.setClassName("com.lanmebex.pingan", "com.lanmebex.pingan.business.LanmebexBusinessActivity");
					// The position indexes list, because the adapter's getCount is list.size().
					intent.putExtra("bid", list.get(position).getBi());
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			// A successful load with no shops shows load_data_empty, and a failed load shows
			// err_load_data.
			if (msg.what != OK || list.size() == 0) {
				listView.setAdapter(new EmptyAdapter(PropertyActivity.this,
						getString(msg.what == OK ? R.string.load_data_empty : R.string.err_load_data)));
				return;
			}
			listView.setAdapter(new BaseAdapter() {
				public int getCount() {
					return list.size();
				}

				public Object getItem(int position) {
					return position;
				}

				public long getItemId(int position) {
					return position;
				}

				// Inflated only when no view is given to reuse. The name and image are set on
				// every call.
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = LayoutInflater.from(PropertyActivity.this).inflate(R.layout.property_list, null);
					}
					Shop p = list.get(position);
					((TextView) convertView.findViewById(R.id.propertyName)).setText(p.getBn());
					Bitmap bitmap = TextUtils.isEmpty(p.getBmg()) ? null
							: UserConst.returnBitMap(Configuration.ruby_domain + p.getBmg(), UserConst.SMALL_SIZE);
					ImageView image = (ImageView) convertView.findViewById(R.id.propertyImage);
					if (bitmap != null) {
						image.setImageBitmap(bitmap);
					} else {
						// A missing bitmap resets a recycled row to noimage, so it never shows
						// another shop's picture.
						image.setImageResource(R.drawable.noimage);
					}
					return convertView;
				}
			});
		}
	};

}
