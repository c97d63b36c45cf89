// Stand-in for the Google Maps add-on API, written for this project; it shows no real map tiles.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn on top of a MapView. The base class draws nothing.
 */
public abstract class Overlay {

	/**
	 * Called by MapView.onDraw once for each overlay, with shadow false. Returns true to ask
	 * for another draw; the base class returns false.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}
}
