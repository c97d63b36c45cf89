/*
 * Screen that shows one comment passed in the intent, lists its replies and posts a new reply. The
 * list load and the post both go through work, which runs on a worker thread and parses the XML
 * with CommentsHandler or BaoDaoHandler. It reports back through messageListener on the main
 * thread, which hides the progress bar and then updates the list or shows a dialog. A successful
 * post clears the input and reloads the list.
 */
package com.lanmebex.pingan.reply;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.business.bean.BaoDao;
import com.lanmebex.pingan.business.bean.BaoDaoHandler;
import com.lanmebex.pingan.business.bean.Comments;
import com.lanmebex.pingan.business.bean.CommentsHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.util.UserConst;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 一条点评（"rid"）和它的回复，可以再回复一条
 */
public class ReplyActivity extends Activity {

	/**
	 * Codes sent from the worker thread to messageListener. Any other code, TASK_UNCOMPLETE
	 * included, shows the load-error dialog.
	 */
	public static final int LIST_COMPLETE = 20100610, SEND_COMPLETE = 20100611,
			TASK_UNCOMPLETE = -1;

	private String type = "";
	/**
	 * Replaced in onCreate by the intent's rid extra; its ci value identifies the comment for both
	 * the load and the post.
	 */
	private Comments comment = new Comments();
	/**
	 * Replaced as a whole by the worker thread before LIST_COMPLETE is sent. The adapter reads
	 * this field each time.
	 */
	private List<Comments> replyList = new ArrayList<Comments>();
	/**
	 * Result of the last post, where status "0" is the only value treated as success.
	 */
	private BaoDao baoDao = new BaoDao();
	/**
	 * Shown whenever a user icon comes back null.
	 */
	private Bitmap defaultIcon;

	private ListView listView;
	private EditText content;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_reply);

		// Passed through unchanged to both the list query and the post form.
		type = getIntent().getStringExtra("type");
		comment = (Comments) getIntent().getSerializableExtra("rid");
		defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.tx2);

		// Runs on the main thread and falls back to defaultIcon when UserConst.returnBitMap
		// returns null.
		setIcon((ImageView) findViewById(R.id.userImage), comment.getUmg());
		((TextView) findViewById(R.id.userName)).setText(comment.getUn());
		((TextView) findViewById(R.id.userMessage)).setText(comment.getMd());
		((TextView) findViewById(R.id.userTime)).setText(comment.getT_d());

		listView = (ListView) findViewById(R.id.list);
		content = (EditText) findViewById(R.id.reply_content_edit);
		progressBar = (ProgressBar) findViewById(R.id.mProgressBar02);

		Button sendBtn = (Button) findViewById(R.id.button_comment);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so whitespace-only input counts as empty and is rejected with a dialog
				// before any request is made.
				String text = content.getText().toString().trim();
				if ("".equals(text)) {
					showDialog(getString(R.string.comment_edit_tip));
					return;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("rid", comment.getCi()));
				params.add(new BasicNameValuePair("userid", LanmebexUtil
						.getUserID(ReplyActivity.this)));
				params.add(new BasicNameValuePair("content", text));
				// A non-null params list makes work post the form, and the path argument is then
				// ignored.
				work(null, params);
			}
		});

		loadReplies();
	}

	private void loadReplies() {
		// Also called after a successful post, so the new reply shows up.
		work(Configuration.GET_COMMENT_REPLY + "&type=" + type + "&rid="
				+ comment.getCi(), null);
	}

	/**
	 * 有 params 时发表回复，否则取回复列表
	 */
	private void work(final String path, final List<NameValuePair> params) {
		// Shown before the thread starts; every outcome posts a message whose handler hides it
		// again.
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in;
					if (params != null) {
						HttpPost httpRequest = new HttpPost(
								Configuration.SEND_COMMENT_REPLY);
						// Form fields are encoded as UTF-8 so non-ASCII reply text reaches the
						// server intact.
						httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						in = new DefaultHttpClient().execute(httpRequest).getEntity()
								.getContent();
					} else {
						in = new URL(path).openStream();
					}
					SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// The handler must match the branch, because the casts below assume
					// BaoDaoHandler for posts and CommentsHandler for lists.
					DefaultHandler handler = params != null ? new BaoDaoHandler()
							: new CommentsHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(in));
					if (params != null) {
						// Fields are assigned before the message is sent, so handleMessage sees
						// the new data.
						baoDao = ((BaoDaoHandler) handler).getParsedData();
						messageListener.sendEmptyMessage(SEND_COMPLETE);
					} else {
						replyList = ((CommentsHandler) handler).getParsedData();
						messageListener.sendEmptyMessage(LIST_COMPLETE);
					}
				} catch (Exception e) {
					// Network, parse and cast failures all end here and lead to the error dialog.
					messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
				}
			}
		}).start();
	}

	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case LIST_COMPLETE:
				// An empty result shows a one-row placeholder adapter instead of a blank list.
				if (replyList.size() == 0) {
					listView.setAdapter(new EmptyAdapter(ReplyActivity.this,
							getString(R.string.load_data_empty)));
				} else {
					// A fresh adapter on each load makes the list reread replyList from the start.
					listView.setAdapter(new ReplyAdapter(ReplyActivity.this));
				}
				break;
			case SEND_COMPLETE:
				// The server's display text is shown for both success and failure.
				showDialog(baoDao.getDisplay());
				// 回复成功后清空输入并重新取回复
				if ("0".equals(baoDao.getStatus())) {
					content.setText("");
					loadReplies();
				}
				break;
			default:
				showDialog(getString(R.string.err_load_data));
				break;
			}
		}
	};

	private void setIcon(ImageView view, String umg) {
		Bitmap icon = UserConst.returnBitMap(Configuration.ruby_domain + umg,
				UserConst.SMALL_SIZE);
		view.setImageBitmap(icon == null ? defaultIcon : icon);
	}

	private void showDialog(String message) {
		new AlertDialog.Builder(this).setTitle("提示消息").setMessage(message)
				.setNegativeButton("确 定", null).show();
	}

	private class ReplyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ReplyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Reads the activity's current replyList, so the count follows the last completed
			// load.
			return replyList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the reply; row data comes from replyList.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. Every shown field is overwritten below, so no stale data
			// remains.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.reply_list, null);
			}
			Comments reply = replyList.get(position);
			// Each bind fetches the icon again through setIcon.
			setIcon((ImageView) convertView.findViewById(R.id.userImage), reply.getUmg());
			((TextView) convertView.findViewById(R.id.userName)).setText(reply.getUn());
			((TextView) convertView.findViewById(R.id.userMessage)).setText(reply
					.getMd());
			((TextView) convertView.findViewById(R.id.userTime)).setText(reply
					.getT_d());
			return convertView;
		}
	}

}
