/*
 * Drives the shop page LanmebexBusinessActivity through its four tabs and the screens it opens,
 * with each response registered by serve. open builds the page for shop 7, and its setup already
 * requests the type=1 info. tab clicks a tab button and waits for a new adapter, and fling swipes
 * the list to request the next page. open sets the page, list and controller fields that every
 * helper reads, so it must run first. controller lets a test pause and resume the page to force a
 * reload. Requests are checked through log, either by index or by counting matches with requests.
 */
package com.lanmebex.pingan.business;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.ViewWebImageActivity;
import com.lanmebex.pingan.around.wbjx;
import com.lanmebex.pingan.comment.CommentActivity;
import com.lanmebex.pingan.friend.FriendActivity;
import com.lanmebex.pingan.friend.PropertyActivity;
import com.lanmebex.pingan.login.LoginActivity;
import com.lanmebex.pingan.map.StoreMapAct;
import com.lanmebex.pingan.reply.ReplyActivity;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.UserConst;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class BusinessTest extends HostTest {

	private static final String SHOP = "<r><shop bi=\"7\" bn=\"老王洗车\" ba=\"长安路1号\" bp=\"021-1234\" bd=\"手工洗车\""
			+ " bmg=\"/img/b/7.png\" lat=\"31.2\" lon=\"121.4\" ssf=\"0\" oof_f=\"1\" typ=\"114\"/>"
			+ "<master ui=\"5\" un=\"amy\" umg=\"/img/u/5.png\"/><label btn=\"洗车\"/><label btn=\"打蜡\"/></r>";

	private ActivityController<LanmebexBusinessActivity> controller;
	private LanmebexBusinessActivity page;
	private ListView list;

	/**
	 * Stores User_Id in the Regist_Setting preferences, which the page then treats as the
	 * logged-in user; commit writes synchronously, so the value is in place before the next click.
	 */
	private void login(String userId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Regist_Setting", 0).edit()
				.putString("User_Id", userId).commit();
	}

	/** Opens the shop page of shop 7 on the given tab-0 data and waits for its row. */
	private void open(String shop) throws Exception {
		// Served before building, because setup already sends the info request.
		serve("api/business,type=1.xml", shop);
		controller = Robolectric.buildActivity(LanmebexBusinessActivity.class, new Intent().putExtra("bid", "7"))
				.setup();
		page = controller.get();
		list = (ListView) page.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
	}

	/** Clicks a tab button and waits until the list shows another adapter. */
	private void tab(int button) throws Exception {
		// Returns only after the list holds a different adapter object, so a click that keeps the
		// current adapter would never satisfy the wait.
		final ListAdapter before = list.getAdapter();
		page.findViewById(button).performClick();
		waitUntil(() -> list.getAdapter() != before);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	/**
	 * Iterates an array copy of log. For example, after tab 3 has been shown twice,
	 * requests("type=3") is still 1 because the page keeps the first result.
	 */
	private int requests(String part) {
		int n = 0;
		for (String line : log.toArray(new String[0])) {
			n += line.contains(part) ? 1 : 0;
		}
		return n;
	}

	private Intent started(Activity act) {
		return shadowOf(act).getNextStartedActivity();
	}

	/**
	 * Closes the latest alert through its negative button, then idles the main looper so that work
	 * posted by the click, such as finishing the activity, has run before the caller checks.
	 */
	private static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void shopInfo() throws Exception {
		// The thumbnail is fetched from an 80_80 folder next to the bmg path, so /img/b/70.png is
		// requested as /img/b/80_80/70.png; a real PNG is copied there so that it decodes to a
		// Bitmap.
		new File(DATA, "img/b/80_80").mkdirs();
		Files.copy(Paths.get("src/main/res/drawable/shop_pic.png"), new File(DATA, "img/b/80_80/70.png").toPath());
		open(SHOP.replace("/img/b/7.png", "/img/b/70.png"));
		assertTrue(log.get(0).contains("business?client=android&userid=&bid=7&type=1"));
		assertEquals("老王洗车", text(page, R.id.business_name));
		Bitmap image = UserConst.mapBit.get(Configuration.ruby_domain + "/img/b/80_80/70.png");
		assertNotNull(image);
		// The decoded bitmap is cached in UserConst.mapBit under its full URL, and the header
		// shows that same object.
		assertSame(image, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.business_image)).getDrawable()).getBitmap());
		View info = row(0);
		assertEquals("手工洗车", text(info, R.id.proName));
		assertEquals("长安路1号", text(info, R.id.business_address_string));
		assertEquals("021-1234", text(info, R.id.business_telephone_string));

		ViewGroup labels = (ViewGroup) info.findViewById(R.id.featureLayout);
		assertEquals(2, labels.getChildCount());
		// Each label is the first child of its own container in featureLayout, with one container
		// per label element.
		TextView label = (TextView) ((ViewGroup) labels.getChildAt(1)).getChildAt(0);
		assertEquals("打蜡", label.getText().toString());
		label.performClick();
		Intent search = started(page);
		assertEquals(wbjx.class.getName(), search.getComponent().getClassName());
		serve("api/search_category.xml", "<r/>");
		wbjx around = Robolectric.buildActivity(wbjx.class, search).setup().get();
		assertEquals("打蜡", text(around, R.id.keywordEdt));
		around.findViewById(R.id.searchImgBtn).performClick();
		// The search screen opened from a label gets the label as its keyword and the shop's lat
		// and lon, which then appear in the around URL.
		assertTrue(started(around).getStringExtra("URL").contains("&lat=31.2&lng=121.4&keyword=%E6%89%93%E8%9C%A1"));
		info.findViewById(R.id.business_search).performClick();
		search = started(page);
		assertEquals(wbjx.class.getName(), search.getComponent().getClassName());
		assertEquals("31.2", search.getStringExtra("LATITUDE"));
		// The general search button passes the shop's latitude as a string extra and no keyword.
		assertNull(search.getStringExtra("KEYWORD"));

		page.findViewById(R.id.business_call).performClick();
		// The call button dials the typ value, 114, and the telephone row dials bp.
		assertEquals("tel:114", started(page).getDataString());
		info.findViewById(R.id.business_telephone).performClick();
		assertEquals("tel:021-1234", started(page).getDataString());

		info.findViewById(R.id.business_address).performClick();
		assertEquals("com.google.android.maps.MapsActivity", started(page).getComponent().getClassName());
		// Once activity checking is on, an intent that no activity resolves fails to start, so the
		// second click must take the page's fallback: its own map action, which StoreMapAct
		// handles.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		info.findViewById(R.id.business_address).performClick();
		Intent map = started(page);
		assertEquals("com.lanmebex.pingan.map.View.New", map.getAction());
		StoreMapAct mapAct = Robolectric.buildActivity(StoreMapAct.class, map).setup().get();
		MapView mapView = (MapView) mapAct.findViewById(R.id.myMapView);
		GeoPoint centre = mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
		// The map centres on the shop's 31.2 and 121.4, which are 31200000 and 121400000 in
		// microdegrees.
		assertEquals(31200000, centre.getLatitudeE6());
		assertEquals(121400000, centre.getLongitudeE6());
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		mapView.draw(canvas);
		// Drawing onto a bitmap-backed canvas records the overlay's text, and the first text drawn
		// is the shop name.
		assertEquals("老王洗车", shadowOf(canvas).getDrawnTextEvent(0).text);
	}

	@Test
	public void shopWithoutAddressPhoneOrFreeCall() throws Exception {
		// oof_f="0" disables the call button; the empty ba and bp lead to the missing-address and
		// missing-phone messages.
		open("<r><shop bi=\"7\" bn=\"老王洗车\" bmg=\"/img/b/7.png\" ba=\"\" bp=\"\" oof_f=\"0\" typ=\"114\"/></r>");
		ImageView call = (ImageView) page.findViewById(R.id.business_call);
		assertEquals(R.drawable.call_114_disable, shadowOf(call.getDrawable()).getCreatedFromResId());
		call.performClick();
		assertNull(started(page));
		View info = row(0);
		assertEquals(page.getString(R.string.no_business_address), text(info, R.id.business_address_string));
		info.findViewById(R.id.business_address).performClick();
		assertEquals(page.getString(R.string.no_address), waitForDialog(null));
		// The earlier dialog is passed to waitForDialog so that the phone message can be told
		// apart from the address message still on record.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		info.findViewById(R.id.business_telephone).performClick();
		assertEquals(page.getString(R.string.no_phone), waitForDialog(before));
		assertNull(started(page));
	}

	/** A quick upward swipe on the list (the page pages on a fling that ends at the list's end). */
	private void fling() {
		// The swipe moves up 200 pixels, from y 300 to y 100, over 20 ms of event time at a fixed
		// x.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void tabsLoadOnceAndPage() throws Exception {
		open(SHOP);
		serve("api/business,type=3.xml", "<r><promotion pn=\"洗车八折\" pmd=\"周末\" pmg=\"/p/1.png\"/><promotion pn=\"打蜡\" pmg=\"/p/2.png\"/></r>");
		serve("api/business,type=3,promotion_page=2.xml", "<r><promotion pn=\"免费检测\" pmg=\"/p/3.png\"/></r>");
		serve("api/business,type=4.xml", "<r><comment ci=\"31\" un=\"tom\" umg=\"/u/5.png\" md=\"干净\" g=\"7\"/></r>");
		serve("api/business,type=2.xml", "<r><visitor un=\"bob\" umg=\"/u/6.png\" t_d=\"昨天\"/></r>");
		tab(R.id.Button02);
		// Two promotions give a count of 3 because each tab's list begins with one fixed row, so
		// data rows start at position 1.
		assertEquals(3, list.getCount());
		assertEquals("洗车八折", text(row(1), R.id.promotionTitle));
		assertEquals("周末", text(row(1), R.id.promotionDescription));
		tab(R.id.Button01);
		tab(R.id.Button02);
		// Coming back to tab 2 shows the loaded promotions again without a second type=3 request.
		assertEquals(1, requests("type=3"));
		assertEquals(3, list.getCount());

		final ListAdapter before = list.getAdapter();
		fling();
		waitUntil(() -> list.getCount() == 4);
		// Page 2 is requested with promotion_size=10 and appended to the same adapter, so the
		// count goes from 3 to 4 and the new promotion is row 3.
		assertEquals(1, requests("type=3&promotion_page=2&promotion_size=10"));
		assertSame(before, list.getAdapter());
		assertEquals("免费检测", text(row(3), R.id.promotionTitle));

		tab(R.id.Button03);
		assertEquals("干净", text(row(1), R.id.userMessage));
		assertEquals(1, requests("type=4&comment_page=1&comment_size=10"));
		tab(R.id.Button04);
		assertEquals("bob", text(row(1), R.id.userName));
		assertEquals("昨天", text(row(1), R.id.userTime));
		// One visitor gives a count of 2 for the same reason: row 0 is that tab's fixed row.
		assertEquals(2, list.getCount());

		serve("api/business,type=3.xml", "<r");
		// A new page is built, so the promotions are requested again rather than reused from the
		// earlier page.
		open(SHOP);
		tab(R.id.Button02);
		// A truncated response fails to parse, and the promotions tab shows err_load_data in row
		// 0.
		assertEquals(page.getString(R.string.err_load_data), text(row(0), R.id.errText));
	}

	@Test
	public void pageJoinsListWithItsAdapter() throws Exception {
		open(SHOP);
		serve("api/business,type=2.xml", "<r><visitor un=\"bob\" umg=\"/u/6.png\" t_d=\"昨天\"/></r>");
		serve("api/business,type=2,visitor_page=2.xml", "<r><visitor un=\"amy\" umg=\"/u/7.png\" t_d=\"今天\"/></r>");
		tab(R.id.Button04);
		fling();
		// 主线程不跑的这一秒里，工作线程取到第二页也不改列表
		long end = System.currentTimeMillis() + 1000;
		// Sleeping does not run the main looper. The count can stay 2 for the whole second only if
		// the worker thread hands its page to the main thread instead of editing the adapter
		// itself.
		while (list.getAdapter().getCount() == 2 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(2, list.getAdapter().getCount());
		// Once waitUntil is running, the handed-over page lands and the second-page visitor
		// appears at row 2.
		waitUntil(() -> list.getCount() == 3);
		assertEquals("amy", text(row(2), R.id.userName));
	}

	@Test
	public void commentsReloadFromPageOne() throws Exception {
		serve("api/business,type=4.xml", "<r><comment ci=\"31\" un=\"tom\" md=\"干净\" g=\"7\"/></r>");
		serve("api/business,type=4,comment_page=2.xml", "<r><comment ci=\"30\" un=\"bob\" md=\"一般\" g=\"5\"/></r>");
		open(SHOP);
		tab(R.id.Button03);
		fling();
		waitUntil(() -> list.getCount() == 3);
		serve("api/business,type=4.xml", "<r><comment ci=\"32\" un=\"amy\" md=\"很好\" g=\"9\"/></r>");
		// Pausing and resuming reloads the comments from page 1 and replaces the paged rows, so
		// the count drops from 3 to 2 and page 1 has been requested twice.
		controller.pause().resume();
		waitUntil(() -> "很好".equals(text(row(1), R.id.userMessage)));
		assertEquals(2, list.getCount());
		assertEquals(2, requests("type=4&comment_page=1&"));
	}

	@Test
	public void subscribe() throws Exception {
		login("9");
		serve("api/business,type=3.xml", "<r/>");
		serve("api/order_biz.xml", "<state s=\"0\"/>");
		open(SHOP);
		tab(R.id.Button02);
		assertEquals(1, list.getCount());
		View order = row(0);
		order.findViewById(R.id.promotion_order).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the distance choices sends distance=5, while a dialog left untouched sends
		// distance=1.
		assertEquals("5公里以内", shadowOf(dialog).getItems()[2].toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("订阅成功", waitForDialog(dialog));
		// For POST requests, log lines end with the form body after the path.
		assertTrue(log.get(log.size() - 1).endsWith("POST /api/order_biz?client=android bid=7&userid=9&distance=1"));
		// 订阅请求（HttpClient 开的 socket）不在主线程
		assertFalse(mainThreadRequests().toString().contains("socket:"));

		order.findViewById(R.id.promotion_order).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("订阅成功", waitForDialog(dialog));
		assertTrue(log.get(log.size() - 1).endsWith("bid=7&userid=9&distance=5"));
		// 再订阅一次，不动列表：发送显示的第一项，而不是上次的选择
		order.findViewById(R.id.promotion_order).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("订阅成功", waitForDialog(dialog));
		assertTrue(log.get(log.size() - 1).endsWith("bid=7&userid=9&distance=1"));
	}

	@Test
	public void subscribeFails() throws Exception {
		login("9");
		serve("api/business,type=3.xml", "<r/>");
		open(SHOP);
		tab(R.id.Button02);
		row(0).findViewById(R.id.promotion_order).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 服务器答 404：不说订阅成功
		assertEquals("订阅失败", waitForDialog(dialog));
	}

	@Test
	public void visitorNameLeavesTheTapToItsRow() throws Exception {
		open(SHOP);
		serve("api/business,type=2.xml", "<r><visitor un=\"bob\" umg=\"/u/6.png\" t_d=\"昨天\"/></r>");
		tab(R.id.Button04);
		View owner = list.getAdapter().getView(0, null, list);
		assertTrue(owner.findViewById(R.id.userName).isClickable());
		// The fixed row 0 has a clickable name. When its view is reused for visitor row 1 that
		// must be turned off, so a tap on the name reaches the list's item click, which
		// rowsOpenFriendOrLogin relies on.
		assertFalse(list.getAdapter().getView(1, owner, list).findViewById(R.id.userName).isClickable());
	}

	@Test
	public void reviewCheckInAndReply() throws Exception {
		login("9");
		serve("api/business,type=4.xml", "<r><comment ci=\"31\" ui=\"5\" un=\"tom\" umg=\"/u/5.png\" md=\"干净\" t_d=\"昨天\" g=\"7\" r_c=\"1\"/></r>");
		open(SHOP);
		tab(R.id.Button03);
		View comment = row(1);
		ViewGroup stars = (ViewGroup) comment.findViewById(R.id.starLayout);
		// g is out of 10 and each of the five stars stands for two points: g=7 gives 3.5, so three
		// full stars, one half and one gray.
		int[] expected = { R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_half,
				R.drawable.star_gray };
		assertEquals(5, stars.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(expected[i], shadowOf(stars.getChildAt(i).getBackground()).getCreatedFromResId());
		}

		page.findViewById(R.id.business_bd).performClick();
		Intent checkIn = started(page);
		assertEquals("1", checkIn.getStringExtra("reply_type"));
		// The check-in button starts an activity with reply_type 1 and its own button text, while
		// the review button on row 0 opens CommentActivity.
		assertEquals("签 到", checkIn.getStringExtra("button_text"));
		row(0).findViewById(R.id.comment).performClick();
		Intent review = started(page);
		assertEquals(CommentActivity.class.getName(), review.getComponent().getClassName());
		CommentActivity act = Robolectric.buildActivity(CommentActivity.class, review).setup().get();
		assertEquals("老王洗车", text(act, R.id.comment_tip));
		assertEquals("点 评", text(act, R.id.button_comment));
		act.findViewById(R.id.button_comment).performClick();
		assertEquals(act.getString(R.string.comment_edit_tip), waitForDialog(null));
		serve("api/comment.xml", "<r><baodao status=\"0\" display=\"点评成功\"/></r>");
		((RatingBar) act.findViewById(R.id.ratingbar2)).setRating(4.5f);
		((EditText) act.findViewById(R.id.content_comment)).setText("很好");
		act.findViewById(R.id.button_comment).performClick();
		assertEquals("点评成功", waitForDialog(ShadowAlertDialog.getLatestAlertDialog()));
		// A 4.5 rating is sent as g=9, on the same 10-point scale the stars use, with the text
		// percent-encoded as md; the success dialog shows the server's display text.
		assertTrue(log.get(log.size() - 1).endsWith(" type=1&reply_type=0&bid=7&userid=9&g=9&md=%E5%BE%88%E5%A5%BD"));
		clickOk();
		assertTrue(act.isFinishing());
		controller.pause().resume();
		// After the review screen finishes, pausing and resuming the page requests the comments
		// again, which makes two type=4 requests.
		waitUntil(() -> requests("type=4") == 2);

		comment.findViewById(R.id.reply).performClick();
		Intent reply = started(page);
		assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
		serve("api/comment_reply.xml", "<r><comment un=\"amy\" umg=\"/u/5.png\" md=\"同意\" t_d=\"刚才\"/></r>");
		ReplyActivity replyAct = Robolectric.buildActivity(ReplyActivity.class, reply).setup().get();
		final ListView replies = (ListView) replyAct.findViewById(R.id.list);
		waitUntil(() -> replies.getAdapter() != null);
		// The reply screen loads replies for the comment's ci, 31, sent as rid, and shows the
		// original comment's text above them.
		assertTrue(log.get(log.size() - 1).contains("comment_reply?client=android&type=1&rid=31"));
		assertEquals("干净", text(replyAct, R.id.userMessage));
		assertEquals("同意", text(replies.getAdapter().getView(0, null, replies), R.id.userMessage));
		serve("api/send_comment_reply.xml", "<r><baodao status=\"0\" display=\"回复成功\"/></r>");
		((EditText) replyAct.findViewById(R.id.reply_content_edit)).setText("我也去");
		replyAct.findViewById(R.id.button_comment).performClick();
		assertEquals("回复成功", waitForDialog(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(requests(" type=1&rid=31&userid=9&content=") == 1);
		// A successful reply reloads the reply list and empties the input.
		waitUntil(() -> requests("comment_reply?client=android&type=1&rid=31") == 2);
		assertEquals("", text(replyAct, R.id.reply_content_edit));
	}

	@Test
	public void buyAndDecorate() throws Exception {
		login("9");
		serve("api/business,type=2.xml", "<r/>");
		open(SHOP);
		tab(R.id.Button04);
		// No visitors are served, yet row 0 still shows the shop master from the type=1 data, with
		// the BUYER label and the buy button.
		assertEquals("amy", text(row(0), R.id.userName));
		assertEquals(LanmebexBusinessActivity.BUYER, text(row(0), R.id.userTime));
		assertEquals("买 地", text(row(0), R.id.buyBtn));
		row(0).findViewById(R.id.buyBtn).performClick();
		Intent buy = started(page);
		assertEquals(LanmebexBuyerActivity.class.getName(), buy.getComponent().getClassName());
		LanmebexBuyerActivity buyer = Robolectric.buildActivity(LanmebexBuyerActivity.class, buy).setup().get();
		assertEquals("老王洗车", text(buyer, R.id.business_name));
		assertEquals("amy", text(buyer, R.id.userName));
		serve("api/buy_biz.xml", "<r><state s=\"1\" d=\"宝币不足\"/></r>");
		buyer.findViewById(R.id.buyShop).performClick();
		assertEquals("宝币不足", waitForDialog(null));
		clickOk();
		// s="1" is a failure: the d text is shown and the buyer screen stays open. s="0" succeeds
		// and returns the new master.
		assertFalse(buyer.isFinishing());
		serve("api/buy_biz.xml", "<r><state s=\"0\" d=\"买地成功\"/><master ui=\"9\" un=\"tom\" umg=\"/img/u/9.png\"/></r>");
		buyer.findViewById(R.id.buyShop).performClick();
		assertEquals("买地成功", waitForDialog(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(log.get(log.size() - 1).endsWith("POST /api/buy_biz?client=android bid=7&userid=9"));
		clickOk();
		// Passing the buyer's result back to the page replaces the master in row 0; the new
		// master's ui equals the logged-in id 9, and the button now reads as decorate.
		shadowOf(page).receiveResult(buy, Activity.RESULT_OK, shadowOf(buyer).getResultIntent());
		assertEquals("tom", text(row(0), R.id.userName));
		assertEquals("装 修", text(row(0), R.id.buyBtn));

		row(0).findViewById(R.id.buyBtn).performClick();
		Intent decorate = started(page);
		assertEquals(LanmebexDecorationActivity.class.getName(), decorate.getComponent().getClassName());
		LanmebexDecorationActivity deco = Robolectric.buildActivity(LanmebexDecorationActivity.class, decorate).setup()
				.get();
		assertEquals("长安路1号", text(deco, R.id.decoAddress));
		deco.findViewById(R.id.modify_pic).performClick();
		Intent pick = started(deco);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/1");
		// A one-byte stream is registered for the picked content URI so that the decoration screen
		// can read the chosen image.
		shadowOf(deco.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] { 1 }));
		shadowOf(deco).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		((EditText) deco.findViewById(R.id.decoAddress)).setText("长安路2号");
		((EditText) deco.findViewById(R.id.decoTelephone)).setText("021-5678");
		((EditText) deco.findViewById(R.id.decoDescribe)).setText("手工精洗");
		serve("api/decorate_biz.xml", "<r><state s=\"0\" d=\"装修成功\"/><shop bmg=\"/img/b/7_2.png\"/></r>");
		deco.findViewById(R.id.decoBtn).performClick();
		assertEquals("装修成功", waitForDialog(ShadowAlertDialog.getLatestAlertDialog()));
		// The edited fields go percent-encoded in the query string, and the image goes as a form
		// part named file whose file name is the bid, 7.jpg.
		assertTrue(requests("POST /api/decorate_biz?client=android&bid=7&userid=9&address=%E9%95%BF%E5%AE%89%E8%B7%AF2%E5%8F%B7"
				+ "&phone=021-5678&description=") == 1);
		assertTrue(requests("name=\"file\"; filename=\"7.jpg\"") == 1);
		clickOk();
		Intent saved = shadowOf(deco).getResultIntent();
		// The saved result carries the edited address, phone, description and new image; after
		// switching back to tab 1, the info row shows them and the header shows that exact Bitmap.
		shadowOf(page).receiveResult(decorate, Activity.RESULT_OK, saved);
		tab(R.id.Button01);
		assertEquals("长安路2号", text(row(0), R.id.business_address_string));
		assertEquals("021-5678", text(row(0), R.id.business_telephone_string));
		assertEquals("手工精洗", text(row(0), R.id.proName));
		assertSame(saved.getParcelableExtra("business_image"),
				((BitmapDrawable) ((ImageView) page.findViewById(R.id.business_image)).getDrawable()).getBitmap());
		page.findViewById(R.id.business_image).performClick();
		// The header image now opens the bmg returned by the decorate response, prefixed with
		// ruby_domain.
		assertEquals(Configuration.ruby_domain + "/img/b/7_2.png", started(page).getStringExtra("URI"));
	}

	@Test
	public void landOpensShopPage() throws Exception {
		serve("api/user_property.xml", "<r><shop bi=\"7\" bn=\"老王洗车\"/></r>");
		PropertyActivity lands = Robolectric.buildActivity(PropertyActivity.class,
				new Intent().putExtra("User_Id", "5")).setup().get();
		final ListView rows = (ListView) lands.findViewById(R.id.list);
		waitUntil(() -> rows.getAdapter() != null);
		rows.performItemClick(null, 0, 0);
		Intent shop = started(lands);
		assertEquals(LanmebexBusinessActivity.class.getName(), shop.getComponent().getClassName());
		serve("api/business,type=1.xml", SHOP);
		page = Robolectric.buildActivity(LanmebexBusinessActivity.class, shop).setup().get();
		waitUntil(() -> "老王洗车".equals(text(page, R.id.business_name)));
		// Exactly one info request for bid 7 shows that the property row's bi reached the shop
		// page as its id.
		assertTrue(requests("&bid=7&type=1") == 1);
	}

	@Test
	public void rowsOpenFriendOrLogin() throws Exception {
		serve("api/business,type=2.xml", "<r><visitor ui=\"6\" un=\"bob\" umg=\"/u/6.png\"/></r>");
		open(SHOP);
		page.findViewById(R.id.business_image).performClick();
		Intent image = started(page);
		assertEquals(ViewWebImageActivity.class.getName(), image.getComponent().getClassName());
		// The full-size image opens from the plain bmg path, without the 80_80 thumbnail folder.
		assertEquals(Configuration.ruby_domain + "/img/b/7.png", image.getStringExtra("URI"));
		tab(R.id.Button04);
		list.performItemClick(row(1), 1, 1);
		// With no user logged in, a visitor row opens LoginActivity; after login it opens
		// FriendActivity with the visitor's ui as userid.
		assertEquals(LoginActivity.class.getName(), started(page).getComponent().getClassName());
		login("9");
		list.performItemClick(row(1), 1, 1);
		Intent friend = started(page);
		assertEquals(FriendActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("6", friend.getStringExtra("userid"));
	}

}
