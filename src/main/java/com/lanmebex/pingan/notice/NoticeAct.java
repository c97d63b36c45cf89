/*
 * Shows the notice list for the current user. onCreate builds a URL from Configuration.GET_NOTICE
 * and the user ID, and work starts a Task thread that SAX-parses the XML into NoticeBean objects.
 * Task stores them in the shared list field and posts OK or EXCEPTION to myHandler. On the UI
 * thread, myHandler attaches either an EmptyAdapter message or EfficAdapter, then hides the
 * progress bar. Tapping a row passes that row's bean to NoticeSingleAct.
 */
package com.lanmebex.pingan.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.notice.bean.NoticeBean;
import com.lanmebex.pingan.notice.parser.GetNoticeHandler;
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
 * 公告页面
 *
 */
public class NoticeAct extends Activity {
	private ListView listView;

	private ProgressBar mProgressBar01;

	/**
	 * Message code posted by Task after a successful parse; it only needs to differ from
	 * EXCEPTION.
	 */
	private final int OK = 20101116;

	private final int EXCEPTION = -1;

	/**
	 * Starts empty and is replaced wholesale by Task after a successful parse; EfficAdapter and
	 * the click listener read it directly rather than keeping a copy.
	 */
	private List<NoticeBean> list = new ArrayList<NoticeBean>();

	private EfficAdapter efficAdapter;

	private EmptyAdapter emptyAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_notice);
		listView = (ListView) findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setLongClickable(true);
		mProgressBar01 = (ProgressBar) findViewById(R.id.myProgressBar1);
		mProgressBar01.setIndeterminate(false);
		String url = Configuration.GET_NOTICE + "&userid="
				+ LanmebexUtil.getUserID(this);
		// The load runs on a background thread, so the listeners below are attached before any
		// data arrives.
		work(url);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					Intent i = new Intent();
					i.setClass(NoticeAct.this, NoticeSingleAct.class);
					// The key must match the one NoticeSingleAct reads; any failure, such as a
					// position outside list, is caught and printed, so the tap does nothing.
					i.putExtra("noticeBean", list.get(position));
					NoticeAct.this.startActivity(i);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        // Sends a full back key press, down then up, through the activity's own key
		        // handling before finish closes it.
		        NoticeAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		        NoticeAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		        finish();
	        }
        });
	}

	/**
	 * Resets the progress bar to visible at 0 of 100, then starts one Task; myHandler hides the
	 * bar when the Task reports either outcome.
	 */
	private void work(String url) {
		mProgressBar01.setVisibility(View.VISIBLE);
		mProgressBar01.setMax(100);
		mProgressBar01.setProgress(0);
		Task task = new Task(url);
		task.start();
	}

	private class Task extends Thread {
		String path = "";

		public Task(String url) {
			this.path = url;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				GetNoticeHandler getNoticeHandler = new GetNoticeHandler();
				xr.setContentHandler(getNoticeHandler);
				// Reads the XML straight from the URL stream; GetNoticeHandler's list is fetched
				// only after parse returns.
				xr.parse(new InputSource(url.openStream()));
				list = getNoticeHandler.getList();
				myHandler.sendEmptyMessage(OK);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(EXCEPTION);
			}
		}
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can update views, which Task
	 * itself does not touch.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK: {
				if (list.size() == 0) {
					emptyAdapter = new EmptyAdapter(NoticeAct.this,
							NoticeAct.this
									.getString(R.string.load_data_empty_for_search));
					listView.setAdapter(emptyAdapter);
				} else {
					// Reuses the row adapter when it is already attached; otherwise, on the first
					// load or after an EmptyAdapter was shown, a new one is created and set.
					if (efficAdapter != null
							&& listView.getAdapter().equals(efficAdapter)) {
						efficAdapter.notifyDataSetChanged();
					} else {
						efficAdapter = new EfficAdapter(NoticeAct.this);
						listView.setAdapter(efficAdapter);
					}
				}

				break;
			}

			case EXCEPTION: {
				emptyAdapter = new EmptyAdapter(NoticeAct.this,
						NoticeAct.this.getString(R.string.err_load_data));
				listView.setAdapter(emptyAdapter);
				break;
			}

			}
			mProgressBar01.setVisibility(View.GONE);
		}
	};

	private class EfficAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater myInflater;

		public EfficAdapter(Context context) {
			this.context = context;
			this.myInflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself, not a bean; rows are read from list by position instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;

			// Only new row views are inflated and get their three TextViews cached in a HolderView
			// tag; recycled views reuse the tag and skip findViewById.
			if (convertView == null) {
				holder = new HolderView();
				convertView = myInflater.inflate(R.layout.notice_detail, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.noticeTitle);
				holder.time = (TextView) convertView
						.findViewById(R.id.noticeDate);
				holder.desc = (TextView) convertView
						.findViewById(R.id.noticeDetail);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			holder.title.setText(list.get(position).getTitle());
			holder.time.setText("发布时间: " + list.get(position).getTime());
			holder.desc.setText(list.get(position).getDesc());

			return convertView;
		}

		private class HolderView {
			TextView title;
			TextView time;
			TextView desc;
		}
	}
}
