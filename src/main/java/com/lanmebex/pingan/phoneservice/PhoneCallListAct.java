/*
 * Shows a list of hotline entries, fetched either by keyword search or by category depending on
 * the launching intent's extras. The work method starts a Task thread that downloads XML, parses
 * it with DetailPhoneListHandler and replaces the shared list field. Task then posts OK or
 * EXCEPTION to myHandler, which runs on the UI thread and installs either an EmptyAdapter message
 * or an EfficAdapter over list. Tapping a row or its call icon opens a confirm dialog that places
 * the call.
 */
package com.lanmebex.pingan.phoneservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.phoneservice.bean.PhoneServiceBean;
import com.lanmebex.pingan.phoneservice.parser.DetailPhoneListHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.LanmebexUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 联系人信息列表
 * 
 */
public class PhoneCallListAct extends Activity {

	/**
	 * Holds a single-message adapter, used both when the result is empty and when loading fails.
	 */
	EmptyAdapter emptyAdapter;
	EfficAdapter efficAdapter;

	/**
	 * OK and EXCEPTION are the only message codes Task sends; handleMessage switches on them.
	 */
	private final int OK = 20101115;
	private final int EXCEPTION = -1;
	/**
	 * Starts empty and is replaced whole by Task after a successful parse; the adapter and click
	 * listeners index into whichever list is current.
	 */
	private List<PhoneServiceBean> list = new ArrayList<PhoneServiceBean>();
	private ListView listView;
	ImageButton backBtn;
	String userid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_list);

		listView = (ListView) findViewById(R.id.list);

		userid = LanmebexUtil.getUserID(this);

		// A true "searchWords" extra means a keyword search with "keyWords" URL-encoded into hln;
		// false or absent means a category fetch using the "hlci" extra.
		if (getIntent().getBooleanExtra("searchWords", false)) {
			// 处理通用搜索
			final String URL_SEARCH = Configuration.SEARCH_HOTLINE
					+ "&userid="
					+ userid
					+ "&hln="
					+ URLEncoder
							.encode(getIntent().getStringExtra("keyWords"));// 搜索接口
			work(URL_SEARCH);
		} else {
			// 按分类取得热线
			final String URL_CODE = Configuration.GET_HOTLINE + "&userid=" + userid
					+ "&type=0" + "&hlci=" + getIntent().getStringExtra("hlci")
					+ "&hl_s=" + "10000" + "&hl_p=" + "0";
			work(URL_CODE);
		}

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// While list is empty the view shows EmptyAdapter's message row, so a click on
				// that row must not index into list.
				if (list.size() != 0) {

					showDailog(list.get(position).getPhone());

				}

			}
		});

		backBtn = (ImageButton) findViewById(R.id.backBtn);

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
				finish();

			}
		});
	}

	/**
	 * Each call starts a new Task with no reference kept; the result only arrives later through
	 * myHandler.
	 */
	private void work(String url) {
		/* 开一条线程连接网络并处理数据 */
		Task task = new Task(url);
		task.start();
	}

	/**
	 * Created as a field initializer, so it binds to the UI thread's looper and handleMessage may
	 * touch the views.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:

				// 空判断
				if (list.size() == 0) {
					emptyAdapter = new EmptyAdapter(PhoneCallListAct.this,
							getString(R.string.load_data_empty_for_search));
					listView.setAdapter(emptyAdapter);
				} else {

					// The existing EfficAdapter is reused only while it is the list's current
					// adapter; once an EmptyAdapter has replaced it, a new one is created and set.
					if (efficAdapter != null
							&& listView.getAdapter().equals(efficAdapter)) {
						efficAdapter.notifyDataSetChanged();
					} else {
						efficAdapter = new EfficAdapter(
								PhoneCallListAct.this);
						listView.setAdapter(efficAdapter);
					}
				}
				break;
			// Any exception in Task, such as a bad URL, a network error or a parse error, ends
			// here.
			case EXCEPTION:
				emptyAdapter = new EmptyAdapter(PhoneCallListAct.this,
						getString(R.string.err_load_data));
				listView.setAdapter(emptyAdapter);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 拨打电话
	 * 
	 * @param phoneNum
	 */
	private void showDailog(final String phoneNum) {

		// The positive button starts ACTION_CALL with "tel:" plus the number, so "12345" becomes
		// "tel:12345"; the negative button only dismisses.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("一键拨号")
				.setPositiveButton(
						"    拨   打    ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Uri uri = Uri.parse("tel:" + phoneNum);
								Intent it = new Intent(Intent.ACTION_CALL, uri);
								startActivity(it);

							}
						})
				.setNegativeButton("    终  止    ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		dialog.show();

	}

	private class Task extends Thread {
		String path = "";

		public Task(String path) {
			this.path = path;
		}

		public void run() {
			try {

				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				DetailPhoneListHandler myDetailHandler = new DetailPhoneListHandler();
				xr.setContentHandler(myDetailHandler);
				// The stream is closed in finally even when parse throws; the exception then
				// reaches the outer catch and EXCEPTION is sent.
				InputStream in = url.openStream();
				try {
					xr.parse(new InputSource(in));
				} finally {
					in.close();
				}

				// 连接赋值！
				list = myDetailHandler.getList();

				myHandler.sendEmptyMessage(OK);

			} catch (Exception e) {
				myHandler.sendEmptyMessage(EXCEPTION);
			}
		}
	}

	/**
	 * 
	 * 自定义 列表 Adapter内部类！
	 * 
	 */
	private class EfficAdapter extends BaseAdapter {

		LayoutInflater inflater;
		private Context context;

		public EfficAdapter(Context context) {

			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		/**
		 * Reads the outer list on every call, so notifyDataSetChanged after Task swaps the list
		 * shows the new size.
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself, not the bean; code needing the bean indexes list directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// A null convertView means a fresh row is inflated and its child views are cached in a
			// ViewHolder stored as the tag; recycled rows take the holder from the tag.
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.phone_service_detail1, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.titleId);
				holder.phoneNumber = (TextView) convertView.findViewById(R.id.phoneId);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.callImageId);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(list.get(position).getName());
			holder.phoneNumber.setText(list.get(position).getPhone());
			// The listener is set again on every bind, so a recycled icon dials the number of the
			// position it now shows.
			holder.imageView
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							showDailog(list.get(position).getPhone());

						}
					});

			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView imageView;
			TextView phoneNumber;
		}

	}
}
