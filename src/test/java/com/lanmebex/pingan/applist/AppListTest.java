/*
 * Tests the home screen, AppList, against replies written in each test. It covers the app grid
 * with its refresh button and permission routing, the weather line built from a corrected
 * location, the ad flipper and its two kinds of target, and the message service with the back-key
 * exit. Each test builds activities with Robolectric, waits for worker results and then checks
 * views, started intents and the request log.
 */
package com.lanmebex.pingan.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.applist.advert.AdvertActivity;
import com.lanmebex.pingan.login.LoginActivity;
import com.lanmebex.pingan.messagecenter.LanmeBexMessageCenterActivity;
import com.lanmebex.pingan.messagecenter.bean.MessageService;
import com.lanmebex.pingan.webview.WebViewAct;
import com.lanmebex.util.PermissionUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppListTest extends HostTest {

	/**
	 * Reads the label of grid cell i, assuming each cell is a LinearLayout whose second child is
	 * the name TextView.
	 */
	private static String name(GridView grid, int i) {
		return ((TextView) ((LinearLayout) grid.getAdapter().getView(i, null, grid)).getChildAt(1)).getText().toString();
	}

	@Test
	public void homeGrid() throws Exception {
		// Reset before the activity is built, because it is static and the later clicks depend on
		// the user permission.
		PermissionUtil.USER_PERMISSION = "";
		AppList act = Robolectric.buildActivity(AppList.class).setup().get();
		Button fresh = act.findViewById(R.id.freshBtn);
		String network = act.getString(R.string.err_applist_network), empty = act.getString(R.string.err_applist_empty);
		// No app_list reply exists yet, so the first load must fail and show the network error on
		// the refresh button.
		waitUntil(() -> fresh.getVisibility() == View.VISIBLE && network.equals(fresh.getText().toString()));
		// An empty apps element is a successful reply with no entries, and it gets its own empty
		// message.
		serve("api/app_list.xml", "<apps/>");
		fresh.performClick();
		waitUntil(() -> fresh.getVisibility() == View.VISIBLE && empty.equals(fresh.getText().toString()));
		// The entry with id 99 lacks uid and permission and must not reach the grid. Three entries
		// therefore give two cells, kept in reply order.
		serve("api/app_list.xml", "<apps><app id=\"37\" name=\"路况查询\" uid=\"3\" permission=\"31\"/>"
				+ "<app id=\"99\" name=\"未知\"/><app id=\"45\" name=\"新闻资讯\" uid=\"5\" permission=\"4\"/></apps>");
		fresh.performClick();
		GridView grid = act.findViewById(R.id.myGrid);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(View.GONE, fresh.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("路况查询", name(grid, 0));
		assertEquals("新闻资讯", name(grid, 1));
		// There are three app_list requests: the first load plus one for each refresh click. Each
		// request carries ver and build_id after the client field.
		assertEquals(3, log.stream().filter(l -> l.contains("/api/app_list?client=android&ver=1.0.0&build_id=")).count());

		// 应用要 31，用户默认 8：打开；应用要 4：没有注册权限，去登录
		grid.performItemClick(null, 0, 0);
		// The first cell opens TraffiCheckActivity with the app's id and uid as extras.
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals("com.lanmebex.pingan.traffic.TraffiCheckActivity", it.getComponent().getClassName());
		assertEquals("37", it.getStringExtra("PARENT_ID"));
		assertEquals("3", it.getStringExtra("UID"));
		grid.performItemClick(null, 1, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/** The server holds a picture at path. */
	public static void servePng(String path) throws Exception {
		File file = new File(DATA, path);
		file.getParentFile().mkdirs();
		// Copies the app's own drawable so the reply decodes as a real image. Files.copy without
		// options fails if the file already exists, so each path can be served once per test.
		Files.copy(Paths.get("src/main/res/drawable/home.png"), file.toPath());
	}

	private static void register(String userId) {
		// Stores the user id where the app reads it, so the next activity acts for a registered
		// user; commit writes synchronously.
		RuntimeEnvironment.getApplication().getSharedPreferences("Regist_Setting", 0).edit().putString("User_Id", userId).commit();
	}

	@Test
	public void weather() throws Exception {
		// The correction reply shifts the fix, and the request checked below carries the fix minus
		// these deltas.
		serve("api/gps_correct.xml", "<gps deltalat=\"0.001\" deltalong=\"0.005\" radius=\"5000\"/>");
		serve("api/weather.xml", "<weather wmg=\"/img/w.png\" wdes=\"晴 20℃\" ci=\"北京\"/>");
		servePng("img/w.png");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.5);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		AppList act = Robolectric.buildActivity(AppList.class).setup().get();
		TextView wdes = act.findViewById(R.id.wdes);
		// Waits for the weather text, which appears only after the worker thread's reply is posted
		// back to the main thread.
		waitUntil(() -> "晴 20℃".equals(wdes.getText().toString()));
		assertEquals("北京", ((TextView) act.findViewById(R.id.ci)).getText().toString());
		assertNotNull(((ImageView) act.findViewById(R.id.wmg)).getDrawable());
		// 天气图片在工作线程下载
		assertTrue(mainThreadRequests().stream().noneMatch(u -> u.toString().contains("/img/w.png")));
		assertEquals(View.GONE, act.findViewById(R.id.freshBtn1).getVisibility());
		// Worked example: latitude 39.915 minus 0.001 is 39.914, which begins with 39.91, and
		// longitude 116.5 minus 0.005 is 116.495. userid is empty because this test registers no
		// user.
		assertTrue(log.stream().anyMatch(l -> l.contains("/api/weather?client=android&userid=&lat=39.91") && l.contains("&lon=116.495")));

		// 没有定位：不取天气，按钮提示
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// A second activity built with no last known location shows the prompt at once, without
		// waiting for any request.
		Button fresh1 = Robolectric.buildActivity(AppList.class).setup().get().findViewById(R.id.freshBtn1);
		assertEquals(View.VISIBLE, fresh1.getVisibility());
		assertEquals("没有获得位置信息", fresh1.getText().toString());
	}

	@Test
	public void ads() throws Exception {
		AppList act = Robolectric.buildActivity(AppList.class).setup().get();
		Button fresh2 = act.findViewById(R.id.freshBtn2);
		// With no ads reply served, loading fails and the third refresh button appears.
		waitUntil(() -> fresh2.getVisibility() == View.VISIBLE);
		assertEquals(act.getString(R.string.err_data_network), fresh2.getText().toString());
		// There are two ads: the one with s_t "2" carries a url, and the one with s_t "1" carries
		// tm and c for the local page.
		serve("api/ads.xml", "<ads><ad t=\"洗车五折\" s_t=\"2\" url=\"example.com/wash\"/>"
				+ "<ad t=\"新店开张\" s_t=\"1\" tm=\"3月1日\" c=\"全场八折\"/></ads>");
		fresh2.performClick();
		ViewFlipper flipper = act.findViewById(R.id.appFlipper);
		waitUntil(() -> flipper.getChildCount() == 2);
		assertEquals("洗车五折", ((TextView) flipper.getChildAt(0)).getText().toString());

		flipper.getChildAt(0).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewAct.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.com/wash", web.getStringExtra("url"));
		flipper.getChildAt(1).performClick();
		Intent local = shadowOf(act).getNextStartedActivity();
		assertEquals(AdvertActivity.class.getName(), local.getComponent().getClassName());

		AdvertActivity adv = Robolectric.buildActivity(AdvertActivity.class, local).setup().get();
		assertEquals("新店开张", ((TextView) adv.findViewById(R.id.adv_title)).getText().toString());
		assertEquals("全场八折", ((TextView) adv.findViewById(R.id.adv_ad)).getText().toString());
		ListView others = adv.findViewById(R.id.list);
		// The page also lists every ad, both of them here, and picking one switches the page to
		// that ad.
		assertEquals(2, others.getAdapter().getCount());
		others.performItemClick(null, 0, 0);
		assertEquals("洗车五折", ((TextView) adv.findViewById(R.id.adv_title)).getText().toString());
	}

	@Test
	public void backAndMessageService() throws Exception {
		// Registers user 9, which appears as userid=9 in the logged message request.
		register("9");
		serve("api/new_message.xml", "<messages><message ui=\"7\" un=\"amy\" c=\"周末去洗车吗\" t_d=\"10:20\" r=\"0\"/></messages>");
		Application app = RuntimeEnvironment.getApplication();
		AppList act = Robolectric.buildActivity(AppList.class).setup().get();
		// 注册用户：推送线程启动消息服务，服务发通知，点通知打开消息中心的私信页
		waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
		// Drives the started service by hand through create and one start command, because
		// Robolectric records the start request but does not run the service.
		Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification text joins the sender's un and the message c with a full-width colon.
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("amy：周末去洗车吗"));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LanmeBexMessageCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("TAB_INDEX", 0));
		assertTrue(log.contains("GET /api/new_message?client=android&userid=9"));

		// 返回键：退出对话框，确定后停掉消息服务并关闭
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出车主宝典吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click before checking that MessageService was stopped
		// and the activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

}
