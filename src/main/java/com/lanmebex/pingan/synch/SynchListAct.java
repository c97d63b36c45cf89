/*
 * Shows a list of sync targets fetched as XML from the server and lets the user switch each one
 * on, with an account and password, or off. work starts Task on a background thread; Task parses
 * the reply with AppStartHandler and posts the SynBean list to myHandler, which installs the list
 * and adapter on the main thread. Tapping a row whose syns is "0" opens a credentials dialog, and
 * "1" opens a confirmation. Both call work1, whose Task1 parses the reply with CommentHandler into
 * stateBean and then signals myHandler1. The result dialog's button calls work again, so the list
 * is refetched after every change.
 */
package com.lanmebex.pingan.synch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.comment.bean.Comment;
import com.lanmebex.pingan.comment.bean.CommentHandler;
import com.lanmebex.pingan.latestnews.recordnews.bean.SynBean;
import com.lanmebex.pingan.latestnews.recordnews.parser.AppStartHandler;
import com.lanmebex.pingan.telecom.bean.StateBean;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.LanmebexUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SynchListAct extends Activity {
	/**
	 * OK goes only to myHandler and OK1 only to myHandler1, while both handlers use EXCEPTION for
	 * a failed request.
	 */
	private final int OK = 20101116;
	private final int OK1 = 20101202;
	private final int EXCEPTION = -1;
	private ListView listView;
	private EmptyAdapter emptyAdapter;
	/**
	 * Replaced as a whole only on the main thread in myHandler; EfficAdapter reads this field
	 * directly, so an existing adapter sees the new list.
	 */
	private List<SynBean> list = new ArrayList<SynBean>();
	private EfficAdapter efficAdapter;
	private ProgressBar mProgressBar01;
	private ImageView backBtn;
	private String userid = "";
	View textEntryView = null;
	/**
	 * onCreate appends userid once; the enable requests built in showDailog use this value.
	 */
	String url2 = Configuration.SETTING_SYN_URL;
	private Comment comment = new Comment();
	private StateBean stateBean = new StateBean();
	private String synids = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.synch_list);
		// userid goes into all three request URLs: the list fetch, enable and cancel.
		userid = LanmebexUtil.getUserID(this);
		url2 = url2 + "&userid=" + userid;
		listView = (ListView) findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setLongClickable(true);
		mProgressBar01 = (ProgressBar) findViewById(R.id.myProgressBar1);
		mProgressBar01.setIndeterminate(false);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SynchListAct.this.dispatchKeyEvent(new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				SynchListAct.this.dispatchKeyEvent(new KeyEvent(
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				finish();
			}
		});
		String url = Configuration.GET_UPDATE_FLAG + "&userid=" + userid;
		work(url);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows 0 to 3 react, and each uses synId position + 1. For example, row 2
				// with syns "0" calls showDailog(3, its title, true). Other syns values do
				// nothing, and a list shorter than the tapped row throws inside the try and is
				// only printed.
				try {
					if(position==0){
						if("0".equals(list.get(0).getSyns())){
							SynchListAct.this.showDailog(1, list.get(0).getSynt(),true);
						}else if("1".equals(list.get(0).getSyns())){
							SynchListAct.this.showDialog2("提示", "确认要取消同步吗？",1);
						}
					}else if(position==1){
						if("0".equals(list.get(1).getSyns())){
							SynchListAct.this.showDailog(2, list.get(1).getSynt(),true);
						}else if("1".equals(list.get(1).getSyns())){
							SynchListAct.this.showDialog2("提示", "确认要取消同步吗？",2);
						}
					}else if(position==2){
						if("0".equals(list.get(2).getSyns())){
							SynchListAct.this.showDailog(3, list.get(2).getSynt(),true);
						}else if("1".equals(list.get(2).getSyns())){
							SynchListAct.this.showDialog2("提示", "确认要取消同步吗？",3);
						}
					}else if(position==3){
						if("0".equals(list.get(3).getSyns())){
							SynchListAct.this.showDailog(4, list.get(3).getSynt(),true);
						}else if("1".equals(list.get(3).getSyns())){
							SynchListAct.this.showDialog2("提示", "确认要取消同步吗？",4);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {// 判断标志位
			case EXCEPTION:
				emptyAdapter = new EmptyAdapter(SynchListAct.this,
						getString(R.string.err_load_data));
				listView.setAdapter(emptyAdapter);
				break;
			case OK:
				// The cast is unchecked; Task always posts AppStartHandler's list with OK.
				list = (List<SynBean>) msg.obj;
				if (list.size() == 0) {
					emptyAdapter = new EmptyAdapter(SynchListAct.this,
							getString(R.string.load_data_empty_for_search));
					listView.setAdapter(emptyAdapter);
				} else {
					// Because the && short-circuits, getAdapter is only compared once efficAdapter
					// exists. If efficAdapter is already showing, notifying it is enough; after a
					// first load, or after an empty or error adapter, a new one is installed.
					if (efficAdapter != null
							&& listView.getAdapter().equals(efficAdapter)) {
						efficAdapter.notifyDataSetChanged();
					} else {
						efficAdapter = new EfficAdapter(SynchListAct.this);
						listView.setAdapter(efficAdapter);
					}
				}
				break;
			}
			// The progress bar is hidden after every message, including an error.
			mProgressBar01.setVisibility(View.GONE);
		}
	};

	private class EfficAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater myInflater;

		public EfficAdapter(Context context) {
			this.context = context;
			myInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the SynBean; the code shown here reads beans from list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				holder = new HolderView();
				convertView = myInflater.inflate(R.layout.synch_list_detail,
						null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.synch_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.synch_name);
				holder.state = (TextView) convertView
				.findViewById(R.id.synch_state);
				convertView.setTag(holder);
			} else
				holder = (HolderView) convertView.getTag();
			// Only "1" shows the sysn1mg image and the state label; any other value uses syn0mg
			// and makes the label INVISIBLE, which keeps its space in the layout.
			if("1".equals(list.get(position).getSyns())){
				holder.imageView.setImageBitmap(LanmebexUtil.returnRateBitMap(list.get(position).getSysn1mg()));
				holder.state.setVisibility(View.VISIBLE);
			}else{
				holder.imageView.setImageBitmap(LanmebexUtil.returnRateBitMap(list.get(position).getSyn0mg()));
				holder.state.setVisibility(View.INVISIBLE);
			}
			holder.title.setText(list.get(position).getSynt());
			return convertView;
		}

		private class HolderView {
			ImageView imageView;
			TextView title;
			TextView state;
		}
	}

	private class Task extends Thread {
		String path = "";

		public Task(String url) {
			path = url;
		}

		public void run() {
			try {
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				AppStartHandler visitorHandler = new AppStartHandler();
				xr.setContentHandler(visitorHandler);
				InputStream is = url.openStream();
				try {
					xr.parse(new InputSource(is));
				} finally {
					// The stream is closed even when parsing fails, and the exception still
					// reaches the catch, which sends EXCEPTION.
					is.close();
				}
				// 列表交给主线程，和适配器一起换
				myHandler.obtainMessage(OK, visitorHandler.getList()).sendToTarget();
			} catch (Exception e) {
				myHandler.sendEmptyMessage(EXCEPTION);
			}
		}
	}

	/**
	 * Shows the progress bar, then fetches and parses on a new thread; the result comes back
	 * through myHandler.
	 */
	private void work(String path) {
		mProgressBar01.setVisibility(View.VISIBLE);
		mProgressBar01.setMax(100);
		mProgressBar01.setProgress(0);
		Task task = new Task(path);
		task.start();
	}
	
	/**
	 * Asks for an account and password for synId; open is passed through to work1.
	 */
	private void showDailog(final int synId,String message,final boolean open) {
		textEntryView = LayoutInflater.from(SynchListAct.this).inflate(
				R.layout.alert_dialog_text_entry1, null);
		new AlertDialog.Builder(SynchListAct.this).setMessage(message).setView(textEntryView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				EditText name = (EditText) textEntryView
						.findViewById(R.id.username_edit);
				// After trim, whitespace-only input counts as empty. The entry dialog has already
				// closed by then, so after the warning the user must tap the row again.
				String account = name.getText().toString().trim();
				
				EditText pwd = (EditText) textEntryView
						.findViewById(R.id.password_edit);
				String password = pwd.getText().toString().trim();
				if(account==null||password==null||"".equals(account)||"".equals(password)){
					new AlertDialog.Builder(SynchListAct.this).setMessage("账号或密码不能为空").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).show();
					return;
				}
				// Uri.encode keeps characters such as & or = in the credentials from breaking the
				// query; for example "a&b" becomes "a%26b". Enabling uses type=1 and cancelling
				// uses type=2.
				work1(url2+"&type=1"+"&synid=" + synId+"&syn_username="+Uri.encode(account)+"&syn_pwd="+Uri.encode(password),synId,open);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		}).show();

	}
	
	@SuppressWarnings("unused")  
	private void work1(String path,int i,boolean open) {
		mProgressBar01.setVisibility(View.VISIBLE);
		mProgressBar01.setMax(100);
		mProgressBar01.setProgress(0);
		Task1 task = new Task1(path,i,open);
		task.start();
	}

	private boolean open = false;

	Handler myHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {// 判断标志位
			case EXCEPTION:
				SynchListAct.this.showDialog("错误消息",
						getString(R.string.err_decoration));
				break;
			case OK1:
				
				// Shows the server's description from the stateBean that Task1 stored just before
				// sending OK1.
				SynchListAct.this.showDialog("提示",stateBean.getDesc());
				
				break;
			}
			mProgressBar01.setVisibility(View.GONE);
		}
	};

	private class Task1 extends Thread {
		private String path = "";
		/**
		 * Stores only the path; the i and isopen arguments are not kept.
		 */
		@SuppressWarnings("unused")  
		public Task1(String path,int i,boolean isopen) {
			this.path = path;
		}
		
		public void run() {
			try {
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				CommentHandler myExampleHandler = new CommentHandler();
				xr.setContentHandler(myExampleHandler);
				InputStream is = url.openStream();
				try {
					xr.parse(new InputSource(is));
				} finally {
					is.close();
				}

				// These fields are replaced on each success only, so after a failure they keep
				// their earlier values.
				comment = myExampleHandler.getParsedData();
				stateBean = myExampleHandler.getStateBean();
				myHandler1.sendEmptyMessage(OK1);
			} catch (Exception e) {
				// 只记录异常类型，异常信息可能含有带账号密码的请求地址
				Log.i("---------exception in sharenewtext---------", e
						.getClass().getName());
				myHandler1.sendEmptyMessage(EXCEPTION);
			}

		}

	}
	/**
	 * The only button reloads the list, so after any enable or cancel result, including an error,
	 * the rows are fetched again.
	 */
	private void showDialog(String title, String message) {
		new AlertDialog.Builder(SynchListAct.this).setTitle(title).setMessage(
				message).setNegativeButton("确 定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String url = Configuration.GET_UPDATE_FLAG + "&userid=" + userid;
						work(url);
					}
				}).show();
	}
	
	private void showDialog2(String title, String message, final int syId) {
		new AlertDialog.Builder(SynchListAct.this).setTitle(title).setMessage(
				message).setPositiveButton("确 定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				        // Built from SETTING_SYN_URL rather than url2, adding userid itself;
				        // cancelling sends no credentials.
				        work1(Configuration.SETTING_SYN_URL+ "&userid=" + userid
								+ "&type=2" + "&synid=" + syId, syId, false);
							}
				}).setNegativeButton("取 消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
	}
}
