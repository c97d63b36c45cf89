/*
 * Two-tab message list, with one ListView per tab in lists. Selecting tab n calls load(n), which
 * fetches GET_MESSAGE_LIST_URL with type n+1 on a worker thread and posts the parsed MessageBean
 * list, tagged with n in arg1, to messageListener. That handler hides the progress bar and fills
 * lists[arg1] with an error row, an empty row or a MessageAdapter; only tab 1 gets a tap handler,
 * which opens ContactActivity. Every tab switch fetches again, and nothing is cached.
 */
package com.lanmebex.pingan.messagecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.contact.ContactActivity;
import com.lanmebex.pingan.messagecenter.bean.MessageBean;
import com.lanmebex.pingan.messagecenter.bean.MessageHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.LanmebexUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 消息中心：第一页订阅消息（type=1），第二页私信（type=2），TAB_INDEX 选开哪一页；点私信可回复
 */
public class LanmeBexMessageCenterActivity extends Activity {

	/**
	 * what code for a successful load; failures post -1, and messageListener treats any code other
	 * than OK as an error.
	 */
	private static final int OK = 20100930;
	/**
	 * Indexed by tab number, which is also the tab id string and the arg1 of each result message.
	 */
	private ListView[] lists = new ListView[2];
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_message);
		progressBar = (ProgressBar) findViewById(R.id.messageProgressBar);
		lists[0] = (ListView) findViewById(R.id.list1);
		lists[1] = (ListView) findViewById(R.id.list2);
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		// Tab ids "0" and "1" are parsed back to ints in onTabChanged, so they must stay numeric
		// and match the indexes of lists.
		tabHost.addTab(tabHost.newTabSpec("0").setIndicator(getString(R.string.subscribe_message)).setContent(R.id.list1));
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator(getString(R.string.personal_message)).setContent(R.id.list2));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				load(Integer.parseInt(tabId));
			}
		});
		int tab = getIntent().getIntExtra("TAB_INDEX", 0);
		tabHost.setCurrentTab(tab);
		// Tab 0 is already current after setup, so setCurrentTab(0) fires no change and the first
		// load must be started here; any other tab is loaded through the listener.
		if (tab == 0) {
			load(0);
		}
	}

	// 取一页的消息
	private void load(final int tab) {
		progressBar.setVisibility(View.VISIBLE);
		final String url = Configuration.GET_MESSAGE_LIST_URL + "&userid=" + LanmebexUtil.getUserID(this)
				+ "&type=" + (tab + 1);
		new Thread(new Runnable() {
			public void run() {
				try {
					SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
					XMLReader xr = sp.getXMLReader();
					MessageHandler handler = new MessageHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new URL(url).openStream()));
					// arg1 carries the tab, so the result fills the list that asked for it even if
					// the user has switched tabs meanwhile.
					messageListener.sendMessage(messageListener.obtainMessage(OK, tab, 0, handler.getList()));
				} catch (Exception e) {
					// The failure message still carries the tab, so the error row lands in the
					// right list.
					messageListener.sendMessage(messageListener.obtainMessage(-1, tab, 0));
				}
			}
		}).start();
	}

	private Handler messageListener = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The progress bar is shared, so the first load to finish hides it even if another tab
			// is still loading.
			progressBar.setVisibility(View.GONE);
			ListView listView = lists[msg.arg1];
			if (msg.what != OK) {
				listView.setAdapter(new EmptyAdapter(LanmeBexMessageCenterActivity.this, getString(R.string.err_load_data)));
				return;
			}
			// final so the click listener below can read the same list this adapter shows.
			final List<MessageBean> list = (List<MessageBean>) msg.obj;
			if (list.size() == 0) {
				listView.setAdapter(new EmptyAdapter(LanmeBexMessageCenterActivity.this, getString(R.string.no_message)));
				return;
			}
			listView.setAdapter(new MessageAdapter(list));
			// Only tab 1 (type=2) gets a click handler; rows on tab 0 do nothing when tapped.
			if (msg.arg1 == 1) {
				// 私信：回复发信人
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						intent.setClass(LanmeBexMessageCenterActivity.this, ContactActivity.class);
						// Passes the tapped row's getUi() value as the "to" extra.
						intent.putExtra("to", list.get(position).getUi());
						startActivity(intent);
					}
				});
			}
		}
	};

	/**
	 * Holds the list it was built with; a new load creates a new adapter instead of changing this
	 * one.
	 */
	private class MessageAdapter extends BaseAdapter {
		private List<MessageBean> list = new ArrayList<MessageBean>();

		MessageAdapter(List<MessageBean> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: convertView is inflated only when null, and all four views are set
		 * every time so no stale data remains.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(LanmeBexMessageCenterActivity.this).inflate(R.layout.message_list, null);
			}
			// getR() equal to "1" selects read_mail; any other value, including null, selects
			// not_read_mail.
			MessageBean m = list.get(position);
			((ImageView) convertView.findViewById(R.id.messageImage))
					.setImageResource("1".equals(m.getR()) ? R.drawable.read_mail : R.drawable.not_read_mail);
			((TextView) convertView.findViewById(R.id.belongTo)).setText(m.getUn());
			((TextView) convertView.findViewById(R.id.content)).setText(m.getC());
			((TextView) convertView.findViewById(R.id.messageTime)).setText(m.getT_d());
			return convertView;
		}
	}

}
