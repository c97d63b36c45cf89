/*
 * Checks that a route intent with three step beans resolves to StoreMapAct and that drawing the
 * map joins the steps in order. The route's map is drawn onto an off-screen 320×480 bitmap canvas,
 * and the canvas records each line and text draw so they can be counted.
 */
package com.lanmebex.pingan.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.maps.MapView;
import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.StoreLocationBean;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StoreMapTest extends HostTest {

	@Test
	public void routeJoinsItsSteps() {
		ArrayList<StoreLocationBean> steps = new ArrayList<StoreLocationBean>();
		for (int i = 0; i < 3; i++) {
			StoreLocationBean step = new StoreLocationBean();
			step.setName("第" + i + "步");
			// Step i sits at latitude 31.2 + i×0.01, so the three points are 31.20, 31.21 and
			// 31.22 on one longitude.
			step.setDLat(31.2 + i * 0.01);
			step.setDLng(121.4);
			steps.add(step);
		}
		Intent route = new Intent("com.lanmebex.pingan.map.View.Route").putExtra("storeList", steps);
		assertEquals(StoreMapAct.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(route, 0).activityInfo.name);
		StoreMapAct act = Robolectric.buildActivity(StoreMapAct.class, route).setup().get();
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		((MapView) act.findViewById(R.id.myMapView)).draw(canvas);
		// Three points joined in order give two segments (0→1 and 1→2). Each step draws one text
		// label, so text event 2 is the label of the step built with i = 2.
		assertEquals(2, shadowOf(canvas).getLinePaintHistoryCount());
		assertEquals(3, shadowOf(canvas).getTextHistoryCount());
		assertEquals("第2步", shadowOf(canvas).getDrawnTextEvent(2).text);
	}

}
