/*
 * Shows one user's history on three tabs backed by list1, list2 and list3. onCreate builds the
 * tabs and starts a worker thread that parses the history URL with a new HistoryHandler. The
 * handler is stored in the history field, and then messageListener is messaged. On the UI thread,
 * messageListener hides the progress bar and calls show for each tab. show puts either an
 * EmptyAdapter with a message or a BaseAdapter over that tab's list into the tab.
 */
package com.lanmebex.pingan.friend;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.friend.bean.History;
import com.lanmebex.pingan.friend.bean.HistoryHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;

import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 历史记录：签到、点评、回复三页
 */
public class FriendHistoryActivity extends Activity {

	/**
	 * Success message code, kept apart from the -1 failure code.
	 */
	private static final int OK = 20100601;
	/**
	 * Starts as an empty handler, so the getters called in messageListener return non-null lists
	 * even when loading failed.
	 */
	private HistoryHandler history = new HistoryHandler();
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_friend_history);
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("ci").setIndicator(getString(R.string.friend_history_ci)).setContent(R.id.list1));
		tabHost.addTab(tabHost.newTabSpec("cm").setIndicator(getString(R.string.friend_history_cm)).setContent(R.id.list2));
		tabHost.addTab(tabHost.newTabSpec("r").setIndicator(getString(R.string.friend_history_r)).setContent(R.id.list3));
		progressBar = (ProgressBar) findViewById(R.id.friendHistoryProgressBar);
		// The user whose history is shown comes from the "User_Id" extra.
		final String path = Configuration.GET_USER_HISTORY_URL + "&userid=" + getIntent().getStringExtra("User_Id");
		new Thread(new Runnable() {
			public void run() {
				try {
					SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
					XMLReader xr = sp.getXMLReader();
					HistoryHandler handler = new HistoryHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new URL(path).openStream()));
					// The field is replaced only after a full parse, so a failure leaves the empty
					// starting handler in place.
					history = handler;
					messageListener.sendEmptyMessage(OK);
				} catch (Exception e) {
					messageListener.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			// One flag decides every tab, so a failed load shows the error text on all three.
			boolean ok = msg.what == OK;
			// Each call passes a row layout and three view ids in a fixed order: first the name,
			// then the content, then the time.
			show(R.id.list1, ok, history.getCiList(), R.layout.friend_history_ci_list,
					new int[] { R.id.ci_address, R.id.ci_message, R.id.ci_time });
			show(R.id.list2, ok, history.getCmList(), R.layout.friend_history_cm_list,
					new int[] { R.id.cm_address, R.id.cm_message, R.id.cm_time });
			show(R.id.list3, ok, history.getRList(), R.layout.friend_history_r_list,
					new int[] { R.id.r_me, R.id.r_message, R.id.r_time });
		}
	};

	// 一页：行里依次是商家（回复为回复者）、内容、时间
	private void show(int listId, boolean ok, final List<History> list, final int layout, final int[] ids) {
		// listId picks the tab's ListView. list is the matching list from HistoryHandler, and ids
		// must hold at least three entries.
		ListView listView = (ListView) findViewById(listId);
		// A load that worked but returned no rows shows load_data_empty, and a failed load shows
		// err_load_data. || stops first, so list.size() is read only when ok is true.
		if (!ok || list.size() == 0) {
			listView.setAdapter(new EmptyAdapter(this, getString(ok ? R.string.load_data_empty : R.string.err_load_data)));
			return;
		}
		// Capture list, layout and ids as final, so each tab's adapter keeps its own data.
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				// Returns the position rather than the History; nothing shown here reads items
				// back through getItem.
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflated only when there is no view to reuse. The three texts are set on
					// every call, so a reused row never keeps old values.
					convertView = LayoutInflater.from(FriendHistoryActivity.this).inflate(layout, null);
				}
				// The first text is bn when it is not null and un otherwise. For example, a reply
				// row with un but no bn shows its un.
				History h = list.get(position);
				((TextView) convertView.findViewById(ids[0])).setText(h.getBn() != null ? h.getBn() : h.getUn());
				((TextView) convertView.findViewById(ids[1])).setText(h.getMd());
				((TextView) convertView.findViewById(ids[2])).setText(h.getT_d());
				return convertView;
			}
		});
	}

}
