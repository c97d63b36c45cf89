/*
 * Serves as the hotline home screen: it loads hotline categories on a Task thread, parses them
 * with PhoneServiceHandler into list1, and myHandler shows them or an EmptyAdapter message on the
 * UI thread. A progress bar is shown by work and hidden at the end of each handleMessage. Choosing
 * a category opens PhoneCallListAct with searchWords false and the category id as "hlci". The
 * search button instead saves the typed keyword into a semicolon-joined history in
 * SharedPreferences, which also feeds the autocomplete dropdown. It then opens PhoneCallListAct
 * with searchWords true.
 */
package com.lanmebex.pingan.phoneservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.phoneservice.bean.PhoneCateBean;
import com.lanmebex.pingan.phoneservice.parser.PhoneServiceHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.LanmebexUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 热线服务首页
 * 
 */
public class PhoneServiceAct extends Activity {

	/**
	 * Shown by work before each load and hidden after every message handleMessage receives.
	 */
	ProgressBar mProgressBar01;

	private final int OK = 20101115;
	private final int EXCEPTION = -1;
	/**
	 * Replaced whole by Task after parsing; read by the adapter and by the item click listener.
	 */
	private List<PhoneCateBean> list1 = new ArrayList<PhoneCateBean>();
	private ListView listView1;
	ImageButton searchImage;
	EfficAdapter1 efficAdapter1;
	AutoCompleteTextView editText;

	/**
	 * The editor is created once in onCreate and reused for every save of the history.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * Name of the preferences file holding the "keywordHis" entry.
	 */
	public static final String MAP_SETTING = "PHONE_SEARCH_WORD";

	/** 取得搜索历史关键字 */
	private String[] getKeyWordHis() {
		// History is one string with each keyword followed by ";". split drops trailing empty
		// strings, so "tea;bank;" gives ["tea", "bank"]; a missing key gives an empty array.
		String savedHistory = settings.getString("keywordHis", null);
		String[] keywordHis = null;
		if (savedHistory != null) {
			keywordHis = savedHistory.split(";");
		} else {
			keywordHis = new String[0];
		}
		return keywordHis;
	}

	/** 保存搜索历史关键字 */
	private void saveKeyWord() {
		try {
			boolean isExist = false;
			String keyword = getKeyWord();

			String[] historyKeyword = getKeyWordHis();
			// Exact, case-sensitive match against each stored keyword; a duplicate is neither
			// stored nor added to the dropdown.
			for (int i = 0; i < historyKeyword.length; i++) {
				if (keyword.equals(historyKeyword[i])) {
					isExist = true;
					break;
				}

			}
			// [点击]本对象有数据，则不保存
			if (!isExist && editor != null && !TextUtils.isEmpty(keyword)) {
				// The new keyword is put in front. Saving "tea" over "bank;" gives "tea;bank;". On
				// the first save nothing is stored yet, which gives "tea;".
				editor.putString(
						"keywordHis",
						keyword + ";" + settings.getString("keywordHis", ""));
				// commit writes synchronously on the calling thread, here the UI thread.
				editor.commit();
				// 添加词条至"提示框"
				keywordHisAdapter.add(keyword);
				// add appends to the end of the dropdown while the stored string puts the word
				// first, so the two orders differ until the history is reloaded in onCreate.
				keywordHisAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			// Failures are only printed, so the search in onClick still goes ahead.
			e.printStackTrace();
		}

	}

	/** 取得输入框内容 */
	private String getKeyWord() {
		// Returns the trimmed text, or "" when getText gives null.
		return editText.getText() == null ? "" : editText.getText().toString()
				.trim();
	}

	ArrayAdapter<String> keywordHisAdapter;
	EmptyAdapter emptyAdapter;
	/**
	 * emptyAdapter is used for a load error, emptyAdapter1 for an empty result.
	 */
	EmptyAdapter emptyAdapter1;

	ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_service);

		listView1 = (ListView) findViewById(R.id.list1);
		searchImage = (ImageButton) findViewById(R.id.searchImgBtn);
		editText = (AutoCompleteTextView) findViewById(R.id.keywordEdt);

		// 输入搜索取得设置存储相关的参数
		settings = getSharedPreferences(MAP_SETTING, Context.MODE_PRIVATE);
		// editor stays null if settings is null; saveKeyWord checks for that before writing.
		if (settings != null)
			editor = settings.edit();

