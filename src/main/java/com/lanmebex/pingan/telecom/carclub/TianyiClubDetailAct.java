/*
 * Shows one car club's details in a single ListView with four tabs: introduction, activities,
 * comments and members. Each tab loads from the same base URL with a type of 1 to 4, and tabs 1 to
 * 3 also send a page number and page size. work() shows the progress bar and starts a TaskWork
 * thread, which parses the XML reply with CarClubDetHandler and posts the result back to the main
 * thread. There the result replaces or extends the tab's field, and messageListener puts the
 * matching adapter on the list. A fling that reaches the last row while no load is showing fetches
 * the next page and appends it.
 */
package com.lanmebex.pingan.telecom.carclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.applist.AppList;
import com.lanmebex.pingan.business.bean.Comments;
import com.lanmebex.pingan.friend.FriendActivity;
import com.lanmebex.pingan.reply.ReplyActivity;
import com.lanmebex.pingan.telecom.bean.CarClubDetail;
import com.lanmebex.pingan.telecom.bean.CarClubDoings;
import com.lanmebex.pingan.telecom.bean.CarClubMember;
import com.lanmebex.pingan.telecom.carclub.parser.CarClubDetHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.UserConst;
import com.lanmebex.util.LanmebexUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 车友会详情
 * 
 * */
public class TianyiClubDetailAct extends Activity implements OnTouchListener, OnGestureListener {

	/**
	 * The four tab buttons for tab_index 0 to 3; setButtonBackground gives the one that matches
	 * tab_index the selected look.
	 */
	private Button Button01;

	private Button Button02;

	private Button Button03;
	
	private Button Button04;

	/**
	 * Assigned from an ImageButton, which is an ImageView subclass; a click opens
	 * ClubCommentActivity with reply_type "1" for the club held in carClubDetail.
	 */
	private ImageView club_bd;

	private ImageView add_car_club;

	/**
	 * Rows per page requested for the activities tab, sent as cfga_size together with cfga_page.
	 */
	private static final int cfga_size = 10;

	/**
	 * Rows per page requested for the comments tab, sent as cm_size together with cm_page.
	 */
	private static final int cm_size = 10;

	/**
	 * Rows per page requested for the members tab, sent as cfgu_size together with cfgu_page.
	 */
	private static final int cfgu_size = 10;

	private ListView listView;

	/**
	 * Replaces the list's adapter when a tab has nothing to show or a load failed, so the list
	 * shows a single message row.
	 */
	private EmptyAdapter emptyAdapter;

	/**
	 * 下拉滑动手势
	 * */
	private GestureDetector mGestureDetector;

	/**
	 * One adapter per tab, created on first use and reused while it is still the list's adapter;
	 * once another adapter has been set on the list, a fresh one is built.
	 */
	private EfficientAdapter1 Adapter1;

	private EfficientAdapter2 Adapter2;

	private EfficientAdapter3 Adapter3;
	
	private EfficientAdapter4 Adapter4;

	private TextView club_name;

	private ImageView club_image;

	/**
	 * Also serves as the busy flag: work() shows it, messageListener hides it, and onFling starts
	 * a new page only while it is not visible.
	 */
	private ProgressBar progressBar;
	
	/**
	 * What messageListener receives: TASK_COMPLETE after a parse, TASK_UNCOMPLETE when the request
	 * or the parse threw.
	 */
	public static final int TASK_COMPLETE = 20101010;

	public static final int TASK_UNCOMPLETE = -1;
	
	private TextView club_qq;

	/**
	 * getStringExtra returns null when the extra is absent, and the concatenation then writes the
	 * text null into every URL.
	 */
	private String clubId = "";
	
	/**
	 * A non-empty value makes the call button offer to dial this number; an empty value shows a
	 * no-contact message instead.
	 */
	private String addClubPhone = "";
	
	/**
	 * Current tab, 0 to 3; it indexes tab_url and picks the adapter when a result arrives.
	 */
	private int tab_index = 0;
	
	/**
	 * One request URL per tab. Before each fresh fetch or page fetch the entry is rebuilt with the
	 * page number, so the entry always holds the last URL requested for that tab.
	 */
	private String[] tab_url = new String[4];
	
	private String userid = "";
	
	/**
	 * Starts as an empty instance, so the getters can be called before the first load; a tab 0
	 * result replaces it with the parser's object.
	 */
	private CarClubDetail carClubDetail = new CarClubDetail();

