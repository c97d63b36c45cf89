/*
 * A map screen where the user picks a navigation destination, either by typing an address or by
 * dropping a pin, and then hands it as a "lat,lng" string to the route list screen. onCreate reads
 * the screen size, wires the views, reads the last known position, corrects it with GPSCorrect
 * offsets and draws it as a marker overlay, which later location updates replace. In pin mode,
 * dispatchTouchEvent moves the pin image through picMove and records the touch point in atX/atY,
 * and the navigate button turns that point into coordinates through the map projection. Address
 * lookups try the platform Geocoder first and fall back to an HTTP CSV geocoding request. Lookups
 * started by clicks run on worker threads and post map moves, toasts and activity starts back to
 * the main thread.
 */
package com.lanmebex.pingan.navi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.lanmebex.pingan.GPSCorrect;
import com.lanmebex.pingan.GPSData;
import com.lanmebex.pingan.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * 导航设置主页面
 */
public class NaviSetting extends MapActivity{
	
	private EditText navi_set2_edt;
	private MapView mMapView;
    private ImageButton navi_btn;
    protected MapController mapController;
    /**
     * Used when centering on a searched address; initZoomLevel is only applied once, when the map
     * is set up.
     */
    private int intZoomLevel = 15;//缩放级别
    private int initZoomLevel = 14;//初始化地图缩放级别

    private int intScreenX;//屏幕宽度
    private int intScreenY;//屏幕高度
    /**
     * Last pin point in touch-event pixels, written by picMove and read by the navigate button to
     * find the pin's map position.
     */
    private float atX = 0,atY = 0;
    
    private ImageView mImageView;
    /**
     * Pin image size in pixels (set to 19x25 in onCreate); picMove anchors the image's
     * bottom-center on the touch point using these.
     */
    private int intWidth,intHeight; 
    private ImageView set2_edt;
    private List<Overlay> mapOverlays;
    //true 图钉模式
    private boolean isSet = false;
    
    //当前GPS信息
	private LocationManager mLocationManager01;
	private Location mLocation01;
	/**
	 * Corrected position in degrees; it stays 0.0,0.0 until some fix arrives, which is also the
	 * pair getAddressbyGeoPoint refuses to look up.
	 */
	private double my_latitude = 0.0;
	private double my_longitude = 0.0;
	
	/**
	 * 初始化各种控件及参数
	 *
	 * @param savedInstanceState
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //设置页面
        setContentView(R.layout.navi_setting);
        
        //获取屏幕尺寸
        DisplayMetrics dm;
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        intScreenX = dm.widthPixels;//得到横向像素
        intScreenY = dm.heightPixels;//得到纵向像素
        
        mImageView = (ImageView)findViewById(R.id.myImageView);   
        intWidth = 19;
        intHeight = 25;

        // Must run before the location calls below, because it assigns mapController and
        // mapOverlays, which setMyLocation1 and setMyLocation2 use.
        initView();
        
        //进入页面后  定位
        mLocationManager01 = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        //获取保存的地址
        mLocation01 = getLocationPrivider(mLocationManager01);
        // getLocation ignores null, so with no cached fix from either provider the coordinates
        // stay at 0,0.
        getLocation(mLocation01);

        //注册监听
        mLocationManager01.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, mLocationListener01);
        // Both providers feed the same listener, with a 2000 ms minimum interval and a 10 m
        // minimum distance; the listener is removed in onDestroy.
        mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, mLocationListener01);
        // Only this first placement moves the map center; later updates go through setMyLocation2
        // so the user's view is not pulled away.
        setMyLocation1();
    }
    
    /**
     * 定位到指定地址点
     */
    private void setMyLocation1()
    {
		// Clearing the map's live overlay list first keeps exactly one position marker on screen.
		mapOverlays.clear();
        
        // GeoPoint takes microdegrees: 31.23 becomes 31230000, and the int cast drops any further
        // fraction.
        GeoPoint myLocation = new GeoPoint((int) (my_latitude*1E6), (int) (my_longitude*1E6));
        mapController.animateTo(myLocation);
        
        MyLocationOverlay mylocationOverlay = new MyLocationOverlay(myLocation,
              BitmapFactory.decodeResource(this.getResources(), R.drawable.navi_set1));
        mapOverlays.add(mylocationOverlay);
    }
    
