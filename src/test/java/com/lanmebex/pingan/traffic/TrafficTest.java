package com.lanmebex.pingan.traffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.navi.NaviRouteList;
import com.lanmebex.pingan.navi.NaviSetting;
import com.lanmebex.pingan.navi.NaviTest;
import com.lanmebex.util.CommonDBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TrafficTest extends HostTest {

	@Test
	public void lastThreeDestinations() {
		Intent in = new Intent().putExtra("PARENT_ID", "37").putExtra("UID", "5")
				.putExtra("LATITUDE", 31.25).putExtra("LONGITUDE", 121.5);
		ActivityController<TraffiCheckActivity> ctl = Robolectric.buildActivity(TraffiCheckActivity.class, in).setup();
		TraffiCheckActivity act = ctl.get();
		ListView list = (ListView) act.findViewById(R.id.list);
		assertEquals(0, list.getAdapter().getCount());
		act.findViewById(R.id.naviSettingBtn).performClick();
		assertEquals(NaviSetting.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// 导航时存下的目的地，回到本页后列出最近三条，新的在前
		CommonDBAdapter db = new CommonDBAdapter(act).open();
		for (int i = 1; i <= 4; i++) {
			db.create_his("目的地" + i, "31.2" + i + ",121.5");
		}
		db.close();
		ctl.pause().resume();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("目的地4", NaviTest.row(list, 0, R.id.end_address));
		assertEquals("目的地2", NaviTest.row(list, 2, R.id.end_address));
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(NaviRouteList.class.getName(), next.getComponent().getClassName());
		assertEquals("31.23,121.5", next.getStringExtra("destination_sll"));
	}

}
