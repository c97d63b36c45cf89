/*
 * Lists phone service entries for the current user and lets any entry be dialed after a
 * confirmation dialog. onCreate builds a URL from Configuration.GET_HOTLINE_CATEGORY and the user
 * ID, and work starts a Task thread that SAX-parses the XML into PhoneServiceBean objects. Task
 * stores them in list and posts OK or EXCEPTION to myHandler. On the UI thread, myHandler attaches
 * either an EmptyAdapter message or EfficAdapter, which reads list directly, and then hides the
 * progress bar. Both a row tap and a row's call icon open showDailog with that entry's phone
 * number.
 */
package com.lanmebex.pingan.orderline;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.phoneservice.bean.PhoneServiceBean;
import com.lanmebex.pingan.phoneservice.parser.PhoneServiceHandler;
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
 * 电话服务页面
 *
 */
public class OrderLineAct extends Activity {
	EfficAdapter efficAdapter;

	private ListView listView;

	private ListView listView1;

	ProgressBar mProgressBar01;

	/**
	 * Success code posted by Task; it only needs to differ from EXCEPTION.
	 */
	private final int OK = 20101115;

	private final int EXCEPTION = -1;

	EmptyAdapter emptyAdapter;

	EmptyAdapter emptyAdapter1;

	/**
	 * Replaced wholesale by Task on success; the adapter and both click paths read entries from it
	 * by position.
	 */
	private List<PhoneServiceBean> list = new ArrayList<PhoneServiceBean>();

	ImageButton backBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderline);
		listView = (ListView) findViewById(R.id.list);
		mProgressBar01 = (ProgressBar) findViewById(R.id.myProgressBar1);
		mProgressBar01.setIndeterminate(false);

		// 退出当前页面按钮
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        // Sends a back key press, down then up, through the activity before finishing it.
		        OrderLineAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		        OrderLineAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		        finish();
	        }
        });
		
		String url = Configuration.GET_HOTLINE_CATEGORY + "&userid="
				+ LanmebexUtil.getUserID(this);
		// Loading runs on a background thread, so the item listener is attached before any data
		// arrives.
		work(url);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While list is empty the EmptyAdapter message is shown instead of rows, so a tap
				// is ignored rather than indexing an empty list.
				if (list.size() != 0) {
					showDailog(list.get(position).getPhone());
				}
			}
		});
	}

	/**
	 * Shows the progress bar at 0 of 100 and starts one Task; myHandler hides it again after
	 * either result.
	 */
	private void work(String url) {
		mProgressBar01.setVisibility(View.VISIBLE);
		mProgressBar01.setMax(100);
		mProgressBar01.setProgress(0);
		Task task = new Task(url);
		task.start();
	}

	// 后台加载数据线程
	private class Task extends Thread {
		String path = "";

		public Task(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				PhoneServiceHandler myDetailHandler = new PhoneServiceHandler();
				xr.setContentHandler(myDetailHandler);
				// PhoneServiceHandler receives the SAX events while parse reads the URL stream;
				// getList is called only after parse returns.
				xr.parse(new InputSource(url.openStream()));
				list = myDetailHandler.getList();
				myHandler.sendEmptyMessage(OK);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(EXCEPTION);
			}
		}
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK: {
				if (list.size() == 0) {
					emptyAdapter = new EmptyAdapter(OrderLineAct.this,
							OrderLineAct.this
									.getString(R.string.load_data_empty_for_search));
					listView.setAdapter(emptyAdapter);
				} else {
					// Reuses the row adapter when it is already attached; otherwise, on the first
					// load or after an EmptyAdapter was shown, a fresh one is created and set.
					if (efficAdapter != null
							&& listView.getAdapter().equals(efficAdapter)) {
						efficAdapter.notifyDataSetChanged();
					} else {
						efficAdapter = new EfficAdapter(OrderLineAct.this);
						listView.setAdapter(efficAdapter);
					}
				}
				break;
			}
			case EXCEPTION: {
				emptyAdapter = new EmptyAdapter(OrderLineAct.this,
						OrderLineAct.this.getString(R.string.err_load_data));
				listView.setAdapter(emptyAdapter);
				break;
			}
			}
			mProgressBar01.setVisibility(View.GONE);
		}
	};

	// 一键拨号
	private void showDailog(final String phoneNum) {
		new AlertDialog.Builder(this)
				.setTitle("一键拨号")
				.setPositiveButton("    拨   打    ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 拨号：调用系统的拨号服务实现
								Uri uri = Uri.parse("tel:" + phoneNum);
								// ACTION_CALL places the call at once instead of opening the
								// dialer, and it needs the CALL_PHONE permission.
								Intent it = new Intent(Intent.ACTION_CALL, uri);
								startActivity(it);
							}
						})
				.setNegativeButton("    终  止    ",
						new DialogInterface.OnClickListener() {
							// Does nothing; the dialog closes by itself after a button click.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked Cancel */
							}
						}).create().show();
	}

	private class EfficAdapter extends BaseAdapter {
		private Context context;

		LayoutInflater inflater;

		public EfficAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position, not a bean; rows are read from list by position.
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
			// New row views are inflated and their child views cached in a ViewHolder tag;
			// recycled views skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.phone_service_detail,
						null);
				holder = new ViewHolder();
				// 得到各个控件的对象
				holder.phoneView = (ImageView) convertView
						.findViewById(R.id.phone_image);
				holder.title = (TextView) convertView.findViewById(R.id.titleId);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.callImageId);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}
			holder.title.setText(list.get(position).getName());
			// 设置拨号按钮点击监听事件
			holder.imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is final, so this listener dials the entry bound in this call; a
					// new listener replaces it each time the view is rebound.
					showDailog(list.get(position).getPhone());
				}

			});
			// 有图片地址则加载图片，否则使用默认图标
			if (!list.get(position).getImage().equals("")) {
				holder.phoneView.setImageBitmap(LanmebexUtil
						.returnRateBitMap(list.get(position).getImage()));
			} else {
				// This branch also resets a recycled row to the default phone icon, so a bitmap
				// from an earlier row does not stay behind.
				holder.phoneView.setImageDrawable(getResources().getDrawable(
						R.drawable.phone));
			}
			return convertView;
		}

		class ViewHolder {
			ImageView phoneView;

			TextView title;

			ImageView imageView;
		}
	}
}