	/**
	 * These lists are replaced by the parser's list on a fresh load and appended to on a page
	 * load; the adapters read the field on every call, so a replacement shows without a new
	 * adapter.
	 */
	private List<CarClubDoings> carClubDoingsList = new ArrayList<CarClubDoings>();

	private List<Comments> carClubCommentList = new ArrayList<Comments>();
	
	private List<CarClubMember> carClubMemberList = new ArrayList<CarClubMember>();
	
	/**
	 * The page last requested for each tab, starting at 1; a fresh load resets it to 1 and onFling
	 * pre-increments it before building the next URL.
	 */
	private int cfga_page = 1;

	private int cm_page = 1;
	
	private int cfgu_page = 1;
	
	/**
	 * Request code used when the comments tab starts ClubCommentActivity; onActivityResult matches
	 * it to reload.
	 */
	public static final int COMMENT_RESULT = 20101024;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both extras are read before the URLs are built, because clubId goes into each URL.
		clubId = getIntent().getStringExtra("clubId");
		addClubPhone = getIntent().getStringExtra("addClubPhone");
		this.userid = LanmebexUtil.getUserID(this);
		// The tab 0 URL carries no page parameters. With userid u1 and clubId 7, the tab 2 entry
		// ends in &userid=u1&cfgi=7&type=3, so the base URL is expected to carry a query string
		// already.
		tab_url[0] = Configuration.GET_CARCLUB_URL + "&userid=" + userid + "&cfgi=" + clubId+"&type=1";
		tab_url[1] = Configuration.GET_CARCLUB_URL + "&userid=" + userid + "&cfgi=" + clubId+"&type=2";
		tab_url[2] = Configuration.GET_CARCLUB_URL + "&userid=" + userid + "&cfgi=" + clubId+"&type=3";
		tab_url[3] = Configuration.GET_CARCLUB_URL + "&userid=" + userid + "&cfgi=" + clubId+"&type=4";
		
