/*
 * Menu screen that lists the life_service_items strings. Tapping a row starts the activity at the
 * same index in ACTS, and the back button finishes. The string array and ACTS are tied only by
 * position, so adding, removing or reordering an entry means editing both.
 */
package com.lanmebex.pingan.lifeser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.notice.NoticeAct;
import com.lanmebex.pingan.orderline.OrderLineAct;
import com.lanmebex.pingan.phoneservice.PhoneServiceAct;

/**
 * 生活服务：热线服务、电话服务、公告
 */
public class LifeServiceAct extends Activity {

	// 与 life_service_items 的顺序一致
	private static final Class<?>[] ACTS = { PhoneServiceAct.class,
			OrderLineAct.class, NoticeAct.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.life_service_list);

		ListView listView = (ListView) findViewById(R.id.list);
		// Each row inflates life_service_detail and puts its string into the titleId view.
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.life_service_detail, R.id.titleId, getResources()
						.getStringArray(R.array.life_service_items)));
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// If the string array has more entries than ACTS, tapping an extra row throws
				// ArrayIndexOutOfBoundsException.
				i.setClass(LifeServiceAct.this, ACTS[position]);
				startActivity(i);
			}
		});

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without setting a result.
				finish();
			}
		});
	}

}
