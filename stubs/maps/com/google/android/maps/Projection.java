// Stand-in for the Google Maps add-on API, written for this project; it shows no real map tiles.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns view pixels into map points and back. The view's centre pixel is the map centre, and
 * one pixel is 360 / (256 * 2^zoom) degrees both across and down (a flat, linear scale).
 * It always reads the MapView's current centre and zoom.
 */
public class Projection {

	private MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Microdegrees per pixel at the current zoom level. */
	private double scale() {
		return 360000000.0 / (256.0 * (1 << mapView.zoomLevel()));
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.center();
		double scale = scale();
		int dx = x - mapView.getWidth() / 2;
		int dy = y - mapView.getHeight() / 2;
		int lat = (int) Math.round(center.getLatitudeE6() - dy * scale);
		int lon = (int) Math.round(center.getLongitudeE6() + dx * scale);
		return new GeoPoint(lat, lon);
	}

	/**
	 * Fills out (or a new Point if out is null) with the pixel of the point, and returns it.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint center = mapView.center();
		double scale = scale();
		out.x = mapView.getWidth() / 2
				+ (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) / scale);
		out.y = mapView.getHeight() / 2
				+ (int) Math.round((center.getLatitudeE6() - in.getLatitudeE6()) / scale);
		return out;
	}
}