    /**
     * 根据定位到指定地址点，不改变地图中心点
     */
    private void setMyLocation2()
    {
		mapOverlays.clear();
        
        GeoPoint myLocation = new GeoPoint((int) (my_latitude*1E6), (int) (my_longitude*1E6));
        MyLocationOverlay mylocationOverlay = new MyLocationOverlay(myLocation,
              BitmapFactory.decodeResource(this.getResources(), R.drawable.navi_set1));
        mapOverlays.add(mylocationOverlay);
    }
    
    /**
     * 当前GPS信息改变监听
     */
	public final LocationListener mLocationListener01 = new LocationListener(){
		//当前GPS状态为可见时
		public void onProviderEnabled(String provider)
		{
		}
		
		//GPS返回查询条件时
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		 }
		
		//经纬度发生改变时
		public void onLocationChanged(Location location)
		{
			// Each new fix from either provider goes through the same correction and marker
			// redraw.
			getLocation(location);
		}
		
		//GPS关闭时
		public void onProviderDisabled(String provider)
		{
			
		}
	};
	
	/**
	 * GPS解析器
	 *
	 * @param location
	 */
    private void getLocation(Location location)
    {    	    	
    	if(location != null)
    	{
	    	try
	    	{
	    		//取得偏离对象
	    		//获取额外的纠偏值
	    		GPSData gpsBack = GPSCorrect.getGPSData(this, location.getLatitude(), location.getLongitude());
	    		// The corrected value is the raw reading minus the delta GPSCorrect returns for
	    		// that spot; longitude is handled the same way.
	    		my_latitude = location.getLatitude()-gpsBack.getDeltalat();
	    		my_longitude = location.getLongitude()-gpsBack.getDeltalong();
	    		setMyLocation2();
	    	}catch (Exception e)
	    	{
	    		// On any failure the previous coordinates and marker are left unchanged.
	    		e.printStackTrace();
	    	}
    	}
    }
    
    /**
     * 判断是否有可用的Privider
     * 有的话返回 如果没有  返回空
     *
     * @param lm
     * @return
     */
    public Location getLocationPrivider(LocationManager lm)
    {
    	Location retLocation = null;
    	try
    	{
        	// GPS is preferred; the network provider is only consulted when GPS has no cached fix,
        	// and the result may still be null.
        	retLocation = 	lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        	if (retLocation == null)
        	{
        		retLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        	}    		
    	}catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return retLocation;
    }
    
    /**
     * 地图关闭的时候
     * 停止监听GPS
     */
    @Override
    protected void onDestroy() 
    {
    	if(mLocationManager01 != null)
    	{
    		mLocationManager01.removeUpdates(mLocationListener01);
    	}
    	super.onDestroy();
    }
    
    /**
     * 通过GEO 获取地址
     *
     * @param geoLatitude
     * @param geoLongitude
     * @return
     */
	public String getAddressbyGeoPoint(double geoLatitude,double geoLongitude)
	{
    	// Empty string is the result for the 0,0 case; otherwise it is whatever the Geocoder or
    	// the CSV fallback produced.
    	String strReturn = "";
    	//要避免在0,0附近寻找，故不让其执行
    	if (geoLatitude == 0 && geoLongitude == 0)
    	{
    		return strReturn;
    	}
		try 
		{
			Geocoder gc = new Geocoder(this, Locale.getDefault());
			List<Address> lstAddress = gc.getFromLocation(
					geoLatitude, geoLongitude, 1);
			StringBuilder sb = new StringBuilder();
			if (lstAddress.size() > 0) {
				Address adsLocation = lstAddress.get(0);

				for (int i = (adsLocation.getMaxAddressLineIndex() > 0 ? 1 : 0); i <= adsLocation.getMaxAddressLineIndex(); i++) {
					sb.append(adsLocation.getAddressLine(i)).append(" ");
				}
			}
			else
			{
				//如果Geocoder没有解析出东西来，就用下面的方法。
				sb.append(geocodeAddr1(geoLatitude,geoLongitude));
			}
			strReturn = sb.toString();
		} catch (Exception e) 
		{
			// If the Geocoder throws, the CSV lookup result is appended to the still-empty string,
			// so the fallback also covers failures, not just empty results.
			strReturn += NaviSetting.geocodeAddr1(geoLatitude, geoLongitude);
		}
		return strReturn;
	}
	
	/**
	 * 通过访问corder获取geo地址信息
	 *
	 * @param latitude
	 * @param longitude
	 * @return
	 */
    public static String geocodeAddr1(double latitude,double longitude){
        String addr ="";
    	// Coordinates are inserted with %s in their default Double form, and the response is
    	// requested as CSV.
    	String url = String.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s",latitude,longitude);
    	URL myURL;
    	String data;
		try {
			myURL = new URL(url);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			return addr;
		}
    	
    	URLConnection httpsConn;
		try 
		{    	
			//打开url连接
			httpsConn = myURL.openConnection();
			
	    	//开始读数据
	    	if (httpsConn != null)
	    	{
		    	// Only the first line of the response is read; the reader is closed in the finally
		    	// block even if parsing fails.
		    	InputStreamReader insr = new InputStreamReader(httpsConn.getInputStream(),"UTF-8");
		    	try {
		    	BufferedReader br = new BufferedReader(insr);    	
		    	if ((data = br.readLine()) != null) 
		    	{
		    		// The first CSV field is the status and the third is the address. A reply of
		    		// 200,8,"Some Street" gives Some Street with its quotes removed; any other
		    		// status gives an empty string.
		    		String[] retList = data.split(",");
		    		if (retList.length>2 && "200".equals(retList[0])) 
		    		{
		    			addr = retList[2].replace("\"", "");
					} 
		    		else 
					{
						addr ="";
					}
		    	}
		    	} finally {
		    	insr.close();
		    	}
	    	}
		} catch (IOException e)
		{
			e.printStackTrace();
			addr ="";
		}
        return addr;
    }
    
    /**
     * 初始化页面上所有的控件
     */
    private void initView()
    {
        //图钉模式开关
        set2_edt = ((ImageView) findViewById(R.id.set2_edt));
        // Each tap flips between pin mode and text mode.
        set2_edt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //切换
                isSet = !isSet;
                //为true  显示图钉  并且定位
                if(isSet)
                {
                	mImageView.setVisibility(View.VISIBLE);
                	// The text box is disabled while the pin is shown, so the navigate button
                	// reads the pin, not the text.
                	navi_set2_edt.setEnabled(false);
                	// A search only runs when the box has non-blank text; the pin still appears at
                	// its last position otherwise.
                	if(!TextUtils.isEmpty(navi_set2_edt.getText().toString().trim()))
                	{
                		//收键盘
                		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                		View view = getCurrentFocus();
                		if (view != null)
                		{
                			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                		}
                		//定位到当前地址点（查找要等网络，放在子线程，地图在主线程移动）
                		final String address = navi_set2_edt.getText().toString().trim();
                		new Thread() { public void run() {
                		final GeoPoint gp = getGeoByAddress(address);
                		runOnUiThread(new Runnable() { public void run() {
                    	// Centers the map on the result and moves the pin to the screen center.
                    	refreshMapViewByGeoPoint(gp,mMapView,intZoomLevel, false);
                		}});
                		}}.start();
                	}
                }
                else
                {
                	//图钉消失，输入框恢复可用
                	mImageView.setVisibility(View.INVISIBLE);
                	navi_set2_edt.setEnabled(true); 
                }

            }
        });
        //输入地址
        navi_set2_edt = ((EditText) findViewById(R.id.navi_set2_edt));
        //导航按钮
        navi_btn = ((ImageButton) findViewById(R.id.navi_btn));
        navi_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try
				{
		            final Intent intent = new Intent();
		            String dsll;
		            if(isSet)
		            {
		                //根据图钉位置取得经纬度
		            	Projection proj = mMapView.getProjection();
						GeoPoint loc = proj.fromPixels((int)atX, (int)atY);
				                
		            	// Converts microdegrees back to degrees, for example 31230000 becomes
		            	// 31.23.
		            	String lngStr = Double.toString(loc.getLongitudeE6()/1000000.0);
		            	String latStr = Double.toString(loc.getLatitudeE6()/1000000.0);
		            	// Destination format is "latitude,longitude", the same as the
		            	// typed-address branch sends under "destination_sll".
		            	dsll = latStr+","+lngStr;
		            }
		            else
		            {
		            	// The lookup waits on the network, so it runs on a worker thread and the
		            	// route list is started on the main thread.
		            	final String address = navi_set2_edt.getText().toString();
		            	new Thread() { public void run() {
		            	final GeoPoint gpoint;
		            	try {
		            		gpoint = getGeoByAddress(address);
		            	} catch (Exception e) {
		            		// A failed lookup leaves the page open, like the click's own catch.
		            		return;
		            	}
		            	// A null point means nothing was found or the text was empty; the screen
		            	// stays open. A toast was already shown for not-found, but not for empty
		            	// text.
		            	if (gpoint == null)
		            	{
		            		return;
		            	}
		            	runOnUiThread(new Runnable() { public void run() {
		            	intent.setClass(NaviSetting.this, NaviRouteList.class);
		            	intent.putExtra("destination_sll", gpoint.getLatitudeE6()/1000000.0+","+gpoint.getLongitudeE6()/1000000.0);
		            	startActivity(intent);
		            	}});
		            	}}.start();
		            	// Returns so the shared start code below never runs with an unassigned
		            	// dsll; the worker thread starts the activity itself.
		            	return;
		            }
		            
	                intent.setClass(NaviSetting.this, NaviRouteList.class);
	                intent.putExtra("destination_sll", dsll);
					startActivity(intent);
				}catch (Exception e)
				{
				}
			}
        });
        
        
        //地图类
        mMapView = (MapView) this.findViewById(R.id.myMapView);
        mMapView.setBuiltInZoomControls(true);
        mapController = mMapView.getController();
        mapController.setZoom(initZoomLevel);

        // This is the map's own overlay list, so adding to or clearing it in setMyLocation1/2
        // changes what the map draws.
        mapOverlays = mMapView.getOverlays();
    }
    
	/**
	 * 重新调整地图
	 *
	 * @param gp
	 * @param mv
	 * @param zoomLevel
	 * @param bIfSatellite
	 */
	public void refreshMapViewByGeoPoint(GeoPoint gp,MapView mv,int zoomLevel,boolean bIfSatellite)
	{
		// Besides moving the map, this resets the pin to the screen center through picMove, which
		// also sets atX/atY, so navigating right after a search uses the center point.
		try
		{
			mv.displayZoomControls(true);
			MapController mc = mv.getController();
			//移动到新地址点
			mc.animateTo(gp);
			//设置缩放比例
			mc.setZoom(zoomLevel);
			//设置卫星
			if (bIfSatellite)
			{
				// Satellite mode turns street view on as well; the false branch only turns
				// satellite off.
				mv.setSatellite(true);
				mv.setStreetView(true);
			}
			else
			{
				mv.setSatellite(false);
			}
			//让图钉移动到地图中心
			picMove(intScreenX/2,intScreenY/2);    		
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
    
	/**
	 * 当屏幕有触摸时的事件
	 *
	 * @param event
	 * @return
	 */
    @Override
	public boolean dispatchTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        
        //非图钉模式和map之上的事件不过滤
        if (!isSet || y <= 90)
        {
            // Touches outside pin mode, or with y at or below 90 pixels, go straight to the normal
            // dispatch untouched.
            return super.dispatchTouchEvent(event);
        }
        try
        {
            // Down, move and up all reposition the pin; the event is still dispatched afterwards,
            // so the map also receives it.
            switch (event.getAction())
            {
            //压下
            case MotionEvent.ACTION_DOWN:
                picMove(x,y);//记录下位置
                break;
            //抬起事件
            case MotionEvent.ACTION_UP:
                //相对位置
                picMove(x,y);//记录下位置
                break;
            //移动事件
            case MotionEvent.ACTION_MOVE:	                	                
            	picMove(x,y);
                break;
            }
        }catch (Exception e)
        {
        	e.printStackTrace();
        }
        return super.dispatchTouchEvent(event);
    }	

	/**
	 * 让图钉随屏幕触摸移动
	 *
	 * @param x
	 * @param y
	 */
	private void picMove(float x,float y)
	{
		//相对位置
		atX = x;
		atY = y;
		// The image's left edge is half its width left of the touch point and its top is one full
		// height above it. A touch at (100,200) gives left 91 (19/2 is 9 in integer math) and top
		// 175.
		float mX = x-intWidth/2;
		float mY = y-intHeight;
		
		//窗口边界限制
		if (mX + intWidth> intScreenX)
		{
			// Only the first matching branch of this chain applies per call. On a 480-pixel-wide
			// screen, x=475 gives mX=466, 466+19 exceeds 480, so mX becomes 461.
			mX = intScreenX-intWidth;
		}
		else if(mX <0)
		{
			mX = 0;
		}
		else if(mY + intHeight> intScreenY)
		{
			mY = intScreenY-intHeight;
		}
		else if(mY <0)
		{
			mY = 0;
		}
		
		// AbsoluteLayout parameters are width, height, then the x and y of the top-left corner.
		AbsoluteLayout.LayoutParams alp = 
			new AbsoluteLayout.LayoutParams(intWidth,intHeight,(int) mX,(int) mY);
		//重新布局
		mImageView.setLayoutParams(alp);
	}
	
	/**
	 * 通过STRING地址获取mapview坐标系中GEO坐标点
	 *
	 * @param strSearchAddress
	 * @return
	 */
	private GeoPoint getGeoByAddress(String strSearchAddress) 
	{
		double geoLatitude;
		double geoLongitude;
		GeoPoint gp = null;
		try
		{
			// An empty string returns null without a toast.
			if(!"".equals(strSearchAddress)) 
			{
				//实时通过google的服务器端，获得用户根据经纬度或地址的描述
				List<Address> addressList = (new Geocoder(this,Locale.getDefault())).getFromLocationName(strSearchAddress, 1);
				if(!addressList.isEmpty()) 
				{
					Address adsLocation = addressList.get(0);
					// Degrees are scaled to microdegrees before the int cast, for example 39.9
					// becomes 39900000.
					geoLatitude = adsLocation.getLatitude()*1E6;
					geoLongitude = adsLocation.getLongitude()*1E6;
					gp = new GeoPoint((int)geoLatitude,(int)geoLongitude);
				}
				else
				{
					// The CSV service is tried when the Geocoder finds nothing; the toast appears
					// only if both come up empty.
					gp =geocodeAddr(strSearchAddress);
					if (gp ==null)
					{
						notFound();
					}
				}
			}
		}catch(Exception e)
		{
			// A Geocoder exception takes the same fallback path as an empty result.
			gp =geocodeAddr(strSearchAddress);
			if (gp ==null)
			{
				notFound();
			}
		}
		return gp;
	}

	/**
	 * 在主线程提示没有找到位置（查找在子线程进行）
	 */
	private void notFound()
	{
		// The toast is posted to the main thread because getGeoByAddress is called from worker
		// threads.
		runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(NaviSetting.this, "\u6ca1\u6709\u627e\u5230\u4f4d\u7f6e", Toast.LENGTH_LONG).show();
		}});
	}
	
    /**
     * Geocodes a URL-encoded address through the CSV service and returns null on a bad URL, an I/O
     * error, a non-200 status or fewer than four fields. Fields 2 and 3 are latitude and
     * longitude, so "200,8,31.23,121.47" gives GeoPoint(31230000,121470000).
     */
    public static GeoPoint geocodeAddr(String address){
    	GeoPoint gp = null;
        String url = String.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s",URLEncoder.encode(address));
        URL myURL;
		try {
			myURL = new URL(url);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			return null;
		}    	
    	URLConnection httpsConn;
		try 
		{
			
			httpsConn = myURL.openConnection();
	    	String data;
	        
	    	if (httpsConn != null)
	    	{
		 	InputStreamReader insr = new InputStreamReader(httpsConn.getInputStream(),"UTF-8");
		 	try {
		 	BufferedReader br = new BufferedReader(insr);
		 	if ((data = br.readLine()) != null) 
	 		{
	 			String[] retList = data.split(",");
	 			if (retList.length>3 && "200".equals(retList[0])) 
	 			{
 	 				double latitude = Double.valueOf(retList[2]);
	 				double longitude = Double.valueOf(retList[3]);
	 				gp = new GeoPoint((int) (latitude*1E6), (int) (longitude*1E6));
	 			} 
	 		}
	 		} finally {
	 		insr.close();
	 		}
	    	}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
        return gp;
    }
    
	/**
	 * Marker overlay for the current position; the point is re-projected on every draw, so the
	 * marker stays on its geographic spot while the map pans or zooms.
	 */
	public class MyLocationOverlay extends Overlay {
		private GeoPoint geoPoint;
		private Bitmap bitmap;
		private Point pxPoint = new Point();

		public MyLocationOverlay(GeoPoint point, Bitmap bitmap) {
			geoPoint = point;
			this.bitmap = bitmap;
		}

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			// The pixel point is reused across draws rather than allocated each frame.
			mapView.getProjection().toPixels(geoPoint, pxPoint);
			// The bitmap's bottom-center sits on the projected point, matching how picMove anchors
			// the pin image.
			canvas.drawBitmap(bitmap, pxPoint.x - bitmap.getWidth() / 2,
					pxPoint.y - bitmap.getHeight(), null);
			return super.draw(canvas, mapView, shadow, when);
		}
	}	
	
	/**
	 * Mapactivty implementation
	 */
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; the screen shows no route, so it reports false.
		return false;
	}
	
}
