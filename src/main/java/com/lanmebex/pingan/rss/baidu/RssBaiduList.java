/*
 * Shows a news list read from an XML feed, choosing the feed either from a "CATEURL" intent extra
 * or from the user's location. onCreate takes the last known location and builds a city lookup
 * request from it. Task1 parses that reply into stateBean and cityBean, and myHandler1 then picks
 * a province feed URL from ProvinceLink's map, falling back to the "北京" entry. Task parses the
 * chosen feed into itemList and signals myHandler, which binds EfficientAdapter on the main
 * thread. Worker threads write the shared fields, and the UI only reads them after the handler
 * message arrives.
 */
package com.lanmebex.pingan.rss.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmebex.pingan.GPSCorrect;
import com.lanmebex.pingan.GPSData;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.applist.AppList;
import com.lanmebex.pingan.rss.baidu.bean.CityBean;
import com.lanmebex.pingan.rss.baidu.bean.ItemBean;
import com.lanmebex.pingan.rss.baidu.bean.RssbaiduBean;
import com.lanmebex.pingan.rss.baidu.parser.GetCityNameHandler;
import com.lanmebex.pingan.rss.baidu.parser.RssHandler;
import com.lanmebex.pingan.rss.baidu.store.ProvinceLink;
import com.lanmebex.pingan.webview.WebViewAct;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.StateBean;
import com.lanmebex.util.LanmebexUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RssBaiduList extends Activity {
	
	/**
	 * Replaced by each finished feed parse, so it holds the result of the most recent Task.
	 */
	private RssbaiduBean baiduBean = new RssbaiduBean();
	/**
	 * Data source for EfficientAdapter and the click handlers. Task swaps in a whole new list
	 * before it sends OK, so notifyDataSetChanged sees the new items.
	 */
	private List<ItemBean> itemList = new ArrayList<ItemBean>();
	
	/**
	 * Message codes. OK and EXCEPTION go to myHandler and OK1 goes to myHandler1; they only need
	 * to be distinct within each handler.
	 */
	private static final int OK = 20101109;
	private static final int EXCEPTION = -1;
	private static final int OK1 = 20101118;
	
	private ListView listView;
	
	private EfficientAdapter effAdapter;
	private EmptyAdapter emptyAdapter;
	String dituRen = "";
	
	private StateBean stateBean = new StateBean();
	private CityBean cityBean = new CityBean();
	/**
	 * Maps a province key to its feed URL; lookups use the first two characters of the province
	 * name or the fixed key "北京".
	 */
	Map<String,String> map = ProvinceLink.getProvinceMap();
	
	String BaiduWap = "http://wap.baidu.com/ssid=0/from=0/bd_page_type=1/uid=frontui_1289356812_966/pu=pd%404,sz%40176_208/t=news_top/tc?order=1&pfr=2-11-bdindex-top-6--&m=0&src=";
	
	private LocationManager mLocationManager01;
	private Location mLocation01;
	/**
	 * Stay 0 until a location is obtained; myHandler1 treats either coordinate being 0 as no
	 * usable position.
	 */
	private double my_latitude = 0;
	private double my_longitude = 0;
	
	ProgressBar mProgressBar01 ;
	Button moreNewsText;
	ImageView backBtn;
	
	/*GPS回调函数*/
	public final LocationListener mLocationListener01 = new LocationListener() {
		public void onLocationChanged(Location location) {
			getLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	//取位置数据
	private void getLocation(Location location) {
		// A null location leaves the previous coordinates untouched. An exception from the
		// correction lookup does the same.
		if (location != null) {
			try {
				GPSData gpsData =  GPSCorrect.getGPSData(this, location.getLatitude(), location.getLongitude());
				// Subtracts the correction offsets from the raw fix, so the stored value is raw
				// minus delta.
				my_latitude =location.getLatitude()- gpsData.getDeltalat();  //得到纠偏后的值
				my_longitude = location.getLongitude() -gpsData.getDeltalong();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
	}
	
	//返回位置对象
	public Location getLocationPrivider(LocationManager lm){
		// Prefers the GPS fix and falls back to the network fix only when GPS has none. Returns
		// null when both are empty or the lookup throws.
		Location retLocation =null;
		try {
			// 返回用于从指定提供程序获取最近的已知位置的位置对象
			retLocation=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(retLocation==null){
				retLocation=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retLocation;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rss_baidu);
		
		//后台定位获取地理位置
		mLocationManager01 = (LocationManager) getSystemService(LOCATION_SERVICE);
		mLocation01 = getLocationPrivider(mLocationManager01);
		// Must run before the city request is built below, because that URL reads my_latitude and
		// my_longitude once. Updates arriving later do not change the request already sent.
		getLocation(mLocation01);
		// Both providers report at most every 2000 ms or 10 m of movement to the same listener;
		// onDestroy unregisters it.
		mLocationManager01.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10,
		mLocationListener01);
		mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, 
		mLocationListener01);
	
		mProgressBar01 = (ProgressBar) findViewById(R.id.myProgressBar1);//取得progressBar控件
		mProgressBar01.setIndeterminate(false);//设置滚动条类型为有刻度，即确定型
		
		
		moreNewsText = (Button) findViewById(R.id.textId);
		moreNewsText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent it = new Intent();
				it.setClass(RssBaiduList.this,RssBaiduCateAct.class);
				startActivity(it);
			}
	    });
		listView = (ListView) findViewById(R.id.listId);
		listView.setItemsCanFocus(false); 
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
		
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Sends a full down/up back key pair through the activity and then closes it
				// explicitly.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
				finish();
			}
		});

		ImageButton homeBtn = (ImageButton)findViewById(R.id.homeBtn);
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent it = new Intent();
				it.setClass(RssBaiduList.this, AppList.class);
				startActivity(it);
			}
		});
		
		// A null extra makes "".equals return false, so the null check decides it and the else
		// branch runs; only a non-empty URL loads directly.
		if(!"".equals(this.getIntent().getStringExtra("CATEURL")) && this.getIntent().getStringExtra("CATEURL") != null){
			work(this.getIntent().getStringExtra("CATEURL"));
		}else{/*先网络获取当前城市，再生成地址*/
			StringBuilder sBuilder = new StringBuilder(Configuration.GET_CITYNAME_BY_LAT_LON);
			sBuilder.append("&userid=");
			sBuilder.append(LanmebexUtil.getUserID(this));
			sBuilder.append("&lat=");
			sBuilder.append(my_latitude);
			sBuilder.append("&lon=");
			sBuilder.append(my_longitude);
			
			work2(sBuilder.toString());
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it = new Intent();
				it.setClass(RssBaiduList.this, WebViewAct.class);
				// arg2 is the row position and indexes itemList directly, so the list must not
				// change between display and click.
				it.putExtra("url", BaiduWap+itemList.get(arg2).getLink());
				startActivity(it);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		if (mLocationManager01 != null) {
			mLocationManager01.removeUpdates(mLocationListener01);
		}
		super.onDestroy();
	}

	/**
	 * Resets the progress bar on the calling thread, so it must be called from the main thread.
	 * Task1 posts its fallback call for this reason.
	 */
	private void work(String url){
		mProgressBar01.setVisibility(View.VISIBLE);//将进度条可见
		mProgressBar01.setMax(100);//设置滚动条的最大值
		mProgressBar01.setProgress(0);//设置滚动条的当前值
		
		// Task is handed to a new Thread as its Runnable, so its run method executes on that new
		// thread.
		Thread task = new Thread(new Task(url));
		task.start();
	}
	
	private void work2(String url){
		Task1 task1 = new Task1(url);
		task1.start();
	}
	
	private class Task extends Thread{
		private String path = "";
		public Task(String url){
			this.path = url;
		}
		
		public void run(){
			try{
				//首先使用URL的构造方法初始化URL地址
				URL url = new URL(this.path);
				/*首先由SAXParserFactory的newInstance()方法针对XML解析，我们简单的看作返回新实例的数据解析工厂。
				同样newSAXParser方法被调用后，返回SAXParse，将我们指定的XML使用SAXParse解析方法解析它。
				XMLReader是一个接口。它的实例化使用SAXParse中getXMLReader方法获得。*/
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				//设置自己的RssHandler
				RssHandler myExampleHandler = new RssHandler();
				//为xr设置内容管理器
				xr.setContentHandler(myExampleHandler);
				// The feed is decoded as GBK, not by the encoding in the XML declaration. The
				// finally block closes the reader whether or not parsing throws.
				InputStreamReader isr = new InputStreamReader(url.openStream(), "GBK"); 
				//使用InputSource对象来确定如何读取XML输入
				try {
					xr.parse(new InputSource(isr));
				} finally {
					isr.close();
				}
				
				baiduBean = myExampleHandler.getBaiduBean();
				itemList = baiduBean.getItemList();
				// Sent only after both fields are assigned, so myHandler reads the completed list.
				myHandler.sendEmptyMessage(OK);
			}catch(Exception e){
				e.printStackTrace();
				// Any failure in URL, network or parsing ends here, and the list shows the error
				// text.
				myHandler.sendEmptyMessage(EXCEPTION);
			}
		}
	}
	
	private class Task1 extends Thread{
		private String path = "";
		public Task1(String url){
			this.path = url;
		}
		
		public void run(){
			try{
				//首先使用URL的构造方法初始化URL地址
				URL url = new URL(this.path);
				/*首先由SAXParserFactory的newInstance()方法针对XML解析，我们简单的看作返回新实例的数据解析工厂。
				同样newSAXParser方法被调用后，返回SAXParse，将我们指定的XML使用SAXParse解析方法解析它。
				XMLReader是一个接口。它的实例化使用SAXParse中getXMLReader方法获得。*/
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				//设置自己的GetCityNameHandler
				GetCityNameHandler sHandler = new GetCityNameHandler();
				//为xr设置内容管理器
				xr.setContentHandler(sHandler);
				//使用InputSource对象来确定如何读取XML输入
				InputStream in = url.openStream();
				try {
					// Reads the raw stream and leaves encoding detection to the parser, unlike
					// Task.
					xr.parse(new InputSource(in));
				} finally {
					in.close();
				}
				
				stateBean = sHandler.getStateBean();
				cityBean = sHandler.getCityBean();
				// On success the feed choice is left to myHandler1. On failure the catch below
				// loads the default feed at once.
				myHandler1.sendEmptyMessage(OK1);
			}catch(Exception e){
				//进度条只能在主线程里改
				myHandler1.post(new Runnable() {
					public void run() {
						work(map.get("北京"));
					}
				});
			}
		}
	}
	Handler myHandler = new Handler() {
    	public void handleMessage(Message msg) {
   		 	switch (msg.what) {
	   		 	case OK:	
	   		 		// An empty parse result gets EmptyAdapter. The efficient adapter is created
	   		 		// once and later only notified, since it reads itemList on each call.
	   		 		if(itemList.size() == 0){
	   		 			emptyAdapter = new EmptyAdapter(RssBaiduList.this,
	   							getString(R.string.load_data_empty_for_search));
	   		 			listView.setAdapter(emptyAdapter);
	   		 		}else{
	   		 			if (effAdapter == null) {
		   					effAdapter = new EfficientAdapter(RssBaiduList.this);
		   					listView.setAdapter(effAdapter);
	   		 			} else {
		   					// 通知model data 更新了
		   					effAdapter.notifyDataSetChanged();
	   		 			}
	   				}
	   		 		
	   		 		break;
	   		 	case EXCEPTION:
   		 			emptyAdapter = new EmptyAdapter(RssBaiduList.this,
	   							getString(R.string.err_load_data));
	   		 		listView.setAdapter(emptyAdapter);
	   		 		break;
	   		 	default:
   		 			break;
	   		}
	   		 
	   		// Runs for every message, including unknown codes, so the progress bar never stays
	   		// visible after a load finishes.
	   		mProgressBar01.setVisibility(View.GONE);//将进度条不可见
    	}
	};
	Handler myHandler1 = new Handler() {
    	public void handleMessage(Message msg) {
   		 	switch (msg.what) {
	   		 	case OK1:	
	   		 		// Checks the coordinates as they are now. The request may have been sent with
	   		 		// zeros even if a fix has arrived since.
	   		 		if(my_latitude==0||my_longitude==0){/*经纬度不正确*/
						Toast.makeText(RssBaiduList.this, "开启所有定位服务能看当地新闻", Toast.LENGTH_LONG).show();
						work(map.get("北京"));
	   							
	   				}else{
	   					// Any status other than "0" shows the server's message, and no feed is
	   					// loaded in that case.
	   					if(!"0".equals(stateBean.getS())){
	   						showDialog("错误提示",stateBean.getD());
	   					}else{
	   						if(!"".equals(cityBean.getProvince())){
	   							// Uses the first two characters of the province as the map key;
	   							// for example "广东省" looks up "广东". A name with no matching key
	   							// gives a null URL.
	   							work(map.get(cityBean.getProvince().substring(0,2)));
	   						}else{
	   							Toast.makeText(RssBaiduList.this, "开启所有定位服务能看当地新闻", Toast.LENGTH_LONG).show();
	   							work(map.get("北京"));
	   						}
	   					}
	   				}
	   		 		break;
	   		 	default:
   		 			break;
	   		}
    	}
	};
	
	private void showDialog(String title, String txt){
    	 new AlertDialog.Builder(RssBaiduList.this)
         .setTitle(title)
         .setMessage(txt)
         .setNegativeButton("确定", new DialogInterface.OnClickListener() {
             // The button only dismisses the dialog.
             public void onClick(DialogInterface dialog, int which) {
             }
         })
         .show();
	}
	/**
	 * 带缓存的ListView adapter
	 * 
	 */
	private class EfficientAdapter extends BaseAdapter {
		
		private LayoutInflater layoutInflater; // 加载每行要用到的Layout

		public EfficientAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);		
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not an ItemBean; callers read itemList directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// when first time to load ,convertView =null
			if (convertView == null) {
				holder = new ViewHolder();			
				convertView = layoutInflater.inflate(
						R.layout.rss_baidu_detail, null);
				holder.newsName = (TextView) convertView.findViewById(R.id.newsName);
				holder.newsDetail = (TextView) convertView.findViewById(R.id.newsDetail);
				holder.newsDate = (TextView) convertView.findViewById(R.id.newsDate);				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			String sub;
			// Removes "&quot;" entities from the title instead of turning them into quote
			// characters.
			holder.newsName.setText(itemList.get(position).getTitle().replace("&quot;", ""));
			holder.newsDate.setText(itemList.get(position).getPubDate());
			/*给标题文本设置跳转*/
			holder.newsName.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					Intent it = new Intent();
					it.setClass(RssBaiduList.this, WebViewAct.class);
					it.putExtra("url", BaiduWap+itemList.get(position).getLink());
					startActivity(it);
				}
			});
			
			String des;
			des=itemList.get(position).getDescription();
			// Keeps the text after the first "<br />", or after the first "<br>" if there is none.
			// For "a<br />b", s is "a", so sub becomes "<br />b" and then "b". Every occurrence of
			// the prefix is removed, not only the first.
			if(des.indexOf("<br />")!=-1)
			{				
				String s = des.substring(0, des.indexOf("<br />"));
				sub = des.replace(s, "");
				sub = sub.replace("<br />", "");
			}
			else if(des.indexOf("<br>")!=-1)
			{				
				String s = des.substring(0, des.indexOf("<br>"));
				sub = des.replace(s, "");
				sub = sub.replace("<br>", "");
			}
			else
			{
				// A description without either break tag is shown unchanged.
				sub = des;
			}
			holder.newsDetail.setText(sub);
			/*给新闻内容文本设置跳转*/
			holder.newsDetail.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					Intent it = new Intent();
					it.setClass(RssBaiduList.this, WebViewAct.class);
					it.putExtra("url", BaiduWap+itemList.get(position).getLink());
					startActivity(it);
				}
			});
			return convertView;
		}
		
		/**
		 * Holds the three text views of one inflated row so getView can fill them without
		 * searching again.
		 */
		class ViewHolder {
			TextView newsName;
			TextView newsDetail;
			TextView newsDate;
		}
	}
}
