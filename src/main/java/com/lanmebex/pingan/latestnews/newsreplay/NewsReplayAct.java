/*
 * Shows one news item and its replies. onCreate reads the item from the "rid" extra, fills the
 * header, then calls work(), which runs TaskWork on a worker thread to fetch and parse replies
 * with LatestNewsHandler("reply"). Results reach messageListener on the main thread; it replaces
 * replyList and sets a new adapter. ReplyAdapter reads replyList directly. The reply button opens
 * RecordNewsAct for a result, and RESULT_OK triggers work() again so the new reply appears.
 */
package com.lanmebex.pingan.latestnews.newsreplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.latestnews.bean.LatestNewsBean;
import com.lanmebex.pingan.latestnews.parser.LatestNewsHandler;
import com.lanmebex.pingan.latestnews.recordnews.RecordNewsAct;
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
 * 一条动态和它的回复：动态由 "rid"（LatestNewsBean）带来，回复从服务器取；
 * 回复经 RecordNewsAct（replay_flag、rid、type）发出，返回 RESULT_OK 后重新加载
 */
public class NewsReplayAct extends Activity {

	/**
	 * Message codes for messageListener: only TASK_COMPLETE counts as success, and any other code
	 * shows the load error.
	 */
	public static final int TASK_UNCOMPLETE = -1;
	public static final int TASK_COMPLETE = 20101125;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REPLY_RESULT = 20101126;

	private LatestNewsBean news;
	/**
	 * Overwritten in onCreate from the type extra and forwarded unchanged to the reply URL and to
	 * RecordNewsAct.
	 */
	private String type = "";
	/**
	 * ReplyAdapter reads this field rather than a copy, so it shows whatever list messageListener
	 * stored last.
	 */
	private List<LatestNewsBean> replyList = new ArrayList<LatestNewsBean>();
	private ListView listView;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_reply);
		// This extra is required: the header setup and work() dereference news without any null
		// check.
		news = (LatestNewsBean) getIntent().getSerializableExtra("rid");
		type = getIntent().getStringExtra("type");

		// 回复：写好后由 RecordNewsAct 发出，这里的输入框不用
		findViewById(R.id.reply_content_edit).setVisibility(View.GONE);
		Button replyBtn = (Button) findViewById(R.id.button_comment);
		replyBtn.setText(R.string.reply_tip);
		replyBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(NewsReplayAct.this, RecordNewsAct.class);
				i.putExtra("replay_flag", true);
				// Only the item id is passed on, not the whole bean.
				i.putExtra("rid", news.getId());
				i.putExtra("type", type);
				startActivityForResult(i, REPLY_RESULT);
			}
		});

		((TextView) findViewById(R.id.userName)).setText(news.getUser_name());
		((TextView) findViewById(R.id.userMessage)).setText(news.getDescription());
		((TextView) findViewById(R.id.userTime)).setText(news.getTime_display());
		setIcon((ImageView) findViewById(R.id.userImage), news.getIcon());

		listView = (ListView) findViewById(R.id.list);
		progressBar = (ProgressBar) findViewById(R.id.mProgressBar02);
		work();
	}

	/**
	 * Builds the avatar URL as ruby_domain + icon and asks UserConst for a SMALL_SIZE bitmap. When
	 * that yields null, it falls back to the tx2 drawable. It runs on the caller's thread, which
	 * is the main thread both for the header and for each ReplyAdapter row.
	 */
	private void setIcon(ImageView view, String icon) {
		Bitmap bitmap = UserConst.returnBitMap(Configuration.ruby_domain + icon, UserConst.SMALL_SIZE);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tx2);
		}
		view.setImageBitmap(bitmap);
	}

	private void work() {
		// Shown here and hidden only in messageListener, so each work() call is matched by exactly
		// one message.
		progressBar.setVisibility(View.VISIBLE);
		// The URL carries the item id and the type; for example, id 42 and type 1 give
		// GET_NEWS_REPLY_URL + "&rid=42&type=1". Each call starts a new thread.
		new Thread(new TaskWork(Configuration.GET_NEWS_REPLY_URL + "&rid=" + news.getId() + "&type=" + type)).start();
	}

	private Handler messageListener = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == TASK_COMPLETE) {
				// 列表在主线程里换，列表控件看到的总是同一份
				replyList = (List<LatestNewsBean>) msg.obj;
				// With no replies, an EmptyAdapter row with the text shown here replaces the empty
				// list.
				if (replyList.size() == 0) {
					listView.setAdapter(new EmptyAdapter(NewsReplayAct.this, "暂无回复"));
				} else {
					listView.setAdapter(new ReplyAdapter(NewsReplayAct.this));
				}
			} else {
				// TASK_UNCOMPLETE or any other code shows the load-error row instead of replies.
				listView.setAdapter(new EmptyAdapter(NewsReplayAct.this, getString(R.string.err_load_data)));
			}
			progressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Fetches and parses one URL off the main thread and never touches views. It posts
	 * TASK_COMPLETE with the parsed list as obj, or TASK_UNCOMPLETE on any exception.
	 */
	public class TaskWork implements Runnable {
		private String path;

		public TaskWork(String path) {
			this.path = path;
		}

		public void run() {
			try {
				SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// "reply" is the element name that marks each record in this response.
				LatestNewsHandler handler = new LatestNewsHandler("reply");
				xr.setContentHandler(handler);
				xr.parse(new InputSource(new URL(path).openStream()));
				messageListener.obtainMessage(TASK_COMPLETE, handler.getParsedData()).sendToTarget();
			} catch (Exception e) {
				messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
		}
	}

	/**
	 * Adapter over the activity's replyList field; it is replaced, not updated, whenever a new
	 * list arrives.
	 */
	private class ReplyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ReplyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return replyList.size();
		}

		public Object getItem(int position) {
			return replyList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: convertView is inflated only when null, and all four views are set
		 * every time, so a reused row never keeps the previous reply's text or icon.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.reply_list, null);
			}
			LatestNewsBean reply = replyList.get(position);
			((TextView) convertView.findViewById(R.id.userName)).setText(reply.getUser_name());
			((TextView) convertView.findViewById(R.id.userMessage)).setText(reply.getDescription());
			((TextView) convertView.findViewById(R.id.userTime)).setText(reply.getTime_display());
			setIcon((ImageView) convertView.findViewById(R.id.userImage), reply.getIcon());
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 回复成功后重新加载回复
		if (requestCode == REPLY_RESULT && resultCode == RESULT_OK) {
			work();
		}
	}

}
