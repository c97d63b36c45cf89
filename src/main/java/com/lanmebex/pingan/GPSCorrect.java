/*
 * Returns the latitude and longitude offset for a point, caching one region in Storage under the
 * GPSCorrent setting. getGPSData first checks whether the point lies within the stored radius of
 * the stored center, in metres as measured by Location.distanceBetween, and if so reuses the
 * stored offsets. Otherwise it asks the server about this point, reads the gps element with an
 * inline SAX handler, and overwrites the cached center, offsets and radius with the new reply. Any
 * failure yields an offset of (0, 0) and leaves the cache as it was.
 */
package com.lanmebex.pingan;

import android.content.Context;
import android.location.Location;

import com.lanmebex.util.Configuration;
import com.lanmebex.util.Storage;

import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 定位纠偏：偏移量按区域（以 CENTER_LAT、CENTER_LONG 为圆心，DELTA_RADIUS 米为半径的圆）存在 Storage 里；
 * 在圆内直接用存下的偏移量，不在时向服务器要这一点的偏移量并存下。
 */
public class GPSCorrect {

	public static GPSData getGPSData(Context context, double lat, double lon) {
		String setting = Storage.GPSCorrent;
		String centerLat = Storage.getString(context, setting, Storage.centerlat);
		// An empty stored latitude means no region has been cached yet, so the code goes straight
		// to the server.
		if (!"".equals(centerLat)) {
			float[] distance = new float[1];
			Location.distanceBetween(lat, lon, Double.parseDouble(centerLat),
					Double.parseDouble(Storage.getString(context, setting, Storage.centerlong)), distance);
			// Example: with a stored radius of "500", a point 300 m from the center uses the
			// cached offsets, while one 600 m away falls through to a new request.
			if (distance[0] <= Double.parseDouble(Storage.getString(context, setting, Storage.deltaradius))) {
				return new GPSData(Double.parseDouble(Storage.getString(context, setting, Storage.deltalat)),
						Double.parseDouble(Storage.getString(context, setting, Storage.deltalong)));
			}
		}
		// Slots 0 to 2 receive deltalat, deltalong and radius; the array is final so the anonymous
		// handler can write into it.
		final String[] delta = new String[3];
		try {
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setContentHandler(new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					if ("gps".equals(localName)) {
						delta[0] = atts.getValue("deltalat");
						delta[1] = atts.getValue("deltalong");
						delta[2] = atts.getValue("radius");
					}
				}
			});
			xr.parse(new InputSource(new URL(Configuration.GET_GPS_CORRECT_URL + "&lat=" + lat + "&lon=" + lon).openStream()));
			// Offsets are parsed before anything is saved, so a reply without a gps element leaves
			// nulls here, throws into the catch, and the old cache stays.
			GPSData data = new GPSData(Double.parseDouble(delta[0]), Double.parseDouble(delta[1]));
			// The queried point becomes the new center for later calls.
			Storage.saveString(context, setting, Storage.centerlat, String.valueOf(lat));
			Storage.saveString(context, setting, Storage.centerlong, String.valueOf(lon));
			Storage.saveString(context, setting, Storage.deltalat, delta[0]);
			Storage.saveString(context, setting, Storage.deltalong, delta[1]);
			Storage.saveString(context, setting, Storage.deltaradius, delta[2]);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new GPSData(0, 0);
	}

}
