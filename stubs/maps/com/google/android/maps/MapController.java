// Stand-in for the Google Maps add-on API, written for this project; it shows no real map tiles.
package com.google.android.maps;

/**
 * Moves and zooms one MapView. Changes take effect at once; nothing is animated.
 */
public class MapController {

	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Centres the map on the point at once. A null point throws NullPointerException.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6()));
	}

	/**
	 * Sets the zoom level, kept between MIN_ZOOM and MAX_ZOOM, and returns the level set.
	 */
	public int setZoom(int zoomLevel) {
		if (zoomLevel < MapView.MIN_ZOOM)
			zoomLevel = MapView.MIN_ZOOM;
		if (zoomLevel > MapView.MAX_ZOOM)
			zoomLevel = MapView.MAX_ZOOM;
		mapView.setZoom(zoomLevel);
		return zoomLevel;
	}
}
