/*
 * Offers navigation settings and a list of recent destinations. onResume reloads hisList from the
 * database each time the screen shows, and HisAdapter draws the names from that list. Tapping a
 * row starts NaviRouteList with that entry's coordinates.
 */
package com.lanmebex.pingan.traffic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.navi.NaviRouteList;
import com.lanmebex.pingan.navi.NaviSetting;
import com.lanmebex.util.CommonDBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 路况导航：去导航设置，或从最近三次的目的地再导航一次
 */
public class TraffiCheckActivity extends Activity {

	/**
	 * Opened in onCreate and closed in onDestroy, so onResume can query it for the whole life of
	 * the screen.
	 */
	private CommonDBAdapter dbAdapter;
	private ListView listView;
	// 每项为 {终点名, "纬度,经度"}
	private List<String[]> hisList = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_trafficheck);
		dbAdapter = new CommonDBAdapter(this);
		dbAdapter.open();

		Button naviSettingBtn = (Button) findViewById(R.id.naviSettingBtn);
		naviSettingBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TraffiCheckActivity.this, NaviSetting.class);
				startActivity(intent);
			}
		});

		listView = (ListView) findViewById(R.id.list);
		// The adapter reads hisList directly and shows nothing until onResume fills it; onResume
		// always follows onCreate.
		listView.setAdapter(new HisAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(TraffiCheckActivity.this, NaviRouteList.class);
				// position maps straight onto hisList because the list has no header views. Only
				// element 1, the coordinate string, is passed to the route screen.
				intent.putExtra("destination_sll", hisList.get(position)[1]);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 导航回来后重新读最近的三条
		hisList.clear();
		// Columns are read by index, so getall_his must return the name first and the coordinates
		// second. The cursor is closed once its rows are copied.
		Cursor c = dbAdapter.getall_his();
		while (c.moveToNext()) {
			hisList.add(new String[] { c.getString(0), c.getString(1) });
		}
		c.close();
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		dbAdapter.close();
		super.onDestroy();
	}

	/**
	 * Backed by the activity's hisList, with one row per entry. Recycled row views are reused, and
	 * only the destination name is set on each.
	 */
	private class HisAdapter extends BaseAdapter {

		public int getCount() {
			return hisList.size();
		}

		public Object getItem(int position) {
			return hisList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.history_step_list, null);
			}
			((TextView) convertView.findViewById(R.id.end_address)).setText(hisList.get(position)[0]);
			return convertView;
		}
	}

}
