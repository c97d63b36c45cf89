/*
 * Drives the news screens under Robolectric against the host test's served XML replies: the news
 * list with paging and tabs, posting news with a place and a photo, picking a place on the map,
 * sync-site settings and replies. A shadow geocoder answers names and coordinates from a static
 * table that a @Before method refills, so RecordNewsAct and MyLocation resolve places without a
 * network. Helpers open screens, read rows through the list adapter, fake swipes and pick the last
 * logged request for a path, so each test can check both what a screen shows and what it sent.
 * Replies are served before the screen that loads them is built, because the screens start loading
 * during setup.
 */
package com.lanmebex.pingan.latestnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.around.MyLocation;
import com.lanmebex.pingan.friend.FriendActivity;
import com.lanmebex.pingan.latestnews.newsreplay.NewsReplayAct;
import com.lanmebex.pingan.latestnews.recordnews.RecordNewsAct;
import com.lanmebex.pingan.login.LoginActivity;

import java.io.File;
import java.net.URLEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(shadows = NewsTest.Geo.class)
public class NewsTest extends HostTest {

	/** A geocoder that knows the places a test names (Robolectric's keeps its answers per instance). */
	@Implements(Geocoder.class)
	public static class Geo {
		/**
		 * Static, so every Geocoder the screens create sees the same entries; it outlives a single
		 * test, which is why places() clears it first.
		 */
		static Map<String, Address> places = new HashMap<String, Address>();

		static void add(String name, double lat, double lon, String line) {
			Address a = new Address(Locale.CHINA);
			a.setLatitude(lat);
			a.setLongitude(lon);
			a.setAddressLine(0, "中国");
			a.setAddressLine(1, line);
			places.put(name, a);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> list = new ArrayList<Address>();
			// Exact name match, at most one result; an unknown name gives an empty list rather
			// than null, and max is ignored.
			if (places.containsKey(name)) {
				list.add(places.get(name));
			}
			return list;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			List<Address> list = new ArrayList<Address>();
			for (Address a : places.values()) {
				// Reverse lookup keeps any stored place within 0.01 degrees on both axes, so the
				// fix 31.2304, 121.4737 in post() finds the Shanghai entry, and a point far from
				// both entries gets an empty list.
				if (Math.abs(a.getLatitude() - lat) < 0.01 && Math.abs(a.getLongitude() - lon) < 0.01) {
					list.add(a);
				}
			}
			return list;
		}
	}

	@Before
	public void places() {
		Geo.places.clear();
		// Degrees here become microdegrees on the map in place(): 39.9087 is checked as 39908700
		// and 31.2304 as 31230400.
		Geo.add("北京市天安门", 39.9087, 116.3975, "东城区天安门");
		Geo.add("上海市人民广场", 31.2304, 121.4737, "黄浦区人民广场");
	}

	/**
	 * One news item in the list format the news screen parses; tests derive variants with
	 * String.replace to tell pages and tabs apart, and id 31 comes back as rid=31 in the reply
	 * requests.
	 */
	private static final String NEWS = "<list><Placemark id=\"31\" user_id=\"5\" user_name=\"老王\" b_name=\"天安门\""
			+ " description=\"堵车了\" time_display=\"5分钟前\" icon=\"/img/5.png\" reply_count=\"1\" reply_image=\"\"/></list>";
	/**
	 * Two sync sites, syni 1 with syns 1 and syni 2 with syns 0; syncSites expects both ids in
	 * synids once site 2's account is set, and only 2 after site 1 is turned off.
	 */
	private static final String SITES = "<list><syn syni=\"1\" synt=\"新浪微博\" syns=\"1\" syn0mg=\"/img/s1.png\" sysn1mg=\"/img/s1on.png\"/>"
			+ "<syn syni=\"2\" synt=\"开心网\" syns=\"0\" syn0mg=\"/img/s2.png\" sysn1mg=\"/img/s2on.png\"/></list>";

