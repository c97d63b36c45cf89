/*
 * Shows a user's profile page: a header with avatar and account name, the device's current address
 * for the device's own user, and a menu list whose rows open related screens. onCreate compares
 * the "userid" extra with LanmebexUtil.getUserID to decide whether the page belongs to the
 * device's own user, picks the matching title and icon arrays, starts location updates and
 * launches a background fetch of the profile XML; onResume launches a second fetch for per-row
 * counts. Each worker thread parses XML with a SAX handler, stores the result in a shared field
 * (user or userStats) and signals a main-thread Handler, which rewrites the list titles and
 * refreshes the adapter. Location fixes are shifted by GPSCorrect offsets, kept in
 * my_latitude/my_longitude, turned into address text and handed to the friend list screen.
 */
package com.lanmebex.pingan.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmebex.pingan.GPSCorrect;
import com.lanmebex.pingan.GPSData;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.ViewWebImageActivity;
import com.lanmebex.pingan.applist.AppList;
import com.lanmebex.pingan.contact.ContactActivity;
import com.lanmebex.pingan.contact.bean.ContactHandler;
import com.lanmebex.pingan.friend.bean.User;
import com.lanmebex.pingan.friend.bean.UserHandler;
import com.lanmebex.pingan.friend.bean.UserStatsBean;
import com.lanmebex.pingan.friend.bean.UserStatsHandler;
import com.lanmebex.pingan.messagecenter.LanmeBexMessageCenterActivity;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.UserConst;
import com.lanmebex.util.LanmebexUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FriendActivity extends Activity{

	private User user = new User();
	private UserStatsBean userStats = new UserStatsBean();
	/**
	 * True when the shown user id equals this device's stored user id; it selects the five-row
	 * menu with itemClickListener1 instead of the four-row menu with itemClickListener2, and
	 * decides which rows get counts.
	 */
	private boolean isMaster = false;
	private String userId = "";
	/**
	 * listTitle and drawable are parallel arrays read by the adapter at the same row position, so
	 * both must be filled with matching lengths; the empty initial arrays keep the list empty
	 * until onCreate fills them.
	 */
	private String[] listTitle = new String[0];
	private Drawable[] drawable = new Drawable[0];
	private ImageView friend_image;
	private TextView friend_account,myLocation;
	private ListView listView;
	private ImageButton friend_private,friend_add;
	private ProgressBar friendProgressBar;
	/**
	 * Values of Message.what sent by the worker threads to the two handlers; UPDATA_IMAGE is
	 * instead used as the request code for InformationActivity.
	 */
	public static final int TASK1_COMPLETE = 20100528;
	public static final int TASK1_UNCOMPLETE = -1;
	public static final int TASK2_COMPLETE = 20100529;
	public static final int TASK2_UNCOMPLETE = -2;
	public static final int UPDATA_IMAGE = 20100903;
	private EfficientAdapter adapter;
	private LocationManager mLocationManager01;
	private Location mLocation01;
	/**
	 * Corrected coordinates, written by getLocation; they stay 0 until a fix arrives, and
	 * getAddressbyGeoPoint treats exactly (0,0) as no location.
	 */
	private double my_latitude = 0;
	private double my_longitude = 0;
	public static final double my_range = 1.0E8D;
	
	// 不加载服务器XML中的外部实体
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			// Every external entity reference resolves to an empty input, so parsing continues
			// with nothing substituted rather than reading the referenced resource.
			return new InputSource(new StringReader(""));
		}
	};
	
	public final LocationListener mLocationListener01 = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Each new fix from either registered provider recomputes the corrected coordinates
			// and rewrites the location text.
			getLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * 当前设备所有者时listview的点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener1 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow the order of user_friend_list_items1 and the five drawables set in
			// onCreate; row 2, the message center, exists only on the device owner's page.
			switch (position) {
			case 0:
				startInformationActivity();
				break;
			case 1:
				startFriendHistoryActivity();
				break;
			case 2:
				startLanmeBexMessageCenterActivity();
				break;
			case 3:
				startMyFriendActivity();
				break;
			case 4:
				startPropertyActivity();
				break;
			}

		}
	};
	
	/**
	 * 非当前设备所有者时listview的点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The four-row menu has no message center row, so after row 1 every target sits one
			// position earlier than in itemClickListener1.
			switch (position) {
			case 0:
				startInformationActivity();
				break;
			case 1:
				startFriendHistoryActivity();
				break;
			case 2:
				startMyFriendActivity();
				break;
			case 3:
				startPropertyActivity();
				break;
			}
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_add_friend);

		// The "isDelTitled" extra lets the caller hide the title bar of this page.
		boolean hideTitle = getIntent().getBooleanExtra("isDelTitled", false);
		if (hideTitle) {
			RelativeLayout friendTitle = (RelativeLayout) findViewById(R.id.friendTitle);
			friendTitle.setVisibility(View.GONE);
		}
		// isMaster must be known before initView, because initView picks the list click listener
		// from it.
		this.userId = (String) getIntent().getExtras().get("userid");
		this.isMaster = LanmebexUtil.getUserID(FriendActivity.this).equals(
				userId);
		
		// initView has to run first because getLocation below writes into the myLocation view.
		this.initView();
		mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocation01 = getLocationPrivider(mLocationManager01);
		getLocation(mLocation01);
		// Both providers feed the same listener, each at most every 2000 ms and after a move of at
		// least 10 m; onDestroy unregisters it.
		mLocationManager01.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				2000, 10, mLocationListener01);
		mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				2000, 10, mLocationListener01);
		if (this.isMaster) {
			listTitle = getResources().getStringArray(
					R.array.user_friend_list_items1);
			// Icon order must match the title order in user_friend_list_items1; the else branch
			// mirrors this for the four-row array.
			drawable = new Drawable[5];
			drawable[0] = getResources().getDrawable(R.drawable.friend_zl);
			drawable[1] = getResources().getDrawable(R.drawable.friend_lsjl);
			drawable[2] = getResources().getDrawable(R.drawable.friend_xx);
			drawable[3] = getResources().getDrawable(R.drawable.friend_hy);
			drawable[4] = getResources().getDrawable(R.drawable.friend_bd);

			myLocation.setVisibility(View.VISIBLE);
			friend_private.setVisibility(View.GONE);
			friend_add.setVisibility(View.GONE);

		} else {
			listTitle = getResources().getStringArray(
					R.array.user_friend_list_items2);
			drawable = new Drawable[4];
			drawable[0] = getResources().getDrawable(R.drawable.friend_zl);
			drawable[1] = getResources().getDrawable(R.drawable.friend_lsjl);
			drawable[2] = getResources().getDrawable(R.drawable.friend_hy);
			drawable[3] = getResources().getDrawable(R.drawable.friend_bd);

			myLocation.setVisibility(View.GONE);
			friend_private.setVisibility(View.VISIBLE);
			friend_add.setVisibility(View.VISIBLE);

		}
		// The user id is appended as a query parameter when present; otherwise the bare profile
		// URL is requested.
		String url1 = userId == null ? Configuration.GET_USER_DATA_URL
				: Configuration.GET_USER_DATA_URL + "&userid=" + userId;
		this.work(url1);
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate, so the counts are
		// requested again each time the user comes back from a screen opened from this menu.
		String url2 = userId == null ? Configuration.GET_FRIEND_ALL_COUNT_URL
				: Configuration.GET_FRIEND_ALL_COUNT_URL + "&userid=" + userId;
		this.work1(url2);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		//解除绑定注册位置
		if (mLocationManager01 != null) {
			// Unregistering stops fixes from reaching getLocation after the activity is destroyed.
			mLocationManager01.removeUpdates(mLocationListener01);
		}
		super.onDestroy();
	}
	
	/**
	 * 实例化对象
	 */
	private void initView() {

		friend_image = (ImageView) this.findViewById(R.id.friend_image);
		friend_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent intent=new Intent();   
					intent.setClass(FriendActivity.this, ViewWebImageActivity.class);   
					// The full image address is Configuration.ruby_domain followed by the icon
					// path from the parsed profile; any failure to start the viewer is ignored.
					intent.putExtra("URI",Configuration.ruby_domain+user.getIcon());
					startActivity(intent);
				}catch(Exception e){}
			}
		});
		
		friend_account = (TextView) this.findViewById(R.id.friend_account);
		myLocation=(TextView) this.findViewById(R.id.myLocation);
		friend_private = (ImageButton) this.findViewById(R.id.friend_private);
		friend_add = (ImageButton) this.findViewById(R.id.friend_add);
		friend_private.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent intent=new Intent();
					intent.setClass(FriendActivity.this, ContactActivity.class);  
					// The shown user's id is passed as the recipient under the "to" key.
					intent.putExtra("to", userId);
					startActivity(intent);
				}catch(Exception e){}
			}
		});
		friend_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request runs on a new thread; its results are shown through
				// messageListener1.post, which runs the dialog code on the main thread that owns
				// that Handler.
				new Thread(new Runnable() { public void run() {
				try{
					// The sender is this device's user and the "to" parameter is the user shown on
					// the page.
					StringBuilder sb=new StringBuilder(Configuration.GET_ADD_FRIEND_URL);
					sb.append("&userid=").append(LanmebexUtil.getUserID(FriendActivity.this));
					sb.append("&to=").append(userId);
					URL url = new URL(sb.toString());
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
					ContactHandler myExampleHandler = new ContactHandler();
					xr.setContentHandler(myExampleHandler);
					// This request and parse run on a worker thread; the dialogs are shown on the main
					// thread. Any failure, including a missing parsed result, shows the generic
					// "加好友失败" dialog. On success the server's display text is shown as is.
					InputStream is = url.openStream();
					try {
						xr.parse(new InputSource(is));
					} finally {
						is.close();
					}
					final StringBuilder message=new StringBuilder(myExampleHandler.getParsedData().getDisplay());
					messageListener1.post(new Runnable() { public void run() {
					new AlertDialog.Builder(FriendActivity.this).setMessage(message.toString()) 
				    .setPositiveButton("确 定", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        }
				    }).show();
					}});
				} catch (Exception e) {
					messageListener1.post(new Runnable() { public void run() {
					new AlertDialog.Builder(FriendActivity.this).setMessage("加好友失败!请重试") 
				    .setPositiveButton("确 定", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        }
				    }).show();
					}});
				}	
				}}).start();
			}
		});
		
		listView = (ListView) findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The listener is chosen once; isMaster is not changed after onCreate.
		if (this.isMaster) {
			listView.setOnItemClickListener(itemClickListener1);
		} else {
			listView.setOnItemClickListener(itemClickListener2);
		}
		adapter = new EfficientAdapter(this);
		listView.setAdapter(adapter);
		
		friendProgressBar = (ProgressBar) findViewById(R.id.friendProgressBar);
		friendProgressBar.setIndeterminate(false);
		ImageButton homeBtn = (ImageButton) findViewById(R.id.homeBtn);
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass(FriendActivity.this, AppList.class);
				startActivity(i);
			}
		});
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A full back key press, down then up, is dispatched before finishing, so key
				// handling for back still sees the press.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
				finish();
			}
		});
	}

	/**
	 * 开启个人信息页面
	 */
	private void startInformationActivity() {
		try{
			Intent intent = new Intent();
			intent.putExtra("User_Id", this.userId);
			intent.putExtra("User_Account", this.user.getUser_name());
			intent.putExtra("User_Image", this.user.getIcon());
			intent.setClass(FriendActivity.this, InformationActivity.class);
			// Started for a result under UPDATA_IMAGE; onActivityResult then replaces the avatar
			// with the bitmap it returns.
			this.startActivityForResult(intent, FriendActivity.UPDATA_IMAGE);
		}catch(Exception e){}
	}

	/**
	 * 开启历史记录页面
	 */
	private void startFriendHistoryActivity() {
		try{
			Intent intent = new Intent();
			intent.putExtra("User_Id", this.userId);
			intent.setClass(FriendActivity.this, FriendHistoryActivity.class);
			startActivity(intent);
		}catch(Exception e){}
	}

	/**
	 * 开启个人属性页面
	 */
	private void startPropertyActivity() {
		try{
			Intent intent = new Intent();
			intent.putExtra("User_Id", this.userId);
			intent.setClass(FriendActivity.this, PropertyActivity.class);
			startActivity(intent);
		}catch(Exception e){}
	}

	/**
	 * 开启个人好友页面
	 */
	private void startMyFriendActivity() {
		try{
			Intent intent = new Intent();
			intent.setClass(FriendActivity.this, MyFriendActivity.class);
			intent.putExtra("User_Id", this.userId);
			// Passes the corrected coordinates, which are still 0 if no fix has arrived yet.
			intent.putExtra("LATITUDE", my_latitude);
			intent.putExtra("LONGITUDE", my_longitude);
			startActivity(intent);
		}catch(Exception e){}
	}
	
	/**
	 * 开启消息中心页面
	 */
	private void startLanmeBexMessageCenterActivity() {
		try{
			Intent intent = new Intent();
			intent.setClass(this, LanmeBexMessageCenterActivity.class);
			// Asks the message center to open at tab index 1.
			intent.putExtra("TAB_INDEX", 1);
			startActivity(intent);
		}catch(Exception e){}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or data-less results are ignored, leaving the avatar as it was.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case FriendActivity.UPDATA_IMAGE:
				try{
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// The new avatar is read from the "data" extra as a Bitmap; a wrong type
						// throws and is swallowed.
						this.friend_image.setImageBitmap((Bitmap) bundle.get("data"));
					}
				}catch(Exception e){}
				break;
			default:
				break;
			}
		}
	}

	private class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of
		 * titles in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// The row count follows listTitle, which messageListener2 replaces with a fresh array,
			// so notifyDataSetChanged after that picks up the current length.
			return listTitle.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data. If we were using a more complex data
		 * structure, we would return whatever object represents one row in the
		 * list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the
			// convertViewis null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.friend_detail_list,
						null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.friendName);
				holder.id = (ImageView) convertView.findViewById(R.id.friendId);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Title and icon come from the same position, which relies on listTitle and drawable
			// having the same length.
			holder.name.setText(listTitle[position]);

			holder.id.setImageDrawable(drawable[position]);

			return convertView;
		}

		/**
		 * The ViewHolder allows us to avoid re-looking up view references. Since
		 * views are recycled, these references will never change.
		 */
		class ViewHolder {
			TextView name;
			ImageView id;
		}
	}
	
	public class TaskWork implements Runnable {
		private String path;

		public TaskWork(String path) {
			this.path = path;
		}

		/**
		 * Runs on a worker thread; it writes the user field and only then sends the message, so
		 * the handler reads the new value on the main thread.
		 */
		public void run() {
			try {
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
				UserHandler myExampleHandler = new UserHandler();
				xr.setContentHandler(myExampleHandler);
				InputStream is = url.openStream();
				try {
					xr.parse(new InputSource(is));
				} finally {
					is.close();
				}
				// The field is replaced only after a successful parse; on failure it keeps the
				// empty User created at field initialization.
				user = myExampleHandler.getParsedData();
				messageListener1.sendEmptyMessage(FriendActivity.TASK1_COMPLETE);
			} catch (Exception e) {
				messageListener1.sendEmptyMessage(FriendActivity.TASK1_UNCOMPLETE);
			}
		}
	}
	
	private Handler messageListener1 = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case FriendActivity.TASK1_COMPLETE:	
				// Each "ta" in every title is replaced with the word LanmebexUtil.getGender
				// returns for the user's gender; titles are changed in place, so once replaced a
				// second pass finds nothing left to change.
				if (user != null) {
					if (!TextUtils.isEmpty(user.getUser_name())) {
						setFriendAccount(user.getUser_name());
					}
					String gender = LanmebexUtil.getGender(user.getGender());
					for (int i = 0; i < listTitle.length; i++) {
						listTitle[i] = listTitle[i].replace("ta", gender);
					}
					adapter.notifyDataSetChanged();
					if (!TextUtils.isEmpty(user.getIcon())) {
						// The UserConst.MIDDLE_SIZE argument is passed with the icon URL to
						// UserConst.returnBitMap. A null bitmap leaves the current image
						// unchanged.
						Bitmap mIcon = UserConst.returnBitMap(Configuration.ruby_domain+user.getIcon(),UserConst.MIDDLE_SIZE);
						if (mIcon != null) {
							friend_image.setImageBitmap(mIcon);
						}
					}
				}
				break;
			case FriendActivity.TASK1_UNCOMPLETE:
		 	    break; 	
			default:
				break;
			}
			// The progress bar is hidden after any message, success or failure.
			friendProgressBar.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 开启线程获取数据
	 * @param url 网络地址
	 */
	private void work(String url) {
		// work and work1 share this one progress bar, so whichever handler runs first hides it
		// while the other fetch may still be running.
		friendProgressBar.setVisibility(View.VISIBLE);
		friendProgressBar.setMax(100);
		friendProgressBar.setProgress(0);

		Thread work = new Thread(new TaskWork(url));
		work.start();
	}
	
	public class TaskWork1 implements Runnable {
		private String path;

		public TaskWork1(String path) {
			this.path = path;
		}

		public void run() {
			try {
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
				UserStatsHandler myExampleHandler = new UserStatsHandler();
				xr.setContentHandler(myExampleHandler);
				InputStream is = url.openStream();
				try {
					xr.parse(new InputSource(is));
				} finally {
					is.close();
				}
				// Replaced only on success; on failure the counts keep their previous values and
				// messageListener2 leaves the titles untouched.
				userStats = myExampleHandler.getParsedData();
				messageListener2.sendEmptyMessage(FriendActivity.TASK2_COMPLETE);
			} catch (Exception e) {
				messageListener2.sendEmptyMessage(FriendActivity.TASK2_UNCOMPLETE);
			}
		}
	}
	
	private Handler messageListener2 = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case FriendActivity.TASK2_COMPLETE:
				// Titles are reloaded from resources each time so the count suffixes added below
				// are not appended again on every resume; gender substitution is then applied
				// again.
				if(isMaster){
					listTitle = getResources().getStringArray(
							R.array.user_friend_list_items1);
				} else {
					listTitle = getResources().getStringArray(
							R.array.user_friend_list_items2);
				}
				// Reads the user field, which holds the default User until TaskWork succeeds, so
				// the gender word depends on which fetch finished first.
				String gender = LanmebexUtil.getGender(user.getGender());
				for (int i = 0;i < listTitle.length;i++) {
					listTitle[i] = listTitle[i].replace("ta", gender);
				}
				// Counts go after the titles as "(n)": on the owner's page rows 2, 3 and 4 get
				// getM_c, getF_c and getB_c, e.g. getM_c returning 3 turns row 2 into its title
				// plus "(3)"; on other pages rows 2 and 3 get getF_c and getB_c.
				if(isMaster){
					listTitle[2] = listTitle[2]+ "("+userStats.getM_c()+")";
					listTitle[3] = listTitle[3]+ "("+userStats.getF_c()+")";
					listTitle[4] = listTitle[4]+ "("+userStats.getB_c()+")";
				} else {
					listTitle[2] = listTitle[2]+ "("+userStats.getF_c()+")";
					listTitle[3] = listTitle[3]+ "("+userStats.getB_c()+")";
				}
				adapter.notifyDataSetChanged();
				break;
			case FriendActivity.TASK2_UNCOMPLETE:
				break;
			default:
				break;
			}
			friendProgressBar.setVisibility(View.GONE);
		}
	};
	
	private void work1(String url) {
		friendProgressBar.setVisibility(View.VISIBLE);
		friendProgressBar.setMax(100);
		friendProgressBar.setProgress(0);

		Thread work = new Thread(new TaskWork1(url));
		work.start();
	}
	
	/**
	 * 好友帐号显示
	 * @param str 文字内容
	 */
	private void setFriendAccount(String str) {
		this.friend_account.setText(str);
		this.friend_account.requestFocus();
		this.friend_account.setFocusableInTouchMode(true);
	}
	
	/**
	 * 获取手机的GPS
	 * @param location 手机当前的经纬度
	 */
	private void getLocation(Location location){
		try{
			if(location != null){
				// GPSCorrect supplies offsets for the raw fix and they are subtracted, e.g. a raw
				// latitude of 30.0000 with an offset of 0.0025 becomes 29.9975.
				GPSData gpsData = GPSCorrect.getGPSData(this, location.getLatitude(), location.getLongitude());
				my_latitude = location.getLatitude()-gpsData.getDeltalat();
				my_longitude = location.getLongitude()-gpsData.getDeltalong();
			}
			// Also runs when location is null, using the last stored coordinates; with no fix yet
			// they are (0,0), which gives an empty address.
			String address = this.getAddressbyGeoPoint(my_latitude,my_longitude);
			this.setLocationTxt(address);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 定位地址显示
	 * @param str 文字内容
	 */
	private void setLocationTxt(String str){
		StringBuilder sb=new StringBuilder("当前位置:");
		// The string is never null because getAddressbyGeoPoint always returns a string; blank
		// text shows "无" and a toast suggesting the location services be enabled.
		if(TextUtils.isEmpty(str.trim())){			
			this.myLocation.setText(sb.append("无").toString());
			this.myLocation.requestFocus();
			this.myLocation.setFocusableInTouchMode(true);
			Toast.makeText(this,"您可以更改位置或在手机\'设置\'中开启所有定位服务",Toast.LENGTH_LONG).show();
		}else{
			this.myLocation.setText(sb.append(str).toString());
			this.myLocation.requestFocus();
			this.myLocation.setFocusableInTouchMode(true);
		}
	}
	
	public Location getLocationPrivider(LocationManager lm){
		Location retLocation=null;
		try{
			// The last GPS fix is preferred, then the last network fix; an exception from either
			// call leaves the result null.
			retLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);// 通过GPS获取位置 
			if(retLocation==null)
				retLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);// 通过NETWORK获取位置
		}catch(Exception e){
			e.printStackTrace();
		}
		return retLocation;
	}
	
	public String getAddressbyGeoPoint(double geoLatitude, double geoLongitude) {
		String strReturn = "";
		// Exactly (0,0) is taken as no fix and returns an empty string without any lookup.
		if (geoLatitude == 0 && geoLongitude == 0) {
			strReturn = "";
		} else {
			try {
				Geocoder gc = new Geocoder(this, Locale.getDefault());
				List<Address> lstAddress = gc.getFromLocation(geoLatitude,geoLongitude, 1);
				StringBuilder sb = new StringBuilder();
				if (lstAddress.size() > 0) {
					Address adsLocation = lstAddress.get(0);
					for (int i = (adsLocation.getMaxAddressLineIndex() > 0 ? 1 : 0); i <= adsLocation.getMaxAddressLineIndex(); i++) {
						sb.append(adsLocation.getAddressLine(i)).append(" ");
					}
				} else {
					// The HTTP lookup is used only when Geocoder returns an empty list; if
					// Geocoder throws, the fallback is skipped and the result stays empty.
					sb.append(geocodeAddr(geoLatitude, geoLongitude));
				}
				strReturn = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strReturn;
	}
	
	public static String geocodeAddr(double latitude, double longitude) {
		String addr = "";
		// The coordinates are formatted with %s into the query and the reply is read as a single
		// comma-separated line.
		String url = String
				.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s",
						latitude, longitude);
		URL myURL = null;
		try {
			myURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		}
		URLConnection httpsConn = null;

		try {

			httpsConn = myURL.openConnection();
			if (httpsConn != null) {
				InputStreamReader insr = new InputStreamReader(httpsConn
						.getInputStream(), "UTF-8");
				try {
				BufferedReader br = new BufferedReader(insr);
				String data = null;
				if ((data = br.readLine()) != null) {

					String[] retList = data.split(",");
					// The reply is accepted only when its first field is "200" and it has at least
					// three fields; the third field, with quotes removed, becomes the address,
					// e.g. 200,8,"Main Street" gives Main Street.
					if (retList.length > 2 && ("200".equals(retList[0]))) {
						addr = retList[2];
						addr = addr.replace("\"", "");
					} else {
						addr = "";
					}
				}
				} finally {
					insr.close();
				}
			}
		} catch (IOException e) {
			// A failed connection or read yields an empty string, as does an empty reply.
			e.printStackTrace();
			addr = "";
		}
		return addr;
	}

}