		// 给出最近搜索词联想（使用可变列表，以便之后添加词条）
		keywordHisAdapter = new ArrayAdapter<String>(PhoneServiceAct.this,
				android.R.layout.simple_dropdown_item_1line,
				new ArrayList<String>(Arrays.asList(getKeyWordHis())));
		editText.setAdapter(keywordHisAdapter);

		editText.clearFocus();

		mProgressBar01 = (ProgressBar) findViewById(R.id.myProgressBar1);
		mProgressBar01.setIndeterminate(false);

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

		// The category request adds only the user id to the configured URL.
		final String URL_CODE = Configuration.GET_HOTLINE_CATEGORY
				+ "&userid=" + LanmebexUtil.getUserID(this);
		work(URL_CODE);

		listView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent();
				i.setClass(PhoneServiceAct.this, PhoneCallListAct.class);
				i.putExtra("searchWords", false);
				// The id becomes the "hlci" extra, which PhoneCallListAct appends to its category
				// request because searchWords is false.
				i.putExtra("hlci", list1.get(position).getId());
				startActivity(i);

			}
		});

		searchImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Empty or whitespace-only input only shows a toast; nothing is saved or started.
				if ("".equals(editText.getText().toString().trim())
						|| editText.getText().toString().trim() == null) {

					Toast.makeText(PhoneServiceAct.this, "请输入要查询内容",
							Toast.LENGTH_SHORT).show();

				} else {

					// The history is saved before the results screen starts, using the same
					// trimmed text that is passed as "keyWords".
					PhoneServiceAct.this.saveKeyWord();

					Intent i = new Intent();

					i.setClass(PhoneServiceAct.this, PhoneCallListAct.class);
					i.putExtra("keyWords", editText.getText().toString().trim());
					i.putExtra("searchWords", true);
					startActivity(i);

				}
			}
		});
	}

	private void work(String url) {
		/* 显示等待进度条 */
		mProgressBar01.setVisibility(View.VISIBLE);
		// A determinate bar is reset to 0 of 100 before each load.
		mProgressBar01.setMax(100);
		mProgressBar01.setProgress(0);
		/* 开一条线程连接网络并处理数据 */
		Task task = new Task(url);
		task.start();
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				// 空判断
				if (list1.size() == 0) {
					emptyAdapter1 = new EmptyAdapter(PhoneServiceAct.this,
							getString(R.string.load_data_empty_for_search));
					listView1.setAdapter(emptyAdapter1);
				} else {

					// Reuses efficAdapter1 only while it is still the list's adapter; after an
					// EmptyAdapter has been set, a new one is created.
					if (efficAdapter1 != null
							&& listView1.getAdapter().equals(efficAdapter1)) {
						efficAdapter1.notifyDataSetChanged();
					} else {
						efficAdapter1 = new EfficAdapter1(
								PhoneServiceAct.this);

						listView1.setAdapter(efficAdapter1);
					}
					
				}

				break;
			// Any exception in Task lands here and shows the err_load_data message.
			case EXCEPTION:
				emptyAdapter = new EmptyAdapter(PhoneServiceAct.this,
						getString(R.string.err_load_data));
				listView1.setAdapter(emptyAdapter);

				break;
			default:
				break;
			}
			// Runs for every message code, default included, so each load ends with the bar
			// hidden.
			mProgressBar01.setVisibility(View.GONE);
		}
	};

	/**
	 * 拨打电话
	 * 
	 * @param phoneNum
	 */
	private void showDailog(final String phoneNum) {

		// The positive button places the call with ACTION_CALL on "tel:" plus the number; the
		// negative button only closes the dialog.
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
				PhoneServiceHandler myDetailHandler = new PhoneServiceHandler();
				xr.setContentHandler(myDetailHandler);
				InputStream in = url.openStream();
				try {
					// The stream is closed in finally whether or not parsing throws.
					xr.parse(new InputSource(in));
				} finally {
					in.close();
				}

				// Assigned only after a successful parse, so on failure list1 keeps its previous
				// contents.
				list1 = myDetailHandler.getList1();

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
	private class EfficAdapter1 extends BaseAdapter {

		LayoutInflater inflater;
		private Context context;

		public EfficAdapter1(Context context) {

			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		/**
		 * Reads list1 on every call, so it reflects the list that Task assigned most recently.
		 */
		public int getCount() {
			return list1.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// New rows inflate phone_service_detail2 and cache their views in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.phone_service_detail2, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.titleId);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.callImageId);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Only the category name is bound; the cached image view is not given content or a
			// listener here.
			holder.title.setText(list1.get(position).getName());

			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView imageView;

		}

	}
}
