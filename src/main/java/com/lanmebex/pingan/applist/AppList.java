/*
 * Home screen activity that fills three panels from XML feeds: a grid of feature tiles, a weather
 * panel and a flipping strip of adverts. Each panel has a work method that shows its progress bar
 * and starts a thread. The thread opens the URL, SAX-parses the response into shared fields, and
 * posts a complete or uncomplete code to that panel's Handler, which updates the views on the main
 * thread. Location comes from the last known GPS or network fix, shifted by GPSCorrect offsets and
 * refreshed by a listener. It is sent with the weather request and passed to any launched feature.
 * A polling thread starts MessageService while a user id exists, until flag is cleared on exit or
 * destroy.
 */
package com.lanmebex.pingan.applist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lanmebex.pingan.GPSCorrect;
import com.lanmebex.pingan.GPSData;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.applist.advert.AdvertActivity;
import com.lanmebex.pingan.applist.advert.bean.Advertisement;
import com.lanmebex.pingan.applist.advert.parser.AdvertisementHandler;
import com.lanmebex.pingan.applist.bean.App;
import com.lanmebex.pingan.applist.bean.AppHandler;
import com.lanmebex.pingan.applist.weather.bean.WeatherBean;
import com.lanmebex.pingan.applist.weather.parser.WeatherHandler;
import com.lanmebex.pingan.messagecenter.bean.MessageService;
import com.lanmebex.pingan.setting.SettingAct;
import com.lanmebex.pingan.webview.WebViewAct;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.DeviceInit;
import com.lanmebex.util.PermissionUtil;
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

public class AppList extends Activity implements AdapterView.OnItemClickListener{

    /**
     * Both values are appended to the app-list request as the ver and build_id query parameters.
     */
    private static final String VERSION = "1.0.0";//当前应用版本号
    private static final String BUILDID = "1000015";//当前应用BUILDID

    private GridView grid;
	private ProgressBar mProgressBar01;
	private ProgressBar mProgressBar02;
	private ProgressBar mProgressBar03;
	/**
	 * Dialog id passed to showDialog by the back key and matched in onCreateDialog.
	 */
	private static final int EXIT = -1;
	/**
	 * Message codes posted by the three workers; each Handler switches only on its own complete
	 * and uncomplete pair.
	 */
	public static final int TASK_UNCOMPLETE = -1;
	public static final int TASK1_UNCOMPLETE = -2;
	public static final int TASK2_UNCOMPLETE = -3;
	public static final int TASK_COMPLETE = 20100929;
	public static final int TASK1_COMPLETE = 20110108;
	public static final int TASK2_COMPLETE = 20110113;
	
	/**
	 * Volatile so the polling thread sees the false written on the main thread; the loop only
	 * rechecks it after its current sleep, which can last up to ten minutes.
	 */
	private volatile boolean flag = true;	//是否创建线程的标志位
	
	/**
	 * Cleared and refilled by TaskWork on a worker thread, then read by ImageAdapter and
	 * onItemClick on the main thread.
	 */
	private List<AppSingle> appSinList = new ArrayList<AppSingle>();
	private Button freshBtn,freshBtn1,freshBtn2;
	