		// Android requires window features to be requested before setContentView, or the call
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.club_detail);

		// The activity is its own gesture listener. Disabling long press keeps a held finger from
		// being taken as a long press, so the gesture can still end as a fling.
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setIndeterminate(false);

		club_image = (ImageView) findViewById(R.id.club_image);

		club_name = (TextView) findViewById(R.id.club_name);

		club_bd = (ImageButton) findViewById(R.id.club_bd);
		club_bd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				// Any exception from building or starting the intent is swallowed, and the button
				// then does nothing.
				try{			
					Intent intent = new Intent();
					intent.setClass(TianyiClubDetailAct.this, ClubCommentActivity.class);
					intent.putExtra("reply_type", "1");
					intent.putExtra("cfgi", carClubDetail.getId());
					intent.putExtra("comment_tip", carClubDetail.getName());
					intent.putExtra("button_text", "签 到");
					startActivity(intent);
				}catch(Exception e){
				}	
			}

		});

		add_car_club = (ImageButton) findViewById(R.id.club_call);
		add_car_club.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty phone string shows an information dialog with only a confirm button,
				// instead of offering a call.
				if(!"".equals(addClubPhone)){
					new AlertDialog.Builder(TianyiClubDetailAct.this).setTitle("提示消息").setMessage(
							"拨打电话加入该车友会").setPositiveButton("确 定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL dials at once rather than opening the dialer, which on
							// Android needs the CALL_PHONE permission.
							Uri uri = Uri.parse("tel:" + addClubPhone);
							Intent it = new Intent(Intent.ACTION_CALL, uri);
							startActivity(it);
						}
					}).setNegativeButton("取 消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();
				}else{
					new AlertDialog.Builder(TianyiClubDetailAct.this).setTitle("提示消息").setMessage(
					"暂无联系方式").setNegativeButton("确 定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							}
					    }).create().show();
				}
			}
		});

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending a down and an up back key lets the activity's own back handling run;
				// finish() then closes the screen.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
				finish();
			}
		});

		// Opens AppList on top of this screen without finishing it.
		ImageButton homeBtn = (ImageButton) findViewById(R.id.homeBtn);
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(TianyiClubDetailAct.this, AppList.class);
				startActivity(i);
			}
		});

		listView = (ListView) findViewById(R.id.list);
		// Every touch on the list goes to the gesture detector through onTouch, which is how
		// paging by fling is detected.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnTouchListener(this);
		listView.setLongClickable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(tab_index==1){
					
				}else if(tab_index==2){
					
				}
			}
		});

		// Tab 0 never fetches on a click; it shows whatever carClubDetail is held, even after an
		// empty or failed load.
		Button01 = (Button) findViewById(R.id.Button01);
		Button01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_index = 0;
				setButtonBackground();
					if (Adapter1 != null && listView.getAdapter().equals(Adapter1)) {
						Adapter1.notifyDataSetChanged();
					} else {
						Adapter1 = new EfficientAdapter1(TianyiClubDetailAct.this);
						listView.setAdapter(Adapter1);
					}				
			}
		});

		Button02 = (Button) findViewById(R.id.Button02);
		Button02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fetches page 1 only when nothing is held, so a tab that came back empty fetches
				// again on every click; otherwise the held list is shown.
				tab_index = 1;
				setButtonBackground();	
				if (carClubDoingsList.size() == 0) {
					cfga_page =1;
					tab_url[1] = Configuration.GET_CARCLUB_URL + "&userid="+userid + "&cfgi="+ clubId+"&type=2" + "&cfga_page=" + cfga_page + "&cfga_size=" + cfga_size;
					work(tab_url[tab_index], false);
				} else {
					if (Adapter2 != null && listView.getAdapter().equals(Adapter2)) {
						Adapter2.notifyDataSetChanged();
					} else {
						Adapter2 = new EfficientAdapter2(TianyiClubDetailAct.this);
						listView.setAdapter(Adapter2);
					}
				}
			}
		});
		
		Button03= (Button) findViewById(R.id.Button03);
		Button03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_index = 2;
				setButtonBackground();
				// Same rule as the activities tab, using the comment list and cm_page.
				if (carClubCommentList.size() == 0) {
					cm_page =1;
					tab_url[2] = Configuration.GET_CARCLUB_URL + "&userid="+userid + "&cfgi="+ clubId+"&type=3"+ "&cm_page=" + cm_page + "&cm_size=" + cm_size;
					work(tab_url[tab_index], false);
				} else {
					if (Adapter3 != null && listView.getAdapter().equals(Adapter3)) {
						Adapter3.notifyDataSetChanged();
					} else {
						Adapter3 = new EfficientAdapter3(TianyiClubDetailAct.this);
						listView.setAdapter(Adapter3);
					}
				}
			}
		});
		
		Button04= (Button) findViewById(R.id.Button04);
		Button04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_index = 3;
				setButtonBackground();
				// Same rule as the activities tab, using the member list and cfgu_page.
				if (carClubMemberList.size() == 0) {
					cfgu_page =1;
					tab_url[3] = Configuration.GET_CARCLUB_URL + "&userid="+userid + "&cfgi="+ clubId+"&type=4"+ "&cfgu_page=" + cfgu_page + "&cfgu_size=" + cfgu_size;
					work(tab_url[tab_index], false);
				} else {
					if (Adapter4 != null && listView.getAdapter().equals(Adapter4)) {
						Adapter4.notifyDataSetChanged();
					} else {
						Adapter4 = new EfficientAdapter4(TianyiClubDetailAct.this);
						listView.setAdapter(Adapter4);
					}
				}
			}
		});
		
		// tab_index is still 0 here, so the first load is the introduction.
		work(tab_url[tab_index], false);
		setButtonBackground();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 点击跟帖完成，从第一页跟新列表
		if (2 == tab_index) {
			// onResume also runs right after onCreate, but tab_index is 0 then, so this reload
			// only happens when the screen is resumed on the comments tab. onActivityResult runs
			// before onResume, so a result from the comment screen triggers a load there as well
			// as here.
			cm_page = 1;
			tab_url[2] = Configuration.GET_CARCLUB_URL + "&userid="+userid + "&cfgi="+ clubId+"&type=3"+ "&cm_page=" + cm_page + "&cm_size=" + cm_size;
			work(tab_url[tab_index], false);
		}
	}


	/**
	 * 
	 * @param url
	 *            请求页面的地址
	 * @param isAdd
	 *            是否添加到listview
	 */
	private void work(String url, boolean isAdd) {
		// Showing the bar marks a load as running, which onFling checks before it pages.
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		// Each call starts its own thread, and nothing cancels one that is still running. TaskWork
		// copies tab_index when it is built, so the result goes to the tab that asked for it.
		Thread work = new Thread(new TaskWork(url, isAdd));
		work.start();
	}
	private void setClubName(String text){

		club_name.setText(text);
		club_name.requestFocus();
		club_name.setFocusableInTouchMode(true);	
	}
	/**
	 * Created in a field initializer on the main thread, so it is bound to the main looper and
	 * both message paths run on the UI thread.
	 */
	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Chooses the adapter from the current tab_index, not from the tab whose data just
			// arrived, so a late result refreshes whichever tab is now showing.
			case TASK_COMPLETE:
				if(tab_index == 0){
					// The title changes only when a name arrived; an empty name leaves the
					// previous title in place.
					if(carClubDetail.getName() != null&& !"".equals(carClubDetail.getName())){
						setClubName(carClubDetail.getName());
					}
					// The empty message appears only when both name and description are empty; a
					// club with only a QQ number still shows the message.
					if((carClubDetail.getName() == null|| "".equals(carClubDetail.getName()))
							&&(carClubDetail.getDesc() == null|| "".equals(carClubDetail.getDesc()))){
						emptyAdapter = new EmptyAdapter(TianyiClubDetailAct.this, getString(R.string.load_data_empty_for_clubdetail));
						listView.setAdapter(emptyAdapter);
					}else{
						if (Adapter1 != null && listView.getAdapter().equals(Adapter1)) {
							Adapter1.notifyDataSetChanged();
						} else {
							Adapter1 = new EfficientAdapter1(TianyiClubDetailAct.this);	
							listView.setAdapter(Adapter1);
						} 
					} 
				} else if (tab_index == 1) {
					if (carClubDoingsList.size() == 0) {
						emptyAdapter = new EmptyAdapter(TianyiClubDetailAct.this,getString(R.string.load_data_empty_for_clubdoings));
						listView.setAdapter(emptyAdapter);
					} else {
						if (Adapter2 != null && listView.getAdapter().equals(Adapter2)) {
							Adapter2.notifyDataSetChanged();
						} else {
							Adapter2 = new EfficientAdapter2(TianyiClubDetailAct.this);
							listView.setAdapter(Adapter2);
						}
					}
				} else if (tab_index == 2) {				
					// No empty message here, because Adapter3 always has the compose row at
					// position 0, even with no comments.
					if (Adapter3 != null && listView.getAdapter().equals(Adapter3)) {
						Adapter3.notifyDataSetChanged();
					} else {
						Adapter3 = new EfficientAdapter3(TianyiClubDetailAct.this);
						listView.setAdapter(Adapter3);
					}
				}else if(tab_index == 3){
					if(carClubMemberList.size() == 0){
						emptyAdapter = new EmptyAdapter(TianyiClubDetailAct.this,getString(R.string.load_data_empty_for_clubmember));
						listView.setAdapter(emptyAdapter);
					}else{
						if (Adapter4 != null && listView.getAdapter().equals(Adapter4)) {
							Adapter4.notifyDataSetChanged();
						} else {
							Adapter4 = new EfficientAdapter4(TianyiClubDetailAct.this);
							listView.setAdapter(Adapter4);
						}
					}
				}
				break;
			// A failure replaces whatever the list showed with the error message, paging included.
			// The held lists are kept, so clicking a tab button shows them again.
			case TASK_UNCOMPLETE:
				emptyAdapter = new EmptyAdapter(TianyiClubDetailAct.this, getString(R.string.err_load_data));
				listView.setAdapter(emptyAdapter);
				break;
			}
			// Hidden on both outcomes, which lets onFling page again.
			progressBar.setVisibility(View.GONE);
		}
	};

	private void initAgain() {
		// getIntent returns the intent that started this activity, not the result data, so the tab
		// comes from the original launch extras. Integer.parseInt throws NumberFormatException on
		// non-numeric text.
		String tab = getIntent().getStringExtra("from_comment_act_tab");
		if (tab != null && !"".equals(tab)) {
			// Any number is accepted here. A value outside 0 to 3 would index past tab_url on the
			// next line.
			tab_index = Integer.parseInt(tab);
		}
		clubId = getIntent().getStringExtra("clubId");
		userid = LanmebexUtil.getUserID(this);
		if (2 == tab_index) {
			cm_page = 1;
			tab_url[2] = Configuration.GET_CARCLUB_URL + "&userid="+userid + "&cfgi="+ clubId+"&type=3"+ "&cm_page=" + cm_page + "&cm_size=" + cm_size;
		}
		// Tabs other than comments reuse their stored URL as it is, including its last page
		// number, with isAdd false.
		work(tab_url[tab_index], false);
		setButtonBackground();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only for RESULT_OK with non-null data and the COMMENT_RESULT request code; every
		// other result is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}
			switch (requestCode) {
			case COMMENT_RESULT:
				initAgain();
				break;	
			}
		}
	}
	
	/**
	 * Exactly one button gets the selected background for tab_index 0 to 3; any other value leaves
	 * all four unchanged.
	 */
	private void setButtonBackground() {
		if (tab_index == 0) {
			Button01.setBackgroundResource(R.drawable.tab_in);
			Button02.setBackgroundResource(R.drawable.tab_not_in);
			Button03.setBackgroundResource(R.drawable.tab_not_in);
			Button04.setBackgroundResource(R.drawable.tab_not_in);
		} else if (1 == tab_index) {
			Button01.setBackgroundResource(R.drawable.tab_not_in);
			Button02.setBackgroundResource(R.drawable.tab_in);
			Button03.setBackgroundResource(R.drawable.tab_not_in);
			Button04.setBackgroundResource(R.drawable.tab_not_in);
		} else if (2 == tab_index) {
			Button01.setBackgroundResource(R.drawable.tab_not_in);
			Button02.setBackgroundResource(R.drawable.tab_not_in);
			Button03.setBackgroundResource(R.drawable.tab_in);
			Button04.setBackgroundResource(R.drawable.tab_not_in);
		} else if (3 == tab_index) {
			Button01.setBackgroundResource(R.drawable.tab_not_in);
			Button02.setBackgroundResource(R.drawable.tab_not_in);
			Button03.setBackgroundResource(R.drawable.tab_not_in);
			Button04.setBackgroundResource(R.drawable.tab_in);
		}
	}
	/**
	 * 普通介绍
	 */
	private class EfficientAdapter1 extends BaseAdapter {

		private LayoutInflater mInflater;

		private Context context;

		public EfficientAdapter1(Context c) {
			context = c;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The introduction is a single row built from carClubDetail.
		 */
		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.carclub_info_list, null);
				holder = new ViewHolder();
				holder.desc = (TextView) convertView
						.findViewById(R.id.proName);
				holder.qq = (TextView) convertView.findViewById(R.id.club_qq);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text is set only when non-empty, so an empty description or QQ leaves the layout's
			// default text.
			if(!TextUtils.isEmpty(carClubDetail.getDesc())){	
				holder.desc.setText(carClubDetail.getDesc());		
			}
			if(!TextUtils.isEmpty(carClubDetail.getQq())){	
				holder.qq.setText("联系方式：QQ"+carClubDetail.getQq());		
			}
			return convertView;
		}

		class ViewHolder {
			TextView desc;
			TextView qq;
		}

	}

	/**
	 * 车友会活动
	 */
	private class EfficientAdapter2 extends BaseAdapter {

		private LayoutInflater mInflater;

		public EfficientAdapter2(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return carClubDoingsList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.clubdoing_list, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.clubdoingsTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The button is looked up and given a new listener on every call rather than kept in
			// the holder, so a recycled row's listener captures the current position.
			Button button = (Button) convertView.findViewById(R.id.clubdoings);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(TianyiClubDetailAct.this,CarClubDoingsDetAct.class);
					// The id is read from the list at click time, so the row opens the activity
					// held at that position when tapped.
					i.putExtra("cfgai",carClubDoingsList.get(position).getId());
					startActivity(i);
				}
			});
			holder.title.setText(carClubDoingsList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView title;
		}

	}

	/**
	 * 车友点评
	 */
	private class EfficientAdapter3 extends BaseAdapter{

		private LayoutInflater mInflater;

		private Context context;
		
		private Bitmap defaultIcon;
		public EfficientAdapter3(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			// The fallback avatar is decoded once per adapter, not once per row.
			defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tx2);
		}

		public int getCount() {
			// One extra row for the compose button. Comment i appears at row i + 1: with 3
			// comments there are 4 rows, and row 3 shows comment index 2.
			return carClubCommentList.size() + 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.carclub_comment_list,null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.userName);
				holder.message = (TextView) convertView.findViewById(R.id.userMessage);
				holder.time = (TextView) convertView.findViewById(R.id.userTime);
				holder.icon = (ImageView) convertView.findViewById(R.id.userImage);
				holder.has_replay_img = (ImageView) convertView.findViewById(R.id.has_replay_img);

				holder.starLayout = (LinearLayout) convertView.findViewById(R.id.starLayout);

				holder.comment = (Button) convertView.findViewById(R.id.comment);
				holder.reply = (Button) convertView.findViewById(R.id.reply);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are recycled between the compose row and comment rows, so each branch sets the
			// visibility of every widget it uses again.
			if (position == 0) {
				holder.name.setVisibility(View.GONE);
				holder.message.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
				holder.has_replay_img.setVisibility(View.GONE);
				holder.starLayout.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				holder.comment.setVisibility(View.VISIBLE);
				// setWidth takes pixels, so this width does not scale with screen density.
				holder.comment.setWidth(40);
				holder.comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{	  	
						Intent intent = new Intent();
						intent.setClass(context, ClubCommentActivity.class);
						intent.putExtra("cfgi", carClubDetail.getId());
						intent.putExtra("reply_type", "0");
						intent.putExtra("clubId", clubId);
						// Started for a result, so onActivityResult can match COMMENT_RESULT and
						// reload through initAgain.
						startActivityForResult(intent, COMMENT_RESULT);
						  }catch(Exception e){
						}	
					}
				});
			} else {
				holder.name.setVisibility(View.VISIBLE);
				// Tapping the commenter's name opens FriendActivity with that user's id; failures
				// are swallowed.
				holder.name.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try{
						Intent intent = new Intent();
						intent.putExtra("userid",
								carClubCommentList.get(position - 1).getUi());
						intent.setClass(context,
								FriendActivity.class);
						context.startActivity(intent);}catch(Exception e){
							
						}
					}
				});
				holder.message.setVisibility(View.VISIBLE);
				holder.time.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				// The reply marker shows when the comment's getCmmg value is non-empty. INVISIBLE
				// keeps its space, so rows stay aligned.
				if (!TextUtils.isEmpty(carClubCommentList.get(
						position - 1).getCmmg())) {
					holder.has_replay_img.setVisibility(View.VISIBLE);
				} else {
					holder.has_replay_img.setVisibility(View.INVISIBLE);
				}
				holder.starLayout.setVisibility(View.VISIBLE);
				holder.comment.setVisibility(View.INVISIBLE);
				holder.reply.setVisibility(View.VISIBLE);
				holder.reply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {					  	
						try{	  	
						Intent intent = new Intent();
						intent.setClass(context, ReplyActivity.class);
						intent.putExtra("type", "1");
						// The whole Comments object goes into the extra, which compiles only
						// because Comments is Serializable or Parcelable.
						intent.putExtra("rid", carClubCommentList.get(position - 1));
						context.startActivity(intent);
					    }catch(Exception e){
					    }		
					}
				});
				holder.name.setText(carClubCommentList.get(position - 1)
								.getUn());
				holder.message.setText(carClubCommentList.get(position - 1).getMd());
				holder.time.setText(carClubCommentList.get(position - 1)
						.getT_d());
				holder.reply.setText(carClubCommentList.get(position - 1)
						.getR_c());

				// The avatar address is ruby_domain joined with the comment's getUmg value; a null
				// result falls back to the default icon.
				Bitmap mIcon = UserConst.returnBitMap(Configuration.ruby_domain + carClubCommentList.get(position - 1).getUmg(), "/45_45");
				if (mIcon == null) {
					holder.icon.setImageBitmap(defaultIcon);
				} else {
					holder.icon.setImageBitmap(mIcon);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView message;
			TextView time;
			ImageView icon;
			ImageView has_replay_img;
			LinearLayout starLayout;
			Button comment;
			Button reply;
		}

	}
	/**
	 * 车友会成员
	 */
	private class EfficientAdapter4 extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap defaultIcon;

		public EfficientAdapter4(Context context) {
			mInflater = LayoutInflater.from(context);
			defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tx2);
		}
		@Override
		public int getCount() {
			return carClubMemberList.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.club_member_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.userImage);
				holder.name = (TextView) convertView.findViewById(R.id.userName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the name is bound, so the icon and time views keep whatever the layout or a
			// recycled row gave them.
			holder.name.setText(carClubMemberList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView time;
		}

	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning false for the down event lets the ListView still receive the touch and scroll
		// by itself.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Paging starts only when the last row is visible and no load is running (the progress
		// bar shows). For example, with 10 rows the last visible position is 9, and 10 == 9 + 1
		// matches.
		int lvp = listView.getLastVisiblePosition();
		int cnt = listView.getCount();
		if (cnt == lvp + 1 && progressBar.getVisibility() != View.VISIBLE) {
			// Tab 0 has no page counter, so a fling there reloads the introduction URL unchanged.
			// For tab 1, cfga_page 1 becomes 2 before the URL is built, so the second page is
			// requested. On the comments tab the count includes the compose row: 10 comments make
			// 11 rows, last position 10.
			if (tab_index == 1) {
				tab_url[1] = Configuration.GET_CARCLUB_URL + "&userid="+ userid + "&cfgi=" + clubId+"&type=2" + "&cfga_page=" + (++cfga_page) + "&cfga_size=" + cfga_size;
			}else if (tab_index == 2) {
				tab_url[2]  = Configuration.GET_CARCLUB_URL + "&userid="+ userid + "&cfgi=" + clubId+"&type=3" + "&cm_page=" + (++cm_page) + "&cm_size=" + cm_size;			
			}else if(tab_index == 3){
				tab_url[3] = Configuration.GET_CARCLUB_URL + "&userid="+ userid + "&cfgi=" + clubId+"&type=4" + "&cfgu_page=" + (++cfgu_page) + "&cfgu_size=" + cfgu_size;
			}
			work(tab_url[tab_index], true);
		}
		// Returns true whether or not a page was requested.
		return true;
	}


	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's answer, which is true only for a fling, since every other
		// callback here returns false.
		return mGestureDetector.onTouchEvent(event);
	}
	
	public class TaskWork implements Runnable {
		
		private String path;
		
		private boolean isAdd;
		
		// 发出请求时的页签，结果到时用户可能已换了页签
		private int tab = tab_index;
		
		/**
		 * Field initializers run before this body, so tab holds tab_index as it was on the calling
		 * thread.
		 */
		public TaskWork(String url, boolean isAdd) {
			this.path = url;
			this.isAdd = isAdd;
		}

		/**
		 * The result goes to the list of the tab that started the request, even if the user has
		 * changed tabs since. With isAdd false the list field is replaced by the parser's list;
		 * with true the new page is appended to the list already held.
		 */
		public void run() {
			try {
				// Network and parsing run on this worker thread; only the posted runnable touches
				// the activity's fields.
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				final CarClubDetHandler myExampleHandler = new CarClubDetHandler();
				xr.setContentHandler(myExampleHandler);
				InputStream in = url.openStream();
				try {
					xr.parse(new InputSource(in));
				} finally {
					// The stream is closed even when parsing throws, before the exception reaches
					// the outer catch.
					in.close();
				}
				// 在主线程里换数据，ListView 不会在通知前看到新条数
				messageListener.post(new Runnable() { public void run() {
				// The runnable captures the final handler object, so it reads the parsed results
				// after the worker has finished.
				if (tab == 0) {
					carClubDetail = myExampleHandler.getCarClubDetail();
				}else if (tab == 1) {
					// Appending grows the list object the field holds now, for example page 1 with
					// 10 rows plus page 2 with 10 rows gives 20 rows.
					if (!isAdd) {
						carClubDoingsList = myExampleHandler
								.getCarClubDoingsList();
					} else {						
						carClubDoingsList.addAll(myExampleHandler.getCarClubDoingsList());
					}
				} else if (tab == 2) {
					if (!isAdd) {
						carClubCommentList = myExampleHandler.getCarClubCommentList();
					} else {
						carClubCommentList.addAll(myExampleHandler.getCarClubCommentList());
					}
				} else if(tab == 3){
					if (!isAdd) {
						carClubMemberList = myExampleHandler.getCarClubMemberList();
					} else {
						carClubMemberList.addAll(myExampleHandler.getCarClubMemberList());
					}
				}
				// Handled right after the field has been assigned, so no layout pass sees the
				// new data before the adapter is told. Any exception, including a network or
				// parse failure, sends TASK_UNCOMPLETE instead.
				messageListener.handleMessage(messageListener.obtainMessage(TASK_COMPLETE));
				}});
			} catch (Exception e) {
				// A failure is delivered through the handler's queue, so the UI work still happens
				// on the main thread.
				messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
		}
	}

	
}
