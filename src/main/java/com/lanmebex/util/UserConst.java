/*
 * Loads logo images by size and caches them in a static map. A size segment such as "/45_45" is
 * inserted before the last path segment of the URL, so "x/y/a.jpg" becomes "x/y/45_45/a.jpg". That
 * rewritten URL is both the download address and the cache key. putBitMap builds the same key, so
 * a bitmap stored there is returned later by returnBitMap without a download.
 */
package com.lanmebex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class UserConst {

	// 全局变量定义
	public static HashMap<String, Bitmap> mapBit = new HashMap<String, Bitmap>();

	// logo图片路径尺寸分类
	public static final String DEF_SIZE = "";

	public static final String SMALL_SIZE = "/45_45";// 小尺寸图片

	public static final String MIDDLE_SIZE = "/80_80";// 中尺寸图片

	public static final String BIG_SIZE = "/120_120";// 大尺寸图片

	public static final String LARGE_SIZE = "/320_480";// 大尺寸图片

	public static Bitmap returnBitMap(String url, String size) {

		// Assumes url contains a "/"; lastIndexOf returns -1 otherwise, and substring then throws.
		String lastName = url.substring(0, url.lastIndexOf("/"));

		lastName += size;

		lastName += url.substring(url.lastIndexOf("/"), url.length());

		Bitmap bitmap = null;

		// Any entry under this key, including a null stored by an earlier failed download, is
		// returned without a network request.
		if (mapBit.containsKey(lastName)) {// 如果包含就取出已有的图片
			bitmap = mapBit.get(lastName);
		} else {

			URL myFileUrl = null;

			try {
				myFileUrl = new URL(lastName);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A URL that cannot be parsed returns null before anything is added to the cache.
				return null;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 将图片压入map
			mapBit.put(lastName, bitmap);

		}

		return bitmap;

	}

	/**
	 * Must build the key exactly as returnBitMap does, or stored bitmaps would never be found.
	 */
	public static void putBitMap(String url, String size, Bitmap bitmap) {

		String lastName = url.substring(0, url.lastIndexOf("/"));

		lastName += size;

		lastName += url.substring(url.lastIndexOf("/"), url.length());

		try {
			mapBit.put(lastName, bitmap);

		} catch (Exception e) {
		}

	}

}
