// Stand-in for the Google Maps add-on API, written for this project; it shows no real map tiles.
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity that holds a MapView. Nothing is added to Activity.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
