/*
 * Drives the navigation screens end to end: NaviSetting picks a destination from a typed address
 * or a dragged pin, and NaviRouteList fetches and lists a route, then speaks prompts as simulated
 * GPS fixes arrive. Responses for api paths are registered with serve, and each request line lands
 * in the shared log. The helpers below read that log and feed fixes through the shadow
 * LocationManager, draining the main looper so listeners run before the asserts.
 */
package com.lanmebex.pingan.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.StoreLocationBean;
import com.lanmebex.util.CommonDBAdapter;
import com.sinovoice.ejttsplayer.TTSPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class NaviTest extends HostTest {

	/** Geocoder that knows one place ("人民广场" at 31.125,121.375). */
	@Implements(Geocoder.class)
	public static class ShadowGeo {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> list = new ArrayList<Address>();
			if ("人民广场".equals(name)) {
				Address a = new Address(Locale.getDefault());
				a.setLatitude(31.125);
				a.setLongitude(121.375);
				list.add(a);
			}
			return list;
		}
	}

	/**
	 * One route header and three steps. The list shows a summary row, the start address, the three
	 * steps and the end address, which makes the six rows asserted later.
	 */
	static final String ROUTE = "<r><route distance=\"3公里\" duration=\"8分钟\" start_address=\"外滩\" end_address=\"人民广场\"/>"
			+ "<step html_instructions=\"左转进入南京路\" lat=\"31.25\" lng=\"121.51\"/>"
			+ "<step html_instructions=\"右转进入西藏路\" lat=\"31.26\" lng=\"121.51\"/>"
			+ "<step html_instructions=\"到达人民广场\" lat=\"31.26\" lng=\"121.52\"/></r>";

	/**
	 * Shared by every fix across tests so each new Location is stamped 1 s later than the previous
	 * one.
	 */
	private static long time = 0;

	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		time += 1000;
		l.setTime(time);
		// The nanosecond clock is kept in step with the millisecond time (1000 ms gives 1 000 000
		// 000 ns).
		l.setElapsedRealtimeNanos(time * 1000000);
		return l;
	}

	/** The text of a view in a row of the list, as the adapter draws it. */
	public static String row(ListView list, int position, int id) {
		ListAdapter a = list.getAdapter();
		return ((TextView) a.getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Picks the logged request lines whose path is /api/<api>?, keeping them in log order.
	 */
	private List<String> requests(String api) {
		List<String> l = new ArrayList<String>();
		for (String s : log) {
			if (s.contains("/api/" + api + "?")) l.add(s);
		}
		return l;
	}

	/**
	 * Delivering the fix only queues listener work, so the main looper is idled to let the screen
	 * react before the caller asserts.
	 */
	private static void move(LocationManager lm, Location l) {
		shadowOf(lm).simulateLocation(l);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * The gps correction answers zero offsets with a 100000 radius, so fixes reach the route
	 * request unchanged. The destination equals the last step's point.
	 */
	private NaviRouteList openRoute() throws Exception {
		serve("api/gps_correct.xml", "<gps deltalat=\"0\" deltalong=\"0\" radius=\"100000\"/>");
		Intent i = new Intent().putExtra("destination_sll", "31.26,121.52");
		return Robolectric.buildActivity(NaviRouteList.class, i).setup().get();
	}

	@Test
	@Config(shadows = ShadowGeo.class)
	public void naviSetting() throws Exception {
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.25, 121.5));
		NaviSetting act = Robolectric.buildActivity(NaviSetting.class).setup().get();
		MapView map = (MapView) act.findViewById(R.id.myMapView);
		// The map opens centred on the last known fix: 31.25 and 121.5 degrees become 31250000 and
		// 121500000 in E6 units.
		GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(31250000, centre.getLatitudeE6());
		assertEquals(121500000, centre.getLongitudeE6());

		EditText address = (EditText) act.findViewById(R.id.navi_set2_edt);
		address.setText("人民广场");
		act.findViewById(R.id.navi_btn).performClick();
		waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(NaviRouteList.class.getName(), next.getComponent().getClassName());
		// The shadow geocoder answers only this name, with 31.125,121.375, and that point is
		// passed on as "lat,lng".
		assertEquals("31.125,121.375", next.getStringExtra("destination_sll"));

		// 找不到：再问网上的地址服务（指向服务器替身，这里没有数据），提示且不打开
		System.setProperty("http.proxyHost", "localhost");
		// The port is the part of the lanmebex.server property after its last colon.
		System.setProperty("http.proxyPort", System.getProperty("lanmebex.server").replaceAll(".*:", ""));
		try {
			address.setText("无名路");
			act.findViewById(R.id.navi_btn).performClick();
			waitUntil(() -> "没有找到位置".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertNull(shadowOf(act).getNextStartedActivity());
		assertTrue(log.get(log.size() - 1).startsWith("GET http://ditu.google.cn/maps/geo?"));
		// 地址服务在子线程里问
		assertFalse(mainThreadRequests().toString().contains("ditu.google.cn"));

		// 图钉模式：触摸移动图钉，导航用图钉处的点
		address.setText("");
		act.findViewById(R.id.set2_edt).performClick();
		View pin = act.findViewById(R.id.myImageView);
		assertEquals(View.VISIBLE, pin.getVisibility());
		assertTrue(!address.isEnabled());
		// A touch at (100,200) moves the pin to (91,175), an offset of 9 left and 25 up.
		// Navigation then uses the map point under the touch, not under the pin's corner.
		act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) pin.getLayoutParams();
		assertEquals(91, lp.x);
		assertEquals(175, lp.y);
		act.findViewById(R.id.navi_btn).performClick();
		GeoPoint p = map.getProjection().fromPixels(100, 200);
		assertEquals(p.getLatitudeE6() / 1000000.0 + "," + p.getLongitudeE6() / 1000000.0,
				shadowOf(act).getNextStartedActivity().getStringExtra("destination_sll"));
	}

	@Test
	public void routeStartAndMap() throws Exception {
		serve("api/navigation.xml", ROUTE);
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.25, 121.5));
		final NaviRouteList act = openRoute();
		final ListView list = (ListView) act.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		// The request carries the start as x1=longitude, y1=latitude from the last fix, and the
		// end as x2/y2 from destination_sll.
		assertTrue(requests("navigation").get(0).contains("&x1=121.5&y1=31.25&x2=121.52&y2=31.26"));
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("全程约3公里/8分钟", row(list, 0, R.id.route_tip));
		assertEquals("外滩", row(list, 1, R.id.route_tip));
		assertEquals("1. 左转进入南京路", row(list, 2, R.id.step));
		assertEquals("3. 到达人民广场", row(list, 4, R.id.step));
		assertEquals("人民广场", row(list, 5, R.id.route_tip));

		View start = act.findViewById(R.id.naviStartBtn);
		start.performClick();
		assertEquals(View.GONE, start.getVisibility());
		// Reads the player held by the activity, whose getSpoken list keeps every phrase in order.
		TTSPlayer tts = ReflectionHelpers.getField(act, "ttsplayer");
		assertEquals("你将前往人民广场，全程3公里,现在开始导航", tts.getSpoken().get(0));
		// Starting navigation stores the destination name and its "lat,lng" as the first history
		// row.
		CommonDBAdapter db = new CommonDBAdapter(act).open();
		Cursor c = db.getall_his();
		c.moveToFirst();
		assertEquals("人民广场", c.getString(0));
		assertEquals("31.26,121.52", c.getString(1));
		db.close();

		act.findViewById(R.id.naviMapBtn).performClick();
		Intent map = shadowOf(act).getNextStartedActivity();
		assertEquals("com.lanmebex.pingan.map.View.Route", map.getAction());
		@SuppressWarnings("unchecked")
		List<StoreLocationBean> marks = (List<StoreLocationBean>) map.getSerializableExtra("storeList");
		// The map intent carries one bean per route step, in step order, together with the same
		// destination string.
		assertEquals(3, marks.size());
		assertEquals("右转进入西藏路", marks.get(1).getName());
		assertEquals(31.26, marks.get(1).getDLat(), 1e-9);
		assertEquals("31.26,121.52", map.getStringExtra("destination_sll"));
	}

	@Test
	public void voicePrompts() throws Exception {
		serve("api/navigation.xml", ROUTE);
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.25, 121.5));
		NaviRouteList act = openRoute();
		final View progress = act.findViewById(R.id.navigationProgressBar);
		waitUntil(() -> progress.getVisibility() == View.GONE);
		act.findViewById(R.id.naviStartBtn).performClick();
		List<String> spoken = ((TTSPlayer) ReflectionHelpers.getField(act, "ttsplayer")).getSpoken();
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);

		// A fix at the start point adds nothing after the opening announcement.
		move(lm, fix(31.25, 121.5));
		assertEquals(1, spoken.size());
		// 121.509 lies beside the first step's 121.51, so its instruction is spoken. The next fix,
		// close by, does not repeat it.
		move(lm, fix(31.25, 121.509));
		assertEquals("左转进入南京路", spoken.get(spoken.size() - 1));
		move(lm, fix(31.2505, 121.5095));
		assertEquals(2, spoken.size());

		// 离开路线：从这里重新取路线，路线来了接着播报
		move(lm, fix(31.24, 121.505));
		waitUntil(() -> progress.getVisibility() == View.GONE);
		assertEquals(2, requests("navigation").size());
		assertTrue(requests("navigation").get(1).contains("&x1=121.505&y1=31.24&"));
		move(lm, fix(31.2401, 121.505));
		move(lm, fix(31.259, 121.51));
		assertEquals("右转进入西藏路", spoken.get(spoken.size() - 1));
		move(lm, fix(31.26, 121.519));
		assertEquals("到达人民广场", spoken.get(spoken.size() - 1));

		// 到了终点：到达语不播，之后走开也不再重新取路线
		int n = spoken.size();
		move(lm, fix(31.26, 121.52));
		move(lm, fix(31.3, 121.6));
		assertEquals(n, spoken.size());
		assertEquals(2, requests("navigation").size());
	}

	@Test
	public void routeWithoutFixOrServer() throws Exception {
		// With no last known fix, the screen shows a toast and never asks for a route.
		NaviRouteList act = openRoute();
		assertEquals("没有获得位置信息，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, requests("navigation").size());

		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.25, 121.5));
		act = openRoute();
		final ListView list = (ListView) act.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		// With a fix but no navigation response registered, the list holds a single error row.
		assertEquals(act.getString(R.string.err_load_data), row(list, 0, R.id.errText));
	}

}
