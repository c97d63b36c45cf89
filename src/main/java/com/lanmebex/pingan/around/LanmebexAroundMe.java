/*
 * Builds a shop query from the "URL" extra plus the corrected current position, page and page
 * size, then fetches and SAX-parses it on a worker thread and shows the shops in a list. onCreate
 * reads the last known fix through getLocation before it builds the query, so the request carries
 * that position, or 0,0 when no fix is known. TaskWork stores the parsed shops in aroundList and
 * posts TASK_COMPLETE or TASK_UNCOMPLETE to messageListener. That handler, on the main thread,
 * picks between EfficientAdapter and an EmptyAdapter message and hides the progress bar. Location
 * updates registered in onCreate are removed in onDestroy.
 */
package com.lanmebex.pingan.around;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.pingan.GPSCorrect;
import com.lanmebex.pingan.GPSData;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.around.bean.AroundMe;
import com.lanmebex.pingan.around.bean.AroundMeHandler;
import com.lanmebex.pingan.business.LanmebexBusinessActivity;
import com.lanmebex.util.EmptyAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Lists nearby shops parsed from XML at the URL passed in the "URL" extra, with the current
 * position appended. Tapping a row opens LanmebexBusinessActivity with the shop id as "bid".
 */
public class LanmebexAroundMe extends Activity {

	/**
	 * Created on the first non-empty result and reused for later results while it is still the
	 * list's adapter.
	 */
	private EfficientAdapter Adapter;

	private EmptyAdapter etyAdapter;

	/**
	 * Page size, sent as the "size" query parameter.
	 */
	public static final int SIZE = 20;

	private Location mLocation01;
	private LocationManager mLocationManager01;
	private ProgressBar aroundProgressBar;
	private ListView list;
	/**
	 * These stay 0 until a fix arrives. Only the single request built in onCreate reads them, so
	 * fixes that arrive later update the fields but start no new query.
	 */
	private double my_latitude = 0;
	private double my_longitude = 0;