	private ImageView wmg;
	private TextView wdes;
	private TextView ci;
	private ViewFlipper mFlipper;
	/**
	 * Replaced by TaskWork1 before it posts TASK1_COMPLETE; messageListener1 reads the text fields
	 * from it.
	 */
	private WeatherBean bean = new WeatherBean();
	private ArrayList<Advertisement> advertList = new ArrayList<Advertisement>();
	/**
	 * 0.0 means no fix yet; work1 refuses to request weather while either coordinate is still 0.0.
	 */
	private double my_latitude = 0.0;
	private double my_longitude = 0.0;
	private LocationManager mLocationManager01;
	private Location mLocation01;
	
	
	/**
	 * With a location, subtracts the GPSCorrect deltas: latitude 30.0 with deltalat 0.002 gives
	 * 29.998. With null, prompts the user instead and leaves the coordinates unchanged. Any
	 * exception is printed and swallowed.
	 */
	private void getLocation(Location location){
		try{
			if(location != null){
				GPSData gpsData = GPSCorrect.getGPSData(AppList.this,location.getLatitude(),location.getLongitude());
				String latitude = String.valueOf(location.getLatitude() - gpsData.getDeltalat());
				String longitude = String.valueOf(location.getLongitude() - gpsData.getDeltalong());
				my_latitude = Double.parseDouble(latitude);
				my_longitude = Double.parseDouble(longitude);
					
			}else{
				// The settings dialog only appears when both providers are off; if only one is
				// off, a toast asks for all of them to be enabled.
				if(!mLocationManager01.isProviderEnabled(LocationManager.GPS_PROVIDER)&&!mLocationManager01.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					new AlertDialog.Builder(AppList.this)   
					  .setTitle("提示消息")                       
					  .setMessage("要使用定位功能,必须先在'设置'中开启定位服务")
					  .setPositiveButton("设 置", new DialogInterface.OnClickListener() {   
					   @Override   
					   public void onClick(DialogInterface dialog, int whichButton) {
					    Intent settingsIntent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
						settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
						startActivity(settingsIntent);
					   }   
					  }).setNegativeButton("取 消", new DialogInterface.OnClickListener() {
						  @Override
					   public void onClick(DialogInterface dialog, int whichButton) {
						   
					   }
					  }).create().show();
				}
				else{
					Toast.makeText(AppList.this, "请在手机'设置'中开启所有定位服务", Toast.LENGTH_LONG).show();
				}
			}
			
				
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Registered for both providers in onCreate and removed in onDestroy; only location changes
	 * are acted on.
	 */
	public final LocationListener mLocationListener01 = new LocationListener() {
		
		@Override
		public void onLocationChanged(Location location) {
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
	 * Prefers the last known GPS fix and falls back to the network one; returns null when neither
	 * exists or the lookup throws.
	 */
	public Location getLocationPrivider(LocationManager lm)
	{
		Location retLocation=null;
		try{
			retLocation=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(retLocation!=null){//获取一次GPS坐标
				
			}else{
				retLocation=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(retLocation!=null){//获取一次网络坐标
					
				}else{
					return null;
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return retLocation;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must run before setContentView, or the window feature request is rejected.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.applist);
	    
	    // Device id is fetched when it is unset, empty or the literal string "null".
	    if(DeviceInit.DEVICE_ID==null || "null".equals(DeviceInit.DEVICE_ID) || "".equals(DeviceInit.DEVICE_ID))
			DeviceInit.getDeviceId(AppList.this);
	    
	    final ImageButton setting = (ImageButton)findViewById(R.id.homeBtn);

	    //跳转到setting页面
	    setting.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(AppList.this, SettingAct.class);
				startActivity(i);
			}
	    	
	    });
	    
	    //获取位置管理服务
	    mLocationManager01 = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE); 
	    // The cached fix sets the coordinates now so the first weather request in this method can
	    // use them.
	    mLocation01 = this.getLocationPrivider(mLocationManager01);//gps
	    this.getLocation(mLocation01);
	    // Both providers report at most every 2000 ms or 10 m of movement, and both feed the same
	    // listener.
	    mLocationManager01.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, mLocationListener01);
	    mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, mLocationListener01);//gps
	    
	    //开启短信推送功能
	    flag = true;
	    // Polling loop: with a user id it starts MessageService and waits 600000 ms (10 minutes);
	    // without one it rechecks every 60000 ms. An interrupt is printed and the loop carries on.
	    new Thread(new Runnable(){

	    	
			@Override
			public void run() {
				while(flag){
					try{
						if(LanmebexUtil.getUserID(AppList.this) != null && !"".equals(LanmebexUtil.getUserID(AppList.this)))
						{
							AppList.this.startService(new Intent(AppList.this,MessageService.class));
							Thread.sleep(600000);
						}else
							Thread.sleep(1 * 60 * 1000);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
				}
				
			}
	    	
	    }).start();
	    
	    //为GridView添加组件
	    grid = (GridView)findViewById(R.id.myGrid);
	    // Tile taps go to onItemClick below.
	    grid.setOnItemClickListener(this);
	    
	    //进度条
	    mProgressBar01 = (ProgressBar)findViewById(R.id.myProgressBar1);
	    mProgressBar01.setIndeterminate(false);
	    
	    mProgressBar02 = (ProgressBar)findViewById(R.id.myProgressBar2);
	    mProgressBar02.setIndeterminate(false);
	    
	    mProgressBar03 = (ProgressBar)findViewById(R.id.myProgressBar3);
	    mProgressBar03.setIndeterminate(false);
	    
	    freshBtn = (Button)findViewById(R.id.freshBtn);
	    
	    //重新获取applist
	    freshBtn.setOnClickListener(new View.OnClickListener(){
	    	
			@Override
	    	public void onClick(View v){
	    		// The button is hidden here, and messageListener shows it again with an error text
	    		// if the reload fails or comes back empty.
	    		work(Configuration.GET_APP_LIST + "&ver=" + VERSION + "&build_id=" + BUILDID);
	    		freshBtn.setVisibility(View.GONE);
	    	}
	    	
	    });
	    freshBtn1 = (Button)findViewById(R.id.freshBtn1);
	    
	  //刷新weather信息
	    freshBtn1.setOnClickListener(new View.OnClickListener(){
	    	
			@Override
			public void onClick(View v){
				// The URL is built at click time, so a fix that arrived after onCreate is used on
				// retry.
				work1(Configuration.GET_WEATHER + "&userid=" + LanmebexUtil.getUserID(AppList.this) + "&lat=" + my_latitude + "&lon=" + my_longitude );
			}
	    	
	    });
	    freshBtn2 = (Button)findViewById(R.id.freshBtn2);
	    
	  //刷新advertisement信息
	    freshBtn2.setOnClickListener(new View.OnClickListener(){
	    	
			@Override
			public void onClick(View v){
				work2(Configuration.GET_AD + "&userid=" + LanmebexUtil.getUserID(AppList.this));
				freshBtn2.setVisibility(View.GONE);
			}
	    	
	    });
	    
	    wmg = (ImageView)findViewById(R.id.wmg);
	    wdes = (TextView)findViewById(R.id.wdes);
	    ci = (TextView)findViewById(R.id.ci);
	    
	  //为ad墙添加动画
	    mFlipper = (ViewFlipper)this.findViewById(R.id.appFlipper);
	    mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
	    mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
	    
	    // All three loads run at once on separate threads; work1 here only proceeds if the cached
	    // fix set the coordinates.
	    work(Configuration.GET_APP_LIST + "&ver=" + VERSION + "&build_id=" + BUILDID);	    
	    work1(Configuration.GET_WEATHER + "&userid=" + LanmebexUtil.getUserID(AppList.this) + "&lat=" + my_latitude + "&lon=" + my_longitude );
	    work2(Configuration.GET_AD + "&userid=" + LanmebexUtil.getUserID(AppList.this));
	}
	
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
	  // A back-key press is consumed and opens the exit dialog instead of closing the activity;
	  // all other key events get default handling.
	  boolean isDown = false;
	  if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
	    && event.getAction() == KeyEvent.ACTION_DOWN) {
	
	   showDialog(EXIT);
	   isDown = true;
	  } else {
	   isDown = super.dispatchKeyEvent(event);
	  }
	  return isDown;
	 }
	
	
	 @Override
	 protected Dialog onCreateDialog(final int id) {
	  Dialog dialog = null;
	  switch (id) {
	  case EXIT:
		  
	   dialog = new AlertDialog.Builder(AppList.this)   
	   .setTitle("提示消息")                       
	   .setMessage("您确定要退出车主宝典吗？")
	   .setPositiveButton("确 定", new DialogInterface.OnClickListener() {   
	    @Override   
	    public void onClick(DialogInterface dialog, int which) {   
	    	if(LanmebexUtil.getUserID(AppList.this) != null && !"".equals(LanmebexUtil.getUserID(AppList.this)))
	    			AppList.this.stopService(new Intent(AppList.this,MessageService.class));
	    	
	    	flag = false;
	    	finish();
	    }   
	   }).setNegativeButton("取 消", new DialogInterface.OnClickListener() {
		   @Override
	    public void onClick(DialogInterface dialog, int whichButton) {
		   }
	   })           
	   .create();   
	   break;
	   
	  default:
	   break;
	  }
	  return dialog;
	 }
	
	
	
	@Override
	protected void onDestroy() {
		// Clearing flag here also ends the polling thread when the activity is destroyed without
		// the exit dialog.
		flag = false;
		//关闭get location
	    if (mLocationManager01 != null) {
	    	
	        // Stops location callbacks, which would otherwise keep calling getLocation on a
	        // destroyed activity.
	        mLocationManager01.removeUpdates(mLocationListener01);        
	    }
		super.onDestroy();
	}
	
	
	
	/**
	 * Touches views, so it must be called on the main thread; messageListener hides the bar again
	 * whatever the outcome.
	 */
	private void work(String url){
		mProgressBar01.setVisibility(View.VISIBLE);
		
		// Start lengthy operation in a background thread
		mProgressBar01.setMax(100);
		mProgressBar01.setProgress(0);
		Thread work = new Thread(new TaskWork(url));
		work.start();
	}
	private void work1(String url){
		// Without a fix, no thread starts and no progress bar appears; the button stays visible so
		// the user can retry.
		if( 0.0 == my_latitude || 0.0 == my_longitude) 
		{
			Toast.makeText(AppList.this, "没有获得位置信息，请重试", Toast.LENGTH_LONG).show();
			freshBtn1.setVisibility(View.VISIBLE);
			freshBtn1.setText("没有获得位置信息");
		}
		else
		{	
			freshBtn1.setVisibility(View.GONE);
			
			mProgressBar02.setVisibility(View.VISIBLE);
			
			// Start lengthy operation in a background thread
			mProgressBar02.setMax(100);
			mProgressBar02.setProgress(0);
			Thread work = new Thread(new TaskWork1(url));
			work.start();
		}
	}
	
	private void work2(String url){
		mProgressBar03.setVisibility(View.VISIBLE);

		// Start lengthy operation in a background thread
		mProgressBar03.setMax(100);
		mProgressBar03.setProgress(0);
		Thread work = new Thread(new TaskWork2(url));
		work.start();
	}
	
	
	//用于判断当前APP该显示哪些APP
	private void initAppSingleList(App app){
		
		String id = app.getId();
			AppSingle appSingle = new AppSingle();
				
			if("37".equals(id)){       
				appSingle.id = "37";
				appSingle.imageId = R.drawable.lkcx;
				appSingle.className = "com.lanmebex.pingan.traffic.TraffiCheckActivity";
				appSingle.appName = app.getName();
				appSingle.uId = app.getUid();
				appSingle.appPerm = app.getPermission();
				appSinList.add(appSingle);
			}else if("38".equals(id)){
				appSingle.id = "38";
				appSingle.imageId = R.drawable.wzcx;
				appSingle.className = "com.lanmebex.pingan.breakrules.BreakRulesAct";
				appSingle.appName = app.getName();
				appSingle.uId = app.getUid();
				appSingle.appPerm = app.getPermission();
				appSinList.add(appSingle);
			}else if("45".equals(id)){
				appSingle.id = "45";
				appSingle.imageId = R.drawable.xwzx;
				appSingle.className = "com.lanmebex.pingan.rss.baidu.RssBaiduCateAct";
				appSingle.appName = app.getName();
				appSingle.uId = app.getUid();
				appSingle.appPerm = app.getPermission();
				appSinList.add(appSingle);
			}else if("50".equals(id)){
				appSingle.id = "50";
				appSingle.imageId = R.drawable.zbsl;
				appSingle.className = "com.lanmebex.pingan.around.wbjx";
				appSingle.appName = app.getName();
				appSingle.uId = app.getUid();
				appSingle.appPerm = app.getPermission();
				appSinList.add(appSingle);
			}else if("46".equals(id)){
				appSingle.id = "46";
				appSingle.imageId = R.drawable.zbhy;
				appSingle.className = "com.lanmebex.pingan.latestnews.LatestNewsAct";
				appSingle.appName = app.getName();
				appSingle.uId = app.getUid();
				appSingle.appPerm = app.getPermission();
				appSinList.add(appSingle);
			}else if("47".equals(id)){
				appSingle.id = "47";
				appSingle.imageId = R.drawable.cxfw;
				appSingle.className = "com.lanmebex.pingan.carinsurance.InsuranceListAct";
				appSingle.appName = app.getName();
				appSingle.uId = app.getUid();
				appSingle.appPerm = app.getPermission();
				appSinList.add(appSingle);
			}else if("48".equals(id)){       //添加趣味游戏
				appSingle.id = "48";
				appSingle.imageId = R.drawable.qwyx;
				appSingle.className = "com.lanmebex.pingan.game.GameListAct";
				appSingle.appName = app.getName();
				appSingle.uId = app.getUid();
				appSingle.appPerm = app.getPermission();
				appSinList.add(appSingle);
			}else if("49".equals(id)){       //添加生活服务
				appSingle.id = "49";
				appSingle.imageId = R.drawable.shfw;
				appSingle.className = "com.lanmebex.pingan.lifeser.LifeServiceAct";
				appSingle.appName = app.getName();
				appSingle.uId = app.getUid();
				appSingle.appPerm = app.getPermission();
				appSinList.add(appSingle);
			}else if("51".equals(id)){       //添加用户反馈
				appSingle.id = "51";
				appSingle.imageId = R.drawable.yhfk;
				appSingle.className = "com.lanmebex.pingan.feedback.FeedBackAct";
				appSingle.appName = app.getName();
				appSingle.uId = app.getUid();
				appSingle.appPerm = app.getPermission();
				appSinList.add(appSingle);
			}
			
		
	}
	
	/**
	 * Downloads and parses the app list and rebuilds appSinList. A bad URL, an I/O failure or a
	 * parse error all end in TASK_UNCOMPLETE.
	 */
	public class TaskWork implements Runnable{
		
		private String path;
		public TaskWork(String url) {
			this.path = url;
		}
		
		@Override
	    public void run() {
			
			try {
				
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				AppHandler myExampleHandler = new AppHandler();
				xr.setContentHandler(myExampleHandler);
				InputStream is = url.openStream();
				try {
					xr.parse(new InputSource(is));
				} finally {
					// Closed in finally so the stream is released even when parsing throws.
					is.close();
				}
				List<App> appList = myExampleHandler.getParsedData();

				// Clearing happens only after a successful parse, so a failed reload keeps the
				// previous tiles.
				AppList.this.appSinList.clear();
				for(App app : appList){
					initAppSingleList(app);
				}
				
				AppList.this.messageListener.sendEmptyMessage(TASK_COMPLETE);
				
			}catch(Exception e){
				AppList.this.messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
	    }
	}

	//获取天气的解析类
	public class TaskWork1 implements Runnable{
		
		private String path;
		public TaskWork1(String url) {
			this.path = url;
		}
		
		@Override
	    public void run() {
		
			try {
				
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				WeatherHandler myExampleHandler = new WeatherHandler();
				xr.setContentHandler(myExampleHandler);
				InputStream is = url.openStream();
				try {
					xr.parse(new InputSource(is));
				} finally {
					is.close();
				}
				// bean is replaced before the picture download, so if that download throws, the
				// new text is held but TASK1_UNCOMPLETE is posted and not shown.
				bean = myExampleHandler.getBean();
				// The picture is fetched here too, so the main thread only shows it.
				Bitmap bitmap = UserConst.returnBitMap(Configuration.ruby_domain + bean.getWmg(), "");
				AppList.this.messageListener1.obtainMessage(TASK1_COMPLETE, bitmap).sendToTarget();
				
			}catch(Exception e){
				AppList.this.messageListener1.sendEmptyMessage(TASK1_UNCOMPLETE);
				
			}
	    }
	}
	
	//获取广告的解析类
	public class TaskWork2 implements Runnable{
		
		private String path;
		public TaskWork2(String url) {
			this.path = url;
		}
		
		@Override
	    public void run() {
		
			try {
				
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				AdvertisementHandler myExampleHandler = new AdvertisementHandler();
				xr.setContentHandler(myExampleHandler);
				InputStream is = url.openStream();
				try {
					xr.parse(new InputSource(is));
				} finally {
					is.close();
				}
				// advertList is replaced only on success; the handler still checks it for null and
				// empty.
				advertList = myExampleHandler.getParsedData();
				
				AppList.this.messageListener2.sendEmptyMessage(TASK2_COMPLETE);
				
			}catch(Exception e){
				
				AppList.this.messageListener2.sendEmptyMessage(TASK2_UNCOMPLETE);
				
			}
	    }
	}
	
	
	/**
	 * Builds each grid cell as a vertical LinearLayout of an icon over its name. getItem returns
	 * the position itself rather than the tile.
	 */
	public class ImageAdapter extends BaseAdapter{
		
        private Context mContext;
		
		public ImageAdapter(Context c){
			    mContext = c;
		}
		
		public int getCount(){
			    return appSinList.size();
		}
		
		public Object getItem(int position){
			    return position;
		}
		
		public long getItemId(int position) {
			   return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			
			    ImageView imageView = new ImageView(mContext);
			    TextView appName = new TextView(mContext);
			    LinearLayout view = new LinearLayout(mContext);
			    
			    if (convertView == null){ 
				    
			    	// AbsListView.LayoutParams takes pixels, so the icon is 66 by 66 pixels
			    	// whatever the screen density.
			    	imageView.setLayoutParams(new AbsListView.LayoutParams(66, 66));
	                imageView.setAdjustViewBounds(false);
	                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                view.setPadding(10, 0, 0, 0);                                 
	                
	             
	                appName.setTextColor(getResources().getColor(R.color.applist_word_color));
	                appName.setGravity(Gravity.CENTER);
	                appName.setTypeface(Typeface.SERIF, Typeface.BOLD);             
	                appName.setTextAppearance(AppList.this, android.R.attr.textAppearanceSmall);
	                // Called after setTextAppearance so this 14 sp size wins over the appearance's
	                // size.
	                appName.setTextSize(14);
	                appName.setPadding(0, 0, 10, 0);
	                
	                view.setOrientation(LinearLayout.VERTICAL);
	                // Icon first, then name: the recycled branch below reads them back by child
	                // index 0 and 1.
	                view.addView(imageView);
	                view.addView(appName);
	                
			    }else{
			    	
			    	view = (LinearLayout) convertView;
			    	// 复用的视图：取出其中已有的图标和名称控件
			    	imageView = (ImageView) view.getChildAt(0);
			    	appName = (TextView) view.getChildAt(1);
			         
			    }
			    
	            appName.setText(appSinList.get(position).appName);
	            imageView.setImageResource(appSinList.get(position).imageId);
			     
			    return view;
			 
		}

	}
	
	
	 /**
	  * One grid tile: imageId is a drawable resource id and className is the activity started on
	  * tap. An empty appPerm makes onItemClick use its default permission value.
	  */
	 class AppSingle{
		
		 int imageId; 
		 String id="";
		 String className="";
		 String appName="";
		 String uId="";
		 String appPerm="";
	}

//做成一个handler 
	private Handler messageListener=new Handler(){
		
		@Override
		public void handleMessage(Message message){
			
			switch(message.what){
				
				case TASK_COMPLETE:
					
					//检索网络失败或者资料为空时，会有相应的提示
					if(AppList.this.appSinList.size()!=0){
					    
						 //检索网络成功后，消除掉button
						AppList.this.freshBtn.setVisibility(View.GONE);

						// A new adapter is set each time so the grid redraws from the rebuilt
						// list.
						AppList.this.grid.setAdapter(new ImageAdapter(AppList.this));					 
					}
					else{
						freshBtn.setVisibility(View.VISIBLE);
						freshBtn.setText(getString(R.string.err_applist_empty));
					}
					
					break;
					
				case TASK_UNCOMPLETE:
					
					freshBtn.setVisibility(View.VISIBLE);
					freshBtn.setText(getString(R.string.err_applist_network));
					
					break;
					
				default:
					break;
			}
			
			// Runs after either outcome, so the bar never stays visible.
			AppList.this.mProgressBar01.setVisibility(View.GONE);
		}
	};
	
	
	//做成handler
	private Handler messageListener1=new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			switch(msg.what){
			
				case TASK1_COMPLETE:
					
					freshBtn1.setVisibility(View.GONE);
					// wmg is a path appended to Configuration.ruby_domain; TaskWork1 downloads it.
					// The image is set only when a bitmap came back, so a failed download keeps the
					// old picture.
					Bitmap bitmap = (Bitmap) msg.obj;
					// A null bitmap from the download keeps the old picture.
					if(bitmap != null) wmg.setImageBitmap(bitmap);
					wdes.setText(bean.getWdes());
					ci.setText(bean.getCi());
					break;
					
				case TASK1_UNCOMPLETE:
					
					freshBtn1.setVisibility(View.VISIBLE);
					freshBtn1.setText(getString(R.string.err_data_network));
					
					break;
					
				default:
					break;
			}
			AppList.this.mProgressBar02.setVisibility(View.GONE);
		}
	};
	
	private Handler messageListener2=new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			switch(msg.what){
			
				case TASK2_COMPLETE:
					
					freshBtn2.setVisibility(View.GONE);
					// Checked before removing views, so an empty response keeps the adverts
					// already flipping.
					if(advertList != null && advertList.size() != 0)
					{
					    mFlipper.removeAllViews();
					    for(final Advertisement adb :advertList)
					    {
					    	TextView txt = new TextView(AppList.this);
					    	txt.setTextSize(16);
					    	txt.setTextColor(Color.WHITE);
					    	txt.setText(adb.getT());
					    	txt.setGravity(Gravity.CENTER);	
					    	txt.setSingleLine();
					    	if("2".equals(adb.getS_t()))	//表示跳转到网址,需要联网
					    	{
					    		if(!TextUtils.isEmpty(adb.getUrl()))
						    	{
					    			txt.setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View v) {
											try
											{
												Intent i = new Intent();
												i.setClass(AppList.this, WebViewAct.class);
												i.putExtra("url","http://"+adb.getUrl());
												startActivity(i);
												
												}catch(Exception e){
														
												}
											
										}
								    	
								    });
						    	}
					    	}
					    	else if("1".equals(adb.getS_t()))	//表示跳转到本地广告，不需要联网
					    	{
					    		txt.setOnClickListener(new View.OnClickListener(){

						    		@Override
						    		public void onClick(View v) {
						    			try{
						    				Intent intent = new Intent();
						    				intent.setClass(AppList.this, AdvertActivity.class);
						    				intent.putExtra("Bean", adb);
						    				intent.putExtra("AdvertList", advertList);
						    				startActivity(intent);
						    			}catch(Exception e){
						
						    			}
						    		}
			    	
					    		});
					    	
					    	}

					    	mFlipper.addView(txt);
					    }
					    // Starts cycling the text views using the push-up animations set in
					    // onCreate.
					    mFlipper.startFlipping();				
					}
					
					break;
					
				case TASK2_UNCOMPLETE:
					freshBtn2.setVisibility(View.VISIBLE);
					freshBtn2.setText(getString(R.string.err_data_network));
					
					break;
				default:
					break;
			}
			AppList.this.mProgressBar03.setVisibility(View.GONE);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try{
			int appPer = 31;
			int userPer = 8;
			
			if(! "".equals(appSinList.get(position).appPerm)){
				appPer = Integer.parseInt(appSinList.get(position).appPerm);
			}
			if(! "".equals(PermissionUtil.USER_PERMISSION)){
				userPer = Integer.parseInt(PermissionUtil.USER_PERMISSION);
			}
			if(PermissionUtil.isPerm(appPer, userPer, AppList.this)){
				Intent it=new Intent();
				// The class name is resolved inside package "com.lanmebex.pingan". LATITUDE and
				// LONGITUDE are doubles and are 0.0 when no fix has arrived.
				it.setClassName("com.lanmebex.pingan",appSinList.get(position).className);
				it.putExtra("PARENT_ID", appSinList.get(position).id);
				it.putExtra("UID", appSinList.get(position).uId);
				it.putExtra("LATITUDE", my_latitude);
				it.putExtra("LONGITUDE", my_longitude);
				startActivity(it);
			}
			
		}catch(Exception e){
			
		}
	}
}
