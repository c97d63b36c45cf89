/*
 * Friend list for the user in "User_Id", with the latitude and longitude extras added to the
 * request. A worker thread parses the URL with UserHandler and calls returnBitMap for each
 * non-empty icon. It then swaps in the list and messages messageListener. On the UI thread,
 * messageListener shows an empty or error row, or a BaseAdapter over the list. Tapping a row opens
 * FriendActivity with that user's id.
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
import com.lanmebex.pingan.friend.bean.User;
import com.lanmebex.pingan.friend.bean.UserHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.util.UserConst;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 好友：用户的好友列表（带上当前位置），点一行打开那个好友的主页
 */
public class MyFriendActivity extends Activity {

	/**
	 * Success message code, kept apart from the -1 failure code.
	 */
	private static final int OK = 20100603;
	/**
	 * Starts empty and non-null, so messageListener and the click listener can read it before any
	 * load finishes.
	 */
	private List<User> list = new ArrayList<User>();
	private ListView listView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_myfriend);
		listView = (ListView) findViewById(R.id.myFriendList);
		progressBar = (ProgressBar) findViewById(R.id.myFriendListProgressBar);
		// Missing LATITUDE or LONGITUDE extras default to 0. For example, with no extras the query
		// ends "&lat=0.0&lon=0.0".
		final String path = Configuration.GET_MY_FRIEND_URL + "&userid=" + getIntent().getStringExtra("User_Id")
				+ "&lat=" + getIntent().getDoubleExtra("LATITUDE", 0) + "&lon=" + getIntent().getDoubleExtra("LONGITUDE", 0);
		new Thread(new Runnable() {
			public void run() {
				try {
					SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
					XMLReader xr = sp.getXMLReader();
					UserHandler handler = new UserHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new URL(path).openStream()));
					// 先把头像取到缓存里
					for (User u : handler.getList()) {
						// Each returned bitmap is thrown away. Users with an empty or null icon
						// are skipped, matching the test in getView.
						if (!TextUtils.isEmpty(u.getIcon())) {
							UserConst.returnBitMap(Configuration.ruby_domain + u.getIcon(), UserConst.SMALL_SIZE);
						}
					}
					// The list is swapped in only after the parse and the icon loop, so if either
					// throws, the field keeps its empty list.
					list = handler.getList();
					messageListener.sendEmptyMessage(OK);
				} catch (Exception e) {
					messageListener.sendEmptyMessage(-1);
				}
			}
		}).start();
		// Positions line up one-to-one with list, because the adapter's getCount is list.size().
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyFriendActivity.this, FriendActivity.class);
				// The friend's id goes to FriendActivity under the key "userid".
				intent.putExtra("userid", list.get(position).getUser_id());
				startActivity(intent);
			}
		});
	}

	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			// A successful load with no users shows load_data_empty, and a failed load shows
			// err_load_data.
			if (msg.what != OK || list.size() == 0) {
				listView.setAdapter(new EmptyAdapter(MyFriendActivity.this,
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

				// Inflated only when no view is given to reuse. Name, gender and image are set on
				// every call.
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = LayoutInflater.from(MyFriendActivity.this).inflate(R.layout.main_myfriend_list, null);
					}
					User u = list.get(position);
					((TextView) convertView.findViewById(R.id.friendName)).setText(u.getUser_name());
					((TextView) convertView.findViewById(R.id.friendGender)).setText(LanmebexUtil.getGender0(u.getGender()));
					// No request is made when the icon path is empty or null.
					Bitmap bitmap = TextUtils.isEmpty(u.getIcon()) ? null
							: UserConst.returnBitMap(Configuration.ruby_domain + u.getIcon(), UserConst.SMALL_SIZE);
					ImageView image = (ImageView) convertView.findViewById(R.id.friendImage);
					if (bitmap != null) {
						image.setImageBitmap(bitmap);
					} else {
						// A recycled row would otherwise keep the previous user's picture, so a
						// missing bitmap always resets it to noimage.
						image.setImageResource(R.drawable.noimage);
					}
					return convertView;
				}
			});
		}
	};

}