	/**
	 * Sent as the third value of the "sll" parameter, after latitude and longitude.
	 */
	public static final double my_range = 100000000;//请求的周边半径
	/**
	 * Only position changes matter here; the provider status callbacks are left empty.
	 */
	public final LocationListener mLocationListener01 = new LocationListener() {
		public void onLocationChanged(Location location) {

			getLocation(location);
		}

		public void onProviderDisabled(String arg0) {
		}

		public void onProviderEnabled(String arg0) {
		}

		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}
	};

	/**
	 * Stores the fix minus the deltas GPSCorrect returns for that coordinate. For example,
	 * latitude 30.0 with a delta of 0.002 stores 29.998. A null fix, or a correction that throws,
	 * leaves the previous values in place.
	 */
	private void getLocation(Location location) {
		if (location != null) {
			try{
			GPSData data = GPSCorrect.getGPSData(LanmebexAroundMe.this, location
					.getLatitude(), location.getLongitude());
			my_latitude = location.getLatitude() - data.getDeltalat();
			my_longitude = location.getLongitude() - data.getDeltalong();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefers the last GPS fix and falls back to the last network fix. Returns null when neither
	 * exists or when the lookup throws.
	 */
	public Location getLocationPrivider(LocationManager mLocationManager01) {
		Location retLocation = null;
		try {
			retLocation = mLocationManager01.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (retLocation == null) {
					retLocation = mLocationManager01
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retLocation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_aroundme);

		// 初始化位置
		mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocation01 = getLocationPrivider(mLocationManager01);
		getLocation(mLocation01);

		// 为获取地理位置信息时设置查询条件
		mLocationManager01.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10,mLocationListener01);
		mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10,mLocationListener01);

		// Must run before work(), because work() uses aroundProgressBar and initView looks it up.
		initView();

		Intent i = getIntent();
		// Only a non-empty extra replaces url, which starts as "". With no extra, nothing is
		// fetched.
		if(!TextUtils.isEmpty(i.getStringExtra("URL"))){
			url = i.getStringExtra("URL");

		}
		// For example, position 29.998,120.0 on page 1 appends
		// "&sll=29.998,120.0,1.0E8&page=1&size=20". Java prints my_range in exponent form.
		if (!TextUtils.isEmpty(url))
			work(url + "&sll="+my_latitude+","+my_longitude+","+my_range+"&page=" + page + "&size=" + SIZE);
	}

	private ImageButton backBtn;

	private void initView() {
		aroundProgressBar = (ProgressBar) findViewById(R.id.aroundProgressBar);
		aroundProgressBar.setIndeterminate(false);

		list = (ListView) findViewById(R.id.list);

		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setLongClickable(true);
		// The row position indexes aroundList directly. While an EmptyAdapter is shown, aroundList
		// can be empty, and the failed lookup is swallowed by the empty catch.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					Intent intent = new Intent();
					intent.setClass(LanmebexAroundMe.this, LanmebexBusinessActivity.class);
					intent.putExtra("bid", aroundList.get(position).getId());
					intent.putExtra("formGame", getIntent().getBooleanExtra("formGame", false));
					startActivity(intent);
				} catch (Exception e) {
				}
			}

		});

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		// Sends a full back key press, down then up, before finishing.
		backBtn.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				finish();
			}
		});
	}
	
	/**
	 * Reads aroundList on every call, so after the list field is replaced, notifyDataSetChanged is
	 * enough to show the new shops.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {

			mInflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return aroundList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The first inflation of a row stores its child views in a ViewHolder tag, and recycled
		 * rows fetch them back from it instead of looking them up again.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.aroundme_list, null);

				holder = new ViewHolder();
				holder.shopName = (TextView) convertView.findViewById(R.id.shopName);
				holder.shopfavorable = (ImageView) convertView
						.findViewById(R.id.shopfavorable);
				holder.shopValue = (TextView) convertView.findViewById(R.id.shopValue);
				holder.shopjb = (ImageView) convertView.findViewById(R.id.shopjb);
				holder.shopAddress = (TextView) convertView.findViewById(R.id.shopAddress);
				holder.shopLocation = (TextView) convertView.findViewById(R.id.shopLocation);
				holder.shopPhone = (TextView) convertView.findViewById(R.id.shopPhone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// shopName 商户名称
			
			holder.shopName.setText(aroundList.get(position).getName());
			holder.shopName.setOnClickListener(new View.OnClickListener(){					
				public void onClick(View v) {
					// The name takes the tap from its row, so it opens the shop as the row does.
					list.performItemClick(v, position, position);
				}
			});
			// shopfavorable 优惠

			if (aroundList.get(position).getOther().isPromotion())
				holder.shopfavorable.setVisibility(View.VISIBLE);
			else
				holder.shopfavorable.setVisibility(View.INVISIBLE);
			// shopLocation 距离
			String value = aroundList.get(position).getOther().getDistance();
			// 去掉小数部分
			if (value.indexOf(".") != -1) {
				// Cuts at the first dot, so "123.45" is shown as "123米". A value without a dot is
				// kept whole.
				value = value.substring(0, value.indexOf("."));
			}

	

			// shopjb 优淘币
			String shopvalue = aroundList.get(position).getGold_content();
			// The value is cleared as well as hidden so that a recycled row does not keep the
			// previous shop's number.
			if (TextUtils.isEmpty(shopvalue) || shopvalue.equals("0")) {
				holder.shopjb.setVisibility(View.INVISIBLE);
				holder.shopValue.setText("");
			} else {
				holder.shopjb.setVisibility(View.VISIBLE);
				holder.shopValue.setText(shopvalue);
			}
			// shopAddress 地址
			holder.shopAddress.setText(aroundList.get(position).getAddress());

			// shopLocation 距离			
			holder.shopLocation.setText(value+"米");

			holder.shopPhone.setText(aroundList.get(position).getOther().getPhone());

			return convertView;
		}
		class ViewHolder {
			TextView shopName;
			ImageView shopfavorable;
			TextView shopValue;
			ImageView shopjb;
			TextView shopAddress;
			TextView shopLocation;
			TextView shopPhone;
		}
	}

	/**
	 * Runs off the main thread. It hands its result back only through aroundList and a message to
	 * messageListener.
	 */
	public class TaskWork implements Runnable {
		private String path;

		public TaskWork(String url) {
			this.path = url;
		}

		public void run() {
			try {
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// keep external entities out of the parsed document
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// parser does not support these features
				}
				AroundMeHandler myHandler = new AroundMeHandler();

				xr.setContentHandler(myHandler);
				// The stream is closed in the finally block even when parsing throws.
				InputStream in = url.openStream();
				try {
					xr.parse(new InputSource(in));
				} finally {
					in.close();
				}
				// aroundList is replaced only after a full parse, so a failure keeps whatever list
				// was shown before.
				aroundList = myHandler.getParsedData();
				messageListener.sendEmptyMessage(TASK_COMPLETE);
			} catch (Exception e) {
				// Any failure, including network or parse errors, ends up here.
				messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
		}
	}
	
	/**
	 * Resets the progress bar to 0 of 100 and starts one new thread per call.
	 */
	private void work(String url) {
		aroundProgressBar.setVisibility(View.VISIBLE);
		aroundProgressBar.setMax(100);
		aroundProgressBar.setProgress(0);

		TaskWork work = new TaskWork(url);
		Thread myWork = new Thread(work);
		myWork.start();
	}

	private int page = 1;

	private String url = "";

	private List<AroundMe> aroundList = new ArrayList<AroundMe>();
	public static final int TASK_COMPLETE = 20100607;
	public static final int TASK_UNCOMPLETE = -1;
	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * can touch the views.
	 */
	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case TASK_COMPLETE:
				// A successful parse with no shops shows the load_data_empty message instead of an
				// empty list.
				if (aroundList.size() == 0) {
					etyAdapter = new EmptyAdapter(LanmebexAroundMe.this,
							getString(R.string.load_data_empty));
					list.setAdapter(etyAdapter);
					
				} else {
					// The adapter is reused only if it is still attached. After an EmptyAdapter
					// has replaced it, a new EfficientAdapter is set.
					if (Adapter != null
							&& list.getAdapter().equals(Adapter)) {
						Adapter.notifyDataSetChanged();
					} else {
						
						Adapter = new EfficientAdapter(LanmebexAroundMe.this);
						
						list.setAdapter(Adapter);
					}
				}
				break;
			case TASK_UNCOMPLETE:
				etyAdapter = new EmptyAdapter(LanmebexAroundMe.this,
						getString(R.string.err_load_rate_data));
				list.setAdapter(etyAdapter);
				break;
			}
			// Hides the progress bar after either outcome, and after any other message code.
			aroundProgressBar.setVisibility(View.GONE);
		}
	};

	protected void onDestroy() {
		if (mLocationManager01 != null) {
			mLocationManager01.removeUpdates(mLocationListener01);
		}
		super.onDestroy();
	}
}
