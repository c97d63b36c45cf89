/*
 * Map screen built on the Google Maps add-on. onCreate reads the optional storeList extra and
 * decides route mode from the Intent action. It then adds one StoreOverlay and centres the map at
 * zoom 15 on the first place, or on the default position. StoreOverlay reads storeList and isRoute
 * on every draw, so both are set before the overlay is added.
 */
package com.lanmebex.pingan.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Window;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.StoreLocationBean;
import com.lanmebex.util.Configuration;

import java.util.ArrayList;

/**
 * 在地图上标出 "storeList" 里的地点。action com.lanmebex.pingan.map.View.New 为商家，
 * com.lanmebex.pingan.map.View.Route 为路线各步的终点，按顺序连线，首尾用起点、终点图标。
 */
public class StoreMapAct extends MapActivity {

	/**
	 * Only this action turns on route mode; any other action draws plain point markers with no
	 * lines.
	 */
	public static final String ACTION_ROUTE = "com.lanmebex.pingan.map.View.Route";

	private MapView mapView;
	private ArrayList<StoreLocationBean> storeList = new ArrayList<StoreLocationBean>();
	private boolean isRoute;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);

		isRoute = ACTION_ROUTE.equals(getIntent().getAction());
		// Without the extra the list stays empty, so the map opens on the default position and the
		// overlay draws nothing.
		if (getIntent().getSerializableExtra("storeList") != null) {
			storeList = (ArrayList<StoreLocationBean>) getIntent()
					.getSerializableExtra("storeList");
		}

		mapView = (MapView) findViewById(R.id.myMapView);
		mapView.setBuiltInZoomControls(true);
		mapView.getOverlays().add(new StoreOverlay());

		// 以第一个地点为中心，没有地点时用默认位置
		MapController mc = mapView.getController();
		if (storeList.size() > 0) {
			mc.animateTo(getPoint(storeList.get(0).getDLat(), storeList.get(0)
					.getDLng()));
		} else {
			mc.animateTo(getPoint(Configuration.DEFAULT_LAT,
					Configuration.DEFAULT_LON));
		}
		mc.setZoom(15);
	}

	/**
	 * GeoPoint takes integer micro-degrees; for example, lat 39.5 becomes 39500000, and digits
	 * past the sixth decimal are truncated by the cast.
	 */
	private GeoPoint getPoint(double lat, double lng) {
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	@Override
	protected boolean isRouteDisplayed() {
		return isRoute;
	}

	/**
	 * 画出各地点的图标和名称，路线时先画各点之间的连线
	 */
	private class StoreOverlay extends Overlay {

		/**
		 * Decoded once per overlay, not on every draw.
		 */
		private Bitmap point = BitmapFactory.decodeResource(getResources(),
				R.drawable.point);
		private Bitmap start = BitmapFactory.decodeResource(getResources(),
				R.drawable.route_start);
		private Bitmap end = BitmapFactory.decodeResource(getResources(),
				R.drawable.route_end);
		private Paint paint = new Paint();

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			// One Paint is reused for lines, icons and text, so its settings are reapplied at the
			// start of every draw.
			paint.setAntiAlias(true);
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(4);
			paint.setTextSize(16);
			// The first pass draws every segment before any icon, so the icons sit on top of the
			// route line.
			Point last = null;
			for (int i = 0; i < storeList.size(); i++) {
				StoreLocationBean store = storeList.get(i);
				Point p = mapView.getProjection().toPixels(
						getPoint(store.getDLat(), store.getDLng()), null);
				// Joins each point to the previous one; n points give n-1 segments, for example 3
				// route steps draw 2 lines.
				if (isRoute && last != null) {
					canvas.drawLine(last.x, last.y, p.x, p.y, paint);
				}
				last = p;
			}
			for (int i = 0; i < storeList.size(); i++) {
				StoreLocationBean store = storeList.get(i);
				Point p = mapView.getProjection().toPixels(
						getPoint(store.getDLat(), store.getDLng()), null);
				Bitmap icon = point;
				// The first route point takes start and the last takes end; with a single point,
				// the i == 0 branch wins and no end icon is drawn.
				if (isRoute && i == 0) {
					icon = start;
				} else if (isRoute && i == storeList.size() - 1) {
					icon = end;
				}
				// 图标底边中点对准地点
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2, p.y
						- icon.getHeight(), paint);
				// The name starts at the icon's right edge, on the point's baseline, and rows
				// without a name get no text.
				if (store.getName() != null) {
					canvas.drawText(store.getName(), p.x + icon.getWidth() / 2,
							p.y, paint);
				}
			}
			// false asks the map for no extra immediate redraw.
			return false;
		}
	}

}