	/**
	 * Writes the user id into Regist_Setting, which the screens read as being logged in: in
	 * lists() a name click leads to LoginActivity before this call and to FriendActivity after it.
	 */
	private static void registered() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Regist_Setting", 0).edit().putString("User_Id", "9").commit();
	}

	/** The app's data folder exists on a device; photos are kept there before they go up. */
	private static final File APP_DIR = new File("/data/data/com.lanmebex.pingan");
	/**
	 * True only when this test's appDir() created the folder, so cleanup removes nothing that was
	 * there before.
	 */
	private boolean made;

	@Before
	public void appDir() {
		// mkdirs returns false when the folder already exists or can't be made; either way made
		// stays false and the tree is left alone afterwards.
		made = APP_DIR.mkdirs();
	}

	@After
	public void noAppDir() {
		// The file a post's photo is saved to; it is removed after every test so the next test
		// starts without a saved photo.
		new File(APP_DIR, "android_baodao3_image.jpg").delete();
		if (made) {
			// Removes the app folder and then its two parents; File.delete leaves a non-empty
			// folder in place, so a parent that holds anything else survives.
			APP_DIR.delete();
			APP_DIR.getParentFile().delete();
			APP_DIR.getParentFile().getParentFile().delete();
		}
	}

	private static GeoPoint center(MapView map) {
		// The point under the map view's middle pixel, read through its projection, in the
		// microdegree units place() compares.
		return map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
	}

	/** Opens the news screen as the home grid does (id 46) and waits for its first list. */
	private LatestNewsAct news() throws Exception {
		// The class is named by string, as the home grid launches it; LATITUDE and LONGITUDE of
		// 0.0 are passed as doubles.
		Intent i = new Intent().setClassName("com.lanmebex.pingan", "com.lanmebex.pingan.latestnews.LatestNewsAct")
				.putExtra("PARENT_ID", "46").putExtra("UID", "1").putExtra("LATITUDE", 0.0).putExtra("LONGITUDE", 0.0);
		LatestNewsAct act = Robolectric.buildActivity(LatestNewsAct.class, i).setup().get();
		// setup() starts the first load, which finishes later, so rows are read only once the list
		// has an adapter.
		waitUntil(() -> list(act).getAdapter() != null);
		return act;
	}

	private static ListView list(Activity act) {
		// LatestNewsAct keeps its list under friendList; NewsReplayAct, the other screen read
		// here, uses list.
		return (ListView) act.findViewById(act instanceof LatestNewsAct ? R.id.friendList : R.id.list);
	}

	/** The text of a view in a row of the screen's list (null while the row has no such view). */
	private static String row(Activity act, int position, int id) {
		ListView list = list(act);
		// A fresh row view is built from the adapter instead of the laid-out ListView, so any
		// position can be read whether or not it is on screen; an error row has errText but no
		// userName, which gives the null case.
		TextView text = (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
		return text == null ? null : text.getText().toString();
	}

	/** A quick upward swipe; the list loads the next page when it ends at the list's end. */
	private static void fling(ListView list) {
		// Down at y 300, move to 200 after 10 ms, up at 100 after 20 ms: a 200-pixel drag toward
		// the list's end.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	private static Intent started(Activity act, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// screen started after the previous check.
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Clicks the dialog's button and returns the result the screen then gives back. */
	private static Intent close(RecordNewsAct rec) {
		// The negative button dismisses the result dialog; idling the main looper runs the queued
		// work that finishes RecordNewsAct with RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rec.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
		return shadowOf(rec).getResultIntent();
	}

	/** The last request the server got for a path, e.g. "POST /api/latest_news". */
	private String last(String path) {
		String found = null;
		// Iterates over a copy so requests logged meanwhile don't disturb the loop, and keeps
		// overwriting found so the latest match wins.
		for (String request : new ArrayList<String>(log)) {
			// Adding "?" keeps a path from matching a longer path that starts with the same text.
			if (request.startsWith(path + "?")) {
				found = request;
			}
		}
		assertNotNull(path, found);
		return found;
	}

	private static String send(RecordNewsAct rec, String text) throws Exception {
		// Passing the dialog already open lets waitForDialog wait for a newer one instead of
		// returning the message from an earlier send.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rec.findViewById(R.id.editId)).setText(text);
		rec.findViewById(R.id.homeBtn).performClick();
		return waitForDialog(before);
	}

	/**
	 * Covers page one on open, page two on a fling, the second tab with message paging, its empty
	 * and failed loads, and a name click before and after logging in.
	 */
	@Test
	public void lists() throws Exception {
		// The keys name the server's reply by path and query values; the first request, with
		// friend_page=1, is answered by the key that has no page number.
		serve("api/user_list,type=1.xml", NEWS);
		serve("api/user_list,type=1,friend_page=2.xml", NEWS.replace("老王", "小李"));
		// An empty list makes the second tab show its empty-message row.
		serve("api/user_list,type=2.xml", "<list/>");
		LatestNewsAct act = news();
		assertEquals("老王", row(act, 0, R.id.userName));
		assertEquals("天安门", row(act, 0, R.id.userTitle));
		assertEquals("堵车了", row(act, 0, R.id.userMessage));
		assertTrue(last("GET /api/user_list").contains("&type=1&friend_page=1&friend_size=10"));
		// 滑到底再翻一页
		ListView list = list(act);
		fling(list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("小李", row(act, 1, R.id.userName));

		act.findViewById(R.id.Button02).performClick();
		waitUntil(() -> "暂无周边分享".equals(row(act, 0, R.id.errText)));
		assertTrue(last("GET /api/user_list").contains("&type=2&message_page=1&message_size=10"));
		// Deleting the served file under DATA makes the next type=2 request fail, so the second
		// click shows err_load_data.
		new File(DATA, "api/user_list,type=2.xml").delete();
		act.findViewById(R.id.Button02).performClick();
		waitUntil(() -> act.getString(R.string.err_load_data).equals(row(act, 0, R.id.errText)));

		// 未登录点名字去登录，登录后打开此人的主页
		act.findViewById(R.id.Button01).performClick();
		// Back on the first tab, the two rows already paged in are shown without a wait.
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.userName).performClick();
		started(act, LoginActivity.class);
		registered();
		list.getAdapter().getView(0, null, list).findViewById(R.id.userName).performClick();
		assertEquals("5", started(act, FriendActivity.class).getStringExtra("userid"));
	}

	/**
	 * Posts news with the place found from a GPS fix, first empty, then failing, then with a
	 * gallery photo, and checks the request fields and the reloaded list.
	 */
	@Test
	public void post() throws Exception {
		registered();
		serve("api/user_list,type=1.xml", NEWS);
		// Zero deltas leave the fix unchanged, which is why the request carries plat=31.2304 and
		// plon=121.4737.
		serve("api/gps_correct.xml", "<gps deltalat=\"0\" deltalong=\"0\" radius=\"5000\"/>");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		LatestNewsAct act = news();
		act.findViewById(R.id.homeBtn).performClick();
		Intent start = started(act, RecordNewsAct.class);
		RecordNewsAct rec = Robolectric.buildActivity(RecordNewsAct.class, start).setup().get();
		assertEquals("黄浦区人民广场", ((TextView) rec.findViewById(R.id.myLocation)).getText().toString().trim());
		// A text of only a space is treated as empty.
		assertEquals("您没有写任何内容:)", send(rec, " "));
		// Closes the empty-content dialog so the next send's dialog is the newest one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// No latest_news reply is served yet, so this post fails with err_decoration.
		assertEquals(rec.getString(R.string.err_decoration), send(rec, "人民广场堵车"));

		// Item 1 picks from the gallery; the returned bitmap is what the request later carries as
		// android_baodao3_image.jpg.
		assertEquals(Intent.ACTION_GET_CONTENT, pickPhoto(rec, 1).getAction());
		serve("api/latest_news.xml", "<r><baodao status=\"0\" display=\"发表成功\"/></r>");
		assertEquals("发表成功", send(rec, "人民广场堵车"));
		String req = last("POST /api/latest_news");
		assertTrue(req, req.contains("&content=" + URLEncoder.encode("人民广场堵车")));
		assertTrue(req, req.contains("&place=" + URLEncoder.encode("黄浦区人民广场") + "&plat=31.2304&plon=121.4737"));
		assertTrue(req, req.contains("filename=\"android_baodao3_image.jpg\""));

		// The new first page is served before the result arrives, because the list reloads on
		// RESULT_OK and the row then shows the posted text.
		serve("api/user_list,type=1.xml", NEWS.replace("堵车了", "人民广场堵车"));
		shadowOf(act).receiveResult(start, Activity.RESULT_OK, close(rec));
		waitUntil(() -> "人民广场堵车".equals(row(act, 0, R.id.userMessage)));
	}

	/** Takes (item 0) or picks (item 1) a photo for the post and returns what was asked for. */
	private static Intent pickPhoto(RecordNewsAct rec, int item) {
		rec.findViewById(R.id.phoneImage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent pick = shadowOf(rec).getNextStartedActivityForResult().intent;
		// Both items get the same reply: a 120x120 bitmap under the "data" extra.
		shadowOf(rec).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		return pick;
	}

	/**
	 * A photo picked on a screen closed with back is not attached to a later text-only post from a
	 * new RecordNewsAct.
	 */
	@Test
	public void abandonedPhotoStaysBehind() throws Exception {
		registered();
		RecordNewsAct rec = Robolectric.buildActivity(RecordNewsAct.class).setup().get();
		pickPhoto(rec, 1);
		rec.findViewById(R.id.backBtn).performClick();
		assertTrue(rec.isFinishing());
		rec = Robolectric.buildActivity(RecordNewsAct.class).setup().get();
		serve("api/latest_news.xml", "<r><baodao status=\"0\" display=\"发表成功\"/></r>");
		assertEquals("发表成功", send(rec, "只有文字"));
		assertFalse(last("POST /api/latest_news").contains("filename="));
	}

	/**
	 * Item 0 asks the camera with ACTION_IMAGE_CAPTURE, and its bitmap is posted under the same
	 * file name as a gallery pick.
	 */
	@Test
	public void cameraPhotoIsPosted() throws Exception {
		registered();
		RecordNewsAct rec = Robolectric.buildActivity(RecordNewsAct.class).setup().get();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pickPhoto(rec, 0).getAction());
		serve("api/latest_news.xml", "<r><baodao status=\"0\" display=\"发表成功\"/></r>");
		assertEquals("发表成功", send(rec, "拍了一张"));
		assertTrue(last("POST /api/latest_news").contains("filename=\"android_baodao3_image.jpg\""));
	}

	/**
	 * After a failed post the dialog closes without finishing the screen, and the typed text is
	 * still in the field.
	 */
	@Test
	public void failedPostKeepsText() throws Exception {
		registered();
		RecordNewsAct rec = Robolectric.buildActivity(RecordNewsAct.class).setup().get();
		assertEquals(rec.getString(R.string.err_decoration), send(rec, "人民广场堵车"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rec.isFinishing());
		assertEquals("人民广场堵车", ((EditText) rec.findViewById(R.id.editId)).getText().toString());
	}

	/**
	 * After pause, stop and destroy, no location listener is left registered.
	 */
	@Test
	public void closedScreenStopsLocationUpdates() throws Exception {
		ActivityController<RecordNewsAct> c = Robolectric.buildActivity(RecordNewsAct.class).setup();
		c.pause().stop().destroy();
		assertTrue(shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners().isEmpty());
	}

	/**
	 * create() alone starts the first tab's load; the loop sleeps up to 500 times 20 ms, about 10
	 * s, until the main looper has work queued, so the tab changes after the first result has
	 * arrived but before it has been shown.
	 */
	@Test
	public void tabChangedWhileLoading() throws Exception {
		serve("api/user_list,type=1.xml", NEWS);
		// Tab 2's items use the element name message instead of Placemark, and a different user
		// name to tell them apart.
		serve("api/user_list,type=2.xml", NEWS.replace("Placemark", "message").replace("老王", "小张"));
		LatestNewsAct act = Robolectric.buildActivity(LatestNewsAct.class).create().get();
		// 第一个页签的结果已到、还没显示时换页签
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		act.findViewById(R.id.Button02).performClick();
		waitUntil(() -> "小张".equals(row(act, 0, R.id.userName)));
		act.findViewById(R.id.Button01).performClick();
		// Switching back shows tab 1's own row at once, so the late first result did not end up in
		// tab 2.
		assertEquals("老王", row(act, 0, R.id.userName));
	}

	/**
	 * Two flings made while page two is still loading trigger a single request: page three is
	 * never asked for and the list holds two rows.
	 */
	@Test
	public void flingsWhileLoadingFetchOnePage() throws Exception {
		serve("api/user_list,type=1.xml", NEWS);
		serve("api/user_list,type=1,friend_page=2.xml", NEWS.replace("老王", "小李"));
		serve("api/user_list,type=1,friend_page=3.xml", NEWS.replace("老王", "小张"));
		LatestNewsAct act = news();
		fling(list(act));
		fling(list(act));
		waitUntil(() -> list(act).getAdapter().getCount() >= 2);
		assertFalse(new ArrayList<String>(log).toString().contains("friend_page=3"));
		assertEquals(2, list(act).getAdapter().getCount());
	}

	/**
	 * A post made after paging reloads from page one, so the list goes back to one row with the
	 * new text.
	 */
	@Test
	public void postAfterPagingReloadsPageOne() throws Exception {
		registered();
		serve("api/user_list,type=1.xml", NEWS);
		serve("api/user_list,type=1,friend_page=2.xml", NEWS.replace("老王", "小李"));
		LatestNewsAct act = news();
		fling(list(act));
		waitUntil(() -> list(act).getAdapter().getCount() == 2);
		act.findViewById(R.id.homeBtn).performClick();
		serve("api/user_list,type=1.xml", NEWS.replace("堵车了", "人民广场堵车"));
		shadowOf(act).receiveResult(started(act, RecordNewsAct.class), Activity.RESULT_OK, new Intent());
		waitUntil(() -> "人民广场堵车".equals(row(act, 0, R.id.userMessage)));
		assertEquals(1, list(act).getAdapter().getCount());
		// The trailing & keeps friend_page=1 from also matching a page number such as 10.
		assertTrue(last("GET /api/user_list").contains("&friend_page=1&"));
	}

	@Test
	public void place() throws Exception {
		RecordNewsAct rec = Robolectric.buildActivity(RecordNewsAct.class).setup().get();
		TextView place = (TextView) rec.findViewById(R.id.myLocation);
		assertEquals("当前位置无", place.getText().toString());
		rec.findViewById(R.id.changeBut).performClick();
		Intent pick = shadowOf(rec).getNextStartedActivityForResult().intent;
		// Resolving the intent proves it reaches MyLocation, whatever way it names the target.
		assertEquals(MyLocation.class.getName(), rec.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
		MyLocation map = Robolectric.buildActivity(MyLocation.class, new Intent(pick)).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.myMapView);
		// Centre compared in microdegrees with a tolerance of 1, e.g. 39.9087 degrees as 39908700.
		waitUntil(() -> Math.abs(39908700 - center(mapView).getLatitudeE6()) <= 1);
		((EditText) map.findViewById(R.id.myEditText)).setText("上海市人民广场");
		map.findViewById(R.id.myButton).performClick();
		waitUntil(() -> Math.abs(31230400 - center(mapView).getLatitudeE6()) <= 1);
		// Both ints widen to doubles, so this compares with a delta of 1 microdegree.
		assertEquals(121473700, center(mapView).getLongitudeE6(), 1);
		map.findViewById(R.id.decButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		// The map's result intent is handed back to RecordNewsAct as its reply to the pick.
		shadowOf(rec).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		assertEquals("黄浦区人民广场", place.getText().toString().trim());
	}

	/**
	 * A site without an account asks for one, rejects empty credentials, then saves them; posts
	 * carry synids for the sites turned on, and turning one off after confirming removes its id.
	 */
	@Test
	public void syncSites() throws Exception {
		registered();
		serve("api/update_flag.xml", SITES);
		RecordNewsAct rec = Robolectric.buildActivity(RecordNewsAct.class).setup().get();
		Gallery gallery = (Gallery) rec.findViewById(R.id.gallery);
		waitUntil(() -> gallery.getAdapter() != null);
		// Position 1 is the second site, syni 2, whose syns is 0, so the dialog carries its name.
		gallery.performItemClick(null, 1, 1);
		assertEquals("开心网", waitForDialog(null));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("账号或密码不能为空", waitForDialog(ask));

		serve("api/setting_syn.xml", "<r><state s=\"0\" d=\"同步设置成功\"/></r>");
		gallery.performItemClick(null, 1, 1);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.username_edit)).setText("tom");
		((EditText) ask.findViewById(R.id.password_edit)).setText("pw");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("同步设置成功", waitForDialog(ask));
		// synid=2 is the syni of the clicked site, and the typed account and password are sent as
		// given.
		assertTrue(last("GET /api/setting_syn").contains("&type=1&synid=2&syn_username=tom&syn_pwd=pw"));

		serve("api/latest_news.xml", "<r><baodao status=\"0\" display=\"发表成功\"/></r>");
		assertEquals("发表成功", send(rec, "你好"));
		assertTrue(last("POST /api/latest_news").contains("&synids=1,2"));
		// 关掉第一个网站
		gallery.performItemClick(null, 0, 0);
		assertEquals("确认本次要取消同步吗？", waitForDialog(null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发表成功", send(rec, "你好"));
		// endsWith shows synids=2 is the last field and that id 1 has gone.
		assertTrue(last("POST /api/latest_news").endsWith("&synids=2"));
	}

	/**
	 * Opens the replies of news 31, posts a reply through RecordNewsAct and checks that the reply
	 * list reloads with it.
	 */
	@Test
	public void replies() throws Exception {
		registered();
		serve("api/user_list,type=1.xml", NEWS);
		serve("api/news_reply,rid=31.xml", "<list><reply user_name=\"小李\" description=\"绕行吧\" time_display=\"1分钟前\" icon=\"/img/6.png\"/></list>");
		LatestNewsAct act = news();
		ListView list = list(act);
		list.getAdapter().getView(0, null, list).findViewById(R.id.reply).performClick();
		NewsReplayAct rep = Robolectric.buildActivity(NewsReplayAct.class, started(act, NewsReplayAct.class)).setup().get();
		assertEquals("堵车了", ((TextView) rep.findViewById(R.id.userMessage)).getText().toString());
		waitUntil(() -> list(rep).getAdapter() != null);
		assertEquals("绕行吧", row(rep, 0, R.id.userMessage));
		// rid=31 is the id attribute of the clicked news item.
		assertTrue(last("GET /api/news_reply").contains("&rid=31&type=1"));

		rep.findViewById(R.id.button_comment).performClick();
		Intent reply = shadowOf(rep).getNextStartedActivityForResult().intent;
		RecordNewsAct rec = Robolectric.buildActivity(RecordNewsAct.class, reply).setup().get();
		serve("api/reply.xml", "<r><baodao status=\"0\" display=\"回复成功\"/></r>");
		assertEquals("回复成功", send(rec, "谢谢"));
		assertTrue(last("POST /api/reply").contains("&rid=31&type=1&content=" + URLEncoder.encode("谢谢")));
		// The second reply is served before the result arrives because the reply list reloads on
		// RESULT_OK.
		serve("api/news_reply,rid=31.xml", "<list><reply user_name=\"小李\" description=\"绕行吧\" time_display=\"1分钟前\" icon=\"/img/6.png\"/>"
				+ "<reply user_name=\"tom\" description=\"谢谢\" time_display=\"刚刚\" icon=\"/img/9.png\"/></list>");
		shadowOf(rep).receiveResult(reply, Activity.RESULT_OK, close(rec));
		waitUntil(() -> list(rep).getAdapter().getCount() == 2);
		assertEquals("谢谢", row(rep, 1, R.id.userMessage));
	}

}
