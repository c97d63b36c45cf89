// Stand-in for the Google Maps add-on API, written for this project; it shows no real map tiles.
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view with a centre point and a zoom level. It draws a plain background and then each
 * overlay in list order. It starts at GeoPoint(0, 0) and zoom level MIN_ZOOM.
 */
public class MapView extends View {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	private static final int BACKGROUND = 0xFFEEEEEE;

	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = MIN_ZOOM;
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);
	private Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * The view's own list: adding or removing overlays changes what is drawn next.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/*
	 * No zoom controls and no tiles are shown, so the next four calls change nothing.
	 */

	public void setBuiltInZoomControls(boolean on) {
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	public void setSatellite(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	GeoPoint center() {
		return center;
	}

	int zoomLevel() {
		return zoomLevel;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	void setZoom(int level) {
		zoomLevel = level;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(BACKGROUND);
		long when = getDrawingTime();
		for (int i = 0; i < overlays.size(); i++) {
			overlays.get(i).draw(canvas, this, false, when);
		}
	}
}
