/*
 * Covers the news list for the local-news category and for fixed categories, with feed requests to
 * the news host routed through the JVM HTTP proxy to the local server. Local news needs a
 * location: the fix is corrected by the gps_correct offsets, sent to city_name, and the answered
 * province picks the loc number of the feed. Feeds are written as GBK files under DATA, and rows
 * are read through the list adapter once it is set.
 */
package com.lanmebex.pingan.rss.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.webview.WebViewAct;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RssTest extends HostTest {

	/**
	 * State s="0" marks success and the province selects the local feed.
	 */
	private static final String CITY = "<r><state s=\"0\" d=\"\"/><city province=\"广东省\"/></r>";
	/**
	 * The description holds an escaped line break. The list shows only the text after it, as the
	 * asserts on newsDetail show.
	 */
	private static final String CAR_SHOW = "<item><title>广州车展开幕</title><link>http://auto.example/1.html</link>"
			+ "<description>新华网&lt;br /&gt;车展今日开幕</description><pubDate>2011-01-20</pubDate></item>";

	/** The news host's requests go to the server stand-in, as the JVM's HTTP proxy. */
	@Before
	public void proxy() throws Exception {
		System.setProperty("http.proxyHost", "localhost");
		// Only the port of the server URL is used; the host is always localhost.
		System.setProperty("http.proxyPort", "" + new URL(System.getProperty("lanmebex.server")).getPort());
	}

	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Serves a GBK feed of the news host, e.g. feed("n,loc=0.xml", items). */
	private static void feed(String file, String items) throws Exception {
		// The file name stands for the request path, with a comma where the query begins, for
		// example "n,loc=0.xml" for the request that carries loc=0.
		File f = new File(DATA, "news.baidu.com/" + file);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"GBK\"?><rss version=\"2.0\"><channel><title>新闻</title>"
				+ items + "</channel></rss>").getBytes("GBK"));
	}

	/**
	 * Only sets the last known GPS location; no listener is notified.
	 */
	private static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Opens the news list and returns the first row's view `id` once the feed is shown. */
	private static String first(RssBaiduList act, int id) throws Exception {
		final ListView list = (ListView) act.findViewById(R.id.listId);
		waitUntil(() -> list.getAdapter() != null);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	/** Opens the news categories as the home grid does (id 45) and clicks a row. */
	private static Intent category(int row) {
		// Row 3 of this grid leads to the auto feed, row 0 to the civil feed and row 8 to local
		// news. The latitude and longitude extras are zero.
		RssBaiduCateAct cates = Robolectric.buildActivity(RssBaiduCateAct.class, new Intent().putExtra("PARENT_ID", "45")
				.putExtra("UID", "1").putExtra("LATITUDE", 0d).putExtra("LONGITUDE", 0d)).setup().get();
		((ListView) cates.findViewById(R.id.listId)).performItemClick(null, row, row);
		return shadowOf(cates).getNextStartedActivity();
	}

	/** 本地新闻, the last category row. */
	private static RssBaiduList local() {
		return Robolectric.buildActivity(RssBaiduList.class, category(8)).setup().get();
	}

	@Test
	public void cityFeed() throws Exception {
		// The correction subtracts its offsets from the fix: 23.63 − 0.5 = 23.13 and 113.51 − 0.25
		// = 113.26, the values sent to city_name.
		fix(23.63, 113.51);
		serve("api/gps_correct.xml", "<gps deltalat=\"0.5\" deltalong=\"0.25\" radius=\"5000\"/>");
		serve("api/city_name.xml", CITY);
		feed("n,loc=5495.xml", CAR_SHOW);
		RssBaiduList act = local();
		assertEquals("车展今日开幕", first(act, R.id.newsDetail));
		assertEquals("广州车展开幕", first(act, R.id.newsName));
		// The city lookup is the second logged request and the feed request is the last.
		assertTrue(log.get(1).startsWith("GET /api/city_name?client=android&userid=&lat=23.13&lon=113.26"));
		assertTrue(log.get(log.size() - 1).startsWith("GET http://news.baidu.com/n?cmd=7&loc=5495&"));

		ListView list = (ListView) act.findViewById(R.id.listId);
		list.performItemClick(null, 0, 0);
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewAct.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith("http://wap.baidu.com/"));
		assertTrue(web.getStringExtra("url").endsWith("&src=http://auto.example/1.html"));
		WebViewAct page = Robolectric.buildActivity(WebViewAct.class, web).setup().get();
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webViewId)).getLastLoadedUrl());
		act.findViewById(R.id.textId).performClick();
		assertEquals(RssBaiduCateAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With no fix and no gps_correct response, the list falls back to the loc=0 feed and shows a
	 * toast about location services.
	 */
	@Test
	public void noFixOrStatusError() throws Exception {
		serve("api/city_name.xml", CITY);
		feed("n,loc=0.xml", CAR_SHOW);
		RssBaiduList act = local();
		assertEquals("广州车展开幕", first(act, R.id.newsName));
		assertEquals("开启所有定位服务能看当地新闻", ShadowToast.getTextOfLatestToast());
		assertTrue(log.get(log.size() - 1).startsWith("GET http://news.baidu.com/n?cmd=7&loc=0&"));

		fix(23.13, 113.26);
		// A non-zero state makes the screen show the d text in a dialog instead of the feed.
		serve("api/city_name.xml", "<r><state s=\"1\" d=\"无法识别您的位置\"/><city province=\"\"/></r>");
		local();
		assertEquals("无法识别您的位置", waitForDialog(null));
	}

	@Test
	public void categoryFeeds() throws Exception {
		Intent autos = category(3);
		Intent home = category(0);
		feed("n,class=autonews.xml", CAR_SHOW);
		feed("n,class=civilnews.xml", "");
		RssBaiduList act = Robolectric.buildActivity(RssBaiduList.class, autos).setup().get();
		assertEquals("广州车展开幕", first(act, R.id.newsName));
		// A fixed category fetches its feed directly, so exactly one request is logged.
		assertEquals(1, log.size());
		act = Robolectric.buildActivity(RssBaiduList.class, home).setup().get();
		// An empty channel gives the empty-result row, while a category with no served file gives
		// the load-error row.
		assertEquals(act.getString(R.string.load_data_empty_for_search), first(act, R.id.errText));
		act = Robolectric.buildActivity(RssBaiduList.class, new Intent().putExtra("CATEURL",
				"http://news.baidu.com/n?cmd=1&class=mil&tn=rss")).setup().get();
		assertEquals(act.getString(R.string.err_load_data), first(act, R.id.errText));
	}

}
