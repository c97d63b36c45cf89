/*
 * Tests the around-me flow against XML registered with serve before each screen is built, since
 * setup already starts its load. The category screen wbjx turns a category or typed keyword into a
 * URL for LanmebexAroundMe, which fetches and lists shops from it. A shop row opens the business
 * page. The map test also routes HTTP through the test server and checks that the lookup stayed
 * off the main thread.
 */
package com.lanmebex.pingan.around;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.business.LanmebexBusinessActivity;
import com.lanmebex.util.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class AroundTest extends HostTest {

	/**
	 * Two shops that cover both branches of each row field: the first has gold, a promotion, a
	 * phone and a fractional distance; the second has zero gold, no promotion and no phone.
	 */
	private static final String SHOPS = "<r><shop id=\"7\" name=\"老王洗车\" address=\"长安路1号\" gold_content=\"5\""
			+ " promotion=\"1\" distance=\"123.7\" phone=\"021-1234\"/>"
			+ "<shop id=\"8\" name=\"小李修车\" address=\"西街2号\" gold_content=\"0\" promotion=\"0\" distance=\"80\"/></r>";

	/** Opens the shop list for the URL wbjx handed on and waits for its rows. */
	private ListView shops(Intent intent) throws Exception {
		LanmebexAroundMe act = Robolectric.buildActivity(LanmebexAroundMe.class, intent).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void searchAround() throws Exception {
		serve("api/search_category.xml", "<r><category id=\"3\" name=\"洗车\"/><category id=\"4\" name=\"加油\"/></r>");
		Intent start = new Intent().putExtra("PARENT_ID", "50").putExtra("UID", "2")
				.putExtra("LATITUDE", 31.2).putExtra("LONGITUDE", 121.4);
		wbjx search = Robolectric.buildActivity(wbjx.class, start).setup().get();
		final ListView cates = (ListView) search.findViewById(R.id.list);
		waitUntil(() -> cates.getAdapter() != null);
		assertTrue(log.get(0).contains("search_category?client=android&parent_id=50&uid=2"));
		assertEquals(2, cates.getCount());
		assertEquals("加油", ((TextView) cates.getAdapter().getView(1, null, cates)).getText().toString());
		// Position 1 is the second category, so the started URL ends with that category's id, 4,
		// not with the position.
		cates.performItemClick(null, 1, 1);
		assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("URL").endsWith("&cid=4"));

		((EditText) search.findViewById(R.id.keywordEdt)).setText("洗车");
		search.findViewById(R.id.searchImgBtn).performClick();
		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals(LanmebexAroundMe.class.getName(), found.getComponent().getClassName());
		// The double extras print as 31.2 and 121.4, and the keyword follows them as
		// percent-encoded UTF-8.
		assertTrue(found.getStringExtra("URL").endsWith("/api/around?client=android&lat=31.2&lng=121.4&keyword=%E6%B4%97%E8%BD%A6"));

		serve("api/around.xml", SHOPS);
		ListView list = shops(found);
		// Index 1 because the category request is entry 0; the list screen appends sll, page=1 and
		// size=20 to the URL it was given.
		assertTrue(log.get(1).endsWith("&keyword=%E6%B4%97%E8%BD%A6&sll=0.0,0.0,1.0E8&page=1&size=20"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("老王洗车", text(row, R.id.shopName));
		// Distance 123.7 shows as 123米, so the fraction is dropped rather than rounded; the second
		// shop's 80 shows as 80米.
		assertEquals("123米", text(row, R.id.shopLocation));
		assertEquals("5", text(row, R.id.shopValue));
		assertEquals(View.VISIBLE, row.findViewById(R.id.shopjb).getVisibility());
		assertEquals("长安路1号", text(row, R.id.shopAddress));
		assertEquals("021-1234", text(row, R.id.shopPhone));
		assertEquals(View.VISIBLE, row.findViewById(R.id.shopfavorable).getVisibility());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("80米", text(row, R.id.shopLocation));
		// Gold 0 leaves the value text empty and hides the gold icon, and promotion 0 hides the
		// promotion badge.
		assertEquals("", text(row, R.id.shopValue));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.shopjb).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.shopfavorable).getVisibility());

		list.performItemClick(row, 1, 1);
		// The click is handled by the list's own activity, so the intent is read from that
		// activity's shadow; bid is the clicked shop's id, 8.
		Intent page = shadowOf((LanmebexAroundMe) list.getContext()).getNextStartedActivity();
		assertEquals(LanmebexBusinessActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("8", page.getStringExtra("bid"));
	}

	@Test
	public void reusedRowShowsNoOtherPhone() throws Exception {
		serve("api/around.xml", SHOPS);
		ListView list = shops(new Intent().putExtra("URL", Configuration.SEARCH_AROUND));
		View reused = list.getAdapter().getView(0, null, list);
		// Row 0's view is passed back as convertView for row 1; shop 8 has no phone, so the reused
		// view must have its phone text cleared instead of keeping the first shop's.
		assertEquals("", text(list.getAdapter().getView(1, reused, list), R.id.shopPhone));
	}

	/** A geocoder that finds nothing. */
	@Implements(Geocoder.class)
	public static class NoGeo {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return new ArrayList<Address>();
		}
	}

	@Test
	@Config(shadows = NoGeo.class)
	public void mapLooksUpOffTheMainThread() throws Exception {
		// 地理编码找不到，地图去问网上的地址服务（指向服务器替身）
		serve("ditu.google.cn/maps/geo.xml", "200,4,31.23,121.47");
		// The standard JVM proxy properties send the map's plain-HTTP lookup to the test server;
		// the greedy .*: strips everything up to the last colon of lanmebex.server, so host:8080
		// gives port 8080.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", System.getProperty("lanmebex.server").replaceAll(".*:", ""));
		try {
			MyLocation map = Robolectric.buildActivity(MyLocation.class).setup().get();
			MapView view = (MapView) map.findViewById(R.id.myMapView);
			// The served latitude 31.23 is 31230000 in microdegrees, the unit getLatitudeE6
			// reports.
			waitUntil(() -> view.getProjection().fromPixels(view.getWidth() / 2, view.getHeight() / 2).getLatitudeE6() == 31230000);
		} finally {
			// Cleared in finally so later tests in the same JVM are not proxied, even if the wait
			// fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// A request through a proxy carries the absolute URL, which is why entry 0 starts with the
		// full GET address.
		assertTrue(log.get(0).startsWith("GET http://ditu.google.cn/maps/geo?"));
		assertTrue(mainThreadRequests().isEmpty());
	}

	@Test
	public void emptyAndFailedSearch() throws Exception {
		Intent found = new Intent().putExtra("URL", Configuration.SEARCH_AROUND);
		// Nothing is served for api/around.xml yet, so the load fails and the only row shows
		// err_load_rate_data; a fresh activity after serving an empty <r/> shows load_data_empty
		// instead.
		ListView list = shops(found);
		assertEquals(list.getContext().getString(R.string.err_load_rate_data),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.errText)).getText().toString());
		serve("api/around.xml", "<r/>");
		list = shops(found);
		assertEquals(list.getContext().getString(R.string.load_data_empty),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.errText)).getText().toString());
	}

}
