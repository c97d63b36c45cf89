package com.lanmebex.pingan.latestnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.around.MyLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = NewsTest.Geo.class)
public class NewsTest extends HostTest {

	/** A geocoder that knows the places a test names (Robolectric's keeps its answers per instance). */
	@Implements(Geocoder.class)
	public static class Geo {
		static Map<String, Address> places = new HashMap<String, Address>();

		static void add(String name, double lat, double lon, String line) {
			Address a = new Address(Locale.CHINA);
			a.setLatitude(lat);
			a.setLongitude(lon);
			a.setAddressLine(0, "中国");
			a.setAddressLine(1, line);
			places.put(name, a);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> list = new ArrayList<Address>();
			if (places.containsKey(name)) {
				list.add(places.get(name));
			}
			return list;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			List<Address> list = new ArrayList<Address>();
			for (Address a : places.values()) {
				if (Math.abs(a.getLatitude() - lat) < 0.01 && Math.abs(a.getLongitude() - lon) < 0.01) {
					list.add(a);
				}
			}
			return list;
		}
	}

	@Before
	public void places() {
		Geo.places.clear();
		Geo.add("北京市天安门", 39.9087, 116.3975, "东城区天安门");
		Geo.add("上海市人民广场", 31.2304, 121.4737, "黄浦区人民广场");
	}

	private static GeoPoint center(MapView map) {
		return map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
	}

	@Test
	public void place() throws Exception {
		Intent pick = new Intent("com.lanmebex.pingan.map.View");
		assertEquals(MyLocation.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(pick, 0).activityInfo.name);
		MyLocation map = Robolectric.buildActivity(MyLocation.class, pick).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.myMapView);
		assertEquals(39908700, center(mapView).getLatitudeE6(), 1);
		((EditText) map.findViewById(R.id.myEditText)).setText("上海市人民广场");
		map.findViewById(R.id.myButton).performClick();
		assertEquals(31230400, center(mapView).getLatitudeE6(), 1);
		assertEquals(121473700, center(mapView).getLongitudeE6(), 1);
		map.findViewById(R.id.decButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		System.out.println(result.getStringExtra("lat") + " " + result.getStringExtra("lng"));
	}

}
