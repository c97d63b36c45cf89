/*
 * Map screen for picking a point. An address is geocoded on a worker thread and the map animates
 * to it, with a marker image reset to the screen centre. The address is the saved search setting,
 * or str_default_address when that is empty, or text typed and submitted with the search button.
 * Touches in the middle band of the screen move the marker. decButton converts the marker's point
 * to latitude and longitude and returns them as "lat" and "lng" strings with RESULT_OK.
 * getGeoByAddress tries the platform Geocoder first and falls back to geocodeAddr's HTTP CSV
 * lookup; a toast reports when neither yields a point.
 */
package com.lanmebex.pingan.around;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.lanmebex.pingan.R;
import com.lanmebex.util.Storage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class MyLocation extends MapActivity {

	
	private MapView mMapView = null;
	private Button mButton01;
	private Button mButton02;
	private EditText mEditText;
	private ImageView mImageView01;
	/**
	 * Screen size in pixels, used to place decButton, to bound the touch band and to clamp the
	 * marker.
	 */
	private int intScreenX;
	private int intScreenY;
	/**
	 * Marker size in pixels, set to 20 by 34 in onCreate.
	 */
	private int intWidth;
	private int intHeight;
	private int intZoomLevel = 15;
	/**
	 * Screen point that the marker tip marks; decButton turns it into a map coordinate.
	 */
	private float atX = 0;
	private float atY = 0;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mylocation);
        
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        intScreenX = dm.widthPixels;
        intScreenY = dm.heightPixels;
                
		mImageView01 = (ImageView)findViewById(R.id.myImageView1);
		mImageView01.setImageResource(R.drawable.point);
		intWidth = 20;
		intHeight = 34;		
            
        mEditText = (EditText)findViewById(R.id.myEditText);
        mMapView = (MapView) findViewById(R.id.myMapView); 
        mMapView.setBuiltInZoomControls(true);
        
        mButton01 = (Button)findViewById(R.id.myButton);
        mButton01.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Blank input is ignored. The soft keyboard is hidden before the lookup starts.
        		if(!"".equals(mEditText.getText().toString().trim())){
        			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        			View view = getCurrentFocus();
        			if (view != null) {  
        				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);             
        			} 
        			showAddress(mEditText.getText().toString().trim());
        		}
    		}
		});
        
        
        mButton02 = (Button)findViewById(R.id.decButton);
        // A 55 by 55 button whose top-left corner sits 60 px from the right and 80 px from the
        // bottom of the screen.
        mButton02.setLayoutParams(new AbsoluteLayout.LayoutParams(55,55,intScreenX-60,intScreenY-80));
        mButton02.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Projection mProjection = mMapView.getProjection();
        		// The E6 values are divided by one million, so 39916995 becomes "39.916995".
        		GeoPoint gp = mProjection.fromPixels((int)atX, (int)atY);
        		
        		String lng = Double.toString(((double) gp.getLongitudeE6()) / 1000000);
        		String lat = Double.toString(((double) gp.getLatitudeE6()) / 1000000);

        		Intent intent = new Intent();       
                Bundle bundle = new Bundle(); 
                bundle.putString("lng", lng); 
                bundle.putString("lat", lat); 
                intent.putExtras(bundle);   
                setResult(RESULT_OK, intent); 
                finish();
        	}
        });
        
        String address = Storage.getString(this, Storage.SearchLocationSetting, Storage.hasSearchLocation);
        if (TextUtils.isEmpty(address))
        	address = getResources().getText(R.string.str_default_address).toString();        	
        showAddress(address);

        
    }

	/**
	 * Looks the address up on a worker thread, since the lookups wait on the network, and moves
	 * the map on the main thread.
	 */
	private void showAddress(final String address) {
		new Thread() {
			public void run() {
				final GeoPoint gp = getGeoByAddress(address);
				runOnUiThread(new Runnable() {
					public void run() {
						refreshMapViewByGeoPoint(gp, mMapView, intZoomLevel, false);
					}
				});
			}
		}.start();
	}

	/** Shows the toast on the main thread; the lookups run on a worker thread. */
	private void notFound() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MyLocation.this, "没有找到位置", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Scales degrees to integer micro-degrees and truncates, so 39.9169958 becomes 39916995.
	 * Returns null when nothing is found.
	 */
	private GeoPoint getGeoByAddress(String strSearchAddress) {
		GeoPoint myGeoPoint = null;
		try {
			if (strSearchAddress != "") {

				Geocoder mGeocoder = new Geocoder(this, Locale.getDefault());
				List<Address> lstAddress = mGeocoder.getFromLocationName(
						strSearchAddress, 1);

				// At most one match is requested, and only the first is used.
				if (!lstAddress.isEmpty()) {

					Address adsLocation = lstAddress.get(0);
					double geoLatitude = adsLocation.getLatitude() * 1E6;
					double geoLongitude = adsLocation.getLongitude() * 1E6;
					myGeoPoint = new GeoPoint((int) geoLatitude,
							(int) geoLongitude);
				}else{
					myGeoPoint = geocodeAddr(strSearchAddress);
					if (myGeoPoint == null)
						notFound();
				}
			}
			
		}catch (Exception e) {
			// Geocoder errors also fall through to the HTTP lookup, and then to the toast if that
			// finds nothing.
			if (strSearchAddress != "") {
				myGeoPoint = geocodeAddr(strSearchAddress);
			}
			if (myGeoPoint == null)
				notFound();
		}

		return myGeoPoint;
	}

    /**
     * Reads only the first line of the response as CSV. It needs status "200" and at least four
     * fields, with latitude and longitude in fields 2 and 3; the sample line gives
     * GeoPoint(39916995, 116404965). Returns null on a malformed URL, an I/O error, another status
     * or a shorter line.
     */
    public static GeoPoint geocodeAddr(String address) {
		GeoPoint gp = null;
		String retGeoPoint = null;
		String url = String.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s", URLEncoder.encode(address));
		URL myURL = null;
		try {
			myURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return gp;
		}
		try {
			//发送请求
			URLConnection httpsConn = myURL.openConnection();
			
			if (httpsConn != null) {				
				// The reader is closed in the finally block even if reading fails.
				InputStreamReader insr = new InputStreamReader(httpsConn.getInputStream(),"UTF-8");
				try {
				//获取结果
				BufferedReader br = new BufferedReader(insr);
				String data = null;
				if ((data = br.readLine()) != null) {
					retGeoPoint = data;			
				}				
				//数据样例: 200,6,39.9169958,116.4049658
				} finally {
				//关闭连接
				insr.close();
				}
			}
			//解析数据
			if (retGeoPoint != null) {					
				String[] retList = retGeoPoint.split(",");
				
				if( retList.length > 3 && "200".equals(retList[0])){
					double geoLatitude = Double.valueOf(retList[2]);
					double geoLongitude = Double.valueOf(retList[3]);
					gp = new GeoPoint((int) (geoLatitude*1E6),(int) (geoLongitude * 1E6));
				}
	        } 
		} catch (IOException e) {
			e.printStackTrace();	
		}
		return gp;
	}

    /**
     * After the map moves, the marker is reset to the screen centre so that it marks the new
     * centre.
     */
    public void refreshMapViewByGeoPoint(GeoPoint gp,MapView mv,int zoomLevel,boolean bIfSatellite) {
		try {
			mv.displayZoomControls(true);
			MapController mc = mv.getController();
			mc.animateTo(gp);
			mc.setZoom(zoomLevel);
			// showAddress always passes false, so this screen uses the plain map.
			if (bIfSatellite) {
				mv.setSatellite(true);
				mv.setStreetView(true);
			} else
				mv.setSatellite(false);
			//画图标
			picMove(intScreenX/2,intScreenY/2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}    
    
	/**
	 * Touches in the top 100 px or the bottom 90 px pass straight through. For example, on an 800
	 * px screen, y from 101 to 709 moves the marker. Moving touches are still passed on, so the
	 * map also receives them.
	 */
	public boolean dispatchTouchEvent(MotionEvent event){
		float x = event.getX();
		float y	= event.getY();
		
		if(y >= intScreenY - 90 || y <= 100 ){
			return super.dispatchTouchEvent(event);	
			}
		else{
			try{
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					picMove(x,y);
					break;
				case MotionEvent.ACTION_MOVE:
					picMove(x,y);
					break;
				case MotionEvent.ACTION_UP:
					picMove(x,y);
					break;
				}
				
			}catch (Exception e){
				e.printStackTrace();
			}

		return super.dispatchTouchEvent(event);
		}	
	}	
	

	/**
	 * Offsets the image so that its bottom-centre sits on the touch. A touch at (100,200) puts the
	 * 20 by 34 marker's top-left at (90,166). The bound checks form one else-if chain, so a call
	 * applies at most one correction.
	 */
	private void picMove(float x, float y){
		atX = x;
		atY = y;
		float mX = (x - intWidth/2);
		float mY = (y - intHeight);
		if(mX + intWidth > intScreenX){
			mX = intScreenX - intWidth; 
		}
		else if(mX < 0f){
			mX = 0f;
		}
		else if(mY + intHeight > intScreenY){
			mY = intScreenY - intHeight;
		}
		else if(mY < 0f){
			mY = 0f;
		}
		
		mImageView01.setLayoutParams(new AbsoluteLayout.LayoutParams(intWidth,intHeight,(int)mX,(int)mY));
	}

}
