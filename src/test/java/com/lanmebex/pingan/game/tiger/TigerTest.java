/*
 * Robolectric tests for the slot-machine game: starting it from the app list, the bet buttons,
 * spinning the reels, syncing bets with the server, the high-stake area, tapping reel pictures,
 * sending cheers, switching image groups and opening help. Every game screen is driven by an init
 * reply whose data attribute lists result rows; row 0 is the opening view and each spin moves to
 * the next row. open serves that reply, copies the listed images into DATA and waits until the
 * game layout exists. Several game classes keep static fields that a new activity does not reset,
 * so reset sets them back before each test.
 */
package com.lanmebex.pingan.game.tiger;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.applist.AppList;
import com.lanmebex.pingan.around.LanmebexAroundMe;
import com.lanmebex.pingan.business.LanmebexBusinessActivity;
import com.lanmebex.pingan.friend.FriendActivity;
import com.lanmebex.util.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

public class TigerTest extends HostTest {

	// 第 0 行是开局的画面，之后每按一次开始转到下一行：三个图片号、倍数、灯
	private static final String ROWS = "1:2:3:1:0,1:2:3:3:5,2:2:2:0:0,3:3:3:1:0,1:1:1:1:0";

	@Before
	public void reset() {
		// Static bet, max bet, pictures, counters and prompt flags outlast a single activity, so
		// each test sets them back; otherwise a prompt shown in one test could be missing in the
		// next.
		TigerUI.bet = 100;
		TigerUI.maxBet = 300;
		TigerLoadNet.mPicID = new Bitmap[0];
		TigerLoadNet.times = TigerLoadNet.winCount = TigerLoadNet.loseCount = TigerLoadNet.isWinLastTime = 0;
		TigerHighPowerArea.above10W_inDow = TigerHighPowerArea.above5W_less10W_inDow = TigerHighPowerArea.above2W_less5W_inDow
				= TigerHighPowerArea.above1W_less2W_inDow = TigerHighPowerArea.above5000_less1W = TigerHighPowerArea.less1000
				= TigerHighPowerArea.top_toless2W = true;
	}

	/** 服务器的开局数据（宝宝币 gold，结果行 rows）和它列的图片 */
	private static void init(String file, String gold, String rows) throws Exception {
		// return_times 2 makes bets sync after every second spin; img_group_no and result_group_no
		// come back in the sync and group requests.
		serve(file, "<r><state s=\"0\"/><tiger gold=\"" + gold + "\" jackpot=\"88888\" img_group_no=\"1\""
				+ " result_group_no=\"7\" return_times=\"2\" data=\"" + rows + "\"/><image url=\"/img/t1.png\" id=\"11\""
				+ " show_type=\"1\"/><image url=\"/img/t2.png\" id=\"12\" show_type=\"5\"/><image url=\"/img/t3.png\""
				+ " id=\"13\" show_type=\"3\"/><type name=\"水果\" group_no=\"1\"/><type name=\"汽车\" group_no=\"2\"/></r>");
		images("t1", "t2", "t3");
	}

	private static void images(String... names) throws Exception {
		// The image urls in the reply point under img, so copies of a drawable are written there
		// for them to be loaded.
		new File(DATA, "img").mkdirs();
		for (String n : names) {
			Files.copy(new File("src/main/res/drawable/slot_bar.png").toPath(), new File(DATA, "img/" + n + ".png").toPath());
		}
	}

	private static TigerUI open(String gold, String rows) throws Exception {
		init("api/init_tiger.xml", gold, rows);
		// The game layout appears only after the init reply is handled, so the start button is
		// polled until it exists.
		TigerUI act = Robolectric.buildActivity(TigerUI.class).setup().get();
		waitUntil(() -> act.findViewById(R.id.startButton) != null);
		return act;
	}

	/** 按开始，一帧帧画出转轮，直到三个都停下 */
	private static void spin(TigerUI act) throws Exception {
		View start = act.findViewById(R.id.startButton);
		// Drawing the decor view on an offscreen canvas lets the reel views draw their frames as
		// the clock moves on in 100 ms steps.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		start.performClick();
		waitUntil(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			act.getWindow().getDecorView().draw(canvas);
			// The start button stays disabled while the reels turn, so its return to enabled means
			// all three have stopped.
			return start.isEnabled();
		});
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		latest().getButton(button).performClick();
		// The main looper is idled so whatever the button posts runs before the next assertion.
		shadowOf(getMainLooper()).idle();
	}

	/** 设置对话框的第 item 项 */
	private static void setItem(TigerUI act, int item) {
		act.findViewById(R.id.setButton).performClick();
		shadowOf(latest()).clickOnItem(item);
	}

	@Test
	public void start() throws Exception {
		serve("api/app_list.xml", "<apps><app id=\"48\" name=\"趣味游戏\" uid=\"8\" permission=\"31\"/></apps>");
		AppList home = Robolectric.buildActivity(AppList.class).setup().get();
		GridView grid = home.findViewById(R.id.myGrid);
		waitUntil(() -> grid.getAdapter() != null);
		grid.performItemClick(null, 0, 0);
		Intent it = shadowOf(home).getNextStartedActivity();
		// The intent names another component, and resolveActivity shows that its target activity
		// is TigerUI.
		assertEquals(TigerUI.class.getName(), home.getPackageManager().resolveActivity(it, 0).activityInfo.targetActivity);

		TigerUI act = Robolectric.buildActivity(TigerUI.class, it).setup().get();
		// Nothing is served for init yet, so the load error appears and the negative button
		// finishes the screen.
		assertEquals(act.getString(R.string.err_load_rate_data), waitForDialog(null));
		click(BUTTON_NEGATIVE);
		assertTrue(act.isFinishing());
		serve("api/init_tiger.xml", "<r><state s=\"50001\" d=\"游戏维护中\"/></r>");
		AlertDialog before = latest();
		Robolectric.buildActivity(TigerUI.class, it).setup();
		assertEquals("游戏维护中", waitForDialog(before));

		// 50003：再来一局，带 reset=0 再问
		serve("api/init_tiger.xml", "<r><state s=\"50003\" d=\"上局的币还没有转账\"/></r>");
		// The retry request has its own file name carrying reset=0, served ahead of the confirm.
		init("api/init_tiger,reset=0.xml", "5000", ROWS);
		before = latest();
		TigerUI again = Robolectric.buildActivity(TigerUI.class, it).setup().get();
		assertEquals("上局的币还没有转账", waitForDialog(before));
		// Until the 50003 dialog is confirmed, the game layout is not set and the start button
		// does not exist.
		assertNull(again.findViewById(R.id.startButton));
		click(BUTTON_POSITIVE);
		waitUntil(() -> again.findViewById(R.id.startButton) != null);
		// No User_Id is stored in these tests, so userid is empty in every game request.
		assertTrue(log.contains("GET /api/init_tiger?client=android&userid=&reset=0"));
		assertEquals("奖池总额：88888", text(again, R.id.totalcoin));
		assertEquals("100", text(again, R.id.coinNumTextView));
		// The total shows two trailing spaces.
		assertEquals("5000  ", text(again, R.id.coinTotalTextView));
	}

	@Test
	public void bet() throws Exception {
		TigerUI act = open("20000", ROWS);
		View coin = act.findViewById(R.id.coinButton);
		// Bet steps are 100 up to maxBet 300 and then wrap to 100; the total shows gold minus the
		// current bet, 20000 − 100 = 19900.
		for (String step : new String[] { "200", "300", "100" }) {
			coin.performClick();
			assertEquals(step, text(act, R.id.coinNumTextView));
		}
		assertEquals("19900  ", text(act, R.id.coinTotalTextView));
		// 高倍区一万一步；超过总数的不下
		setItem(act, 0);
		// The high-stake area starts at 10,000 and steps by 10,000; a step to 30,000 would exceed
		// the 20,000 held, so a warning appears and the bet stays at 20,000.
		assertEquals("1万", text(act, R.id.coinNumTextView));
		coin.performClick();
		assertEquals("2万", text(act, R.id.coinNumTextView));
		AlertDialog before = latest();
		coin.performClick();
		assertEquals("去周边搜罗多挖点币，做原始积累吧", waitForDialog(before));
		assertEquals("2万", text(act, R.id.coinNumTextView));
	}

	@Test
	public void spinAndSettle() throws Exception {
		TigerUI act = open("5000", ROWS);
		spin(act);
		// Row 1 has multiplier 3, so a bet of 100 wins 300 and the total becomes 5000 − 100 + 300
		// = 5200.
		assertEquals("300", text(act, R.id.getCoinTextView));
		assertEquals("5200  ", text(act, R.id.coinTotalTextView));
		assertEquals(act.getString(R.string.first_ok_fiveDow), text(act, R.id.showTip));
		// Row 1's light value 5 goes with switch views 1 and 3 shown and view 2 hidden, as
		// asserted.
		assertEquals(View.VISIBLE, act.findViewById(R.id.switchView01).getVisibility());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.switchView02).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.switchView03).getVisibility());
		// One spin is below return_times 2, so nothing is synced yet.
		assertTrue(log.stream().noneMatch(l -> l.contains("tiger_post")));

		// 每 return_times 次同步一次投注
		serve("api/tiger_post.xml", "<r><state s=\"0\"/><tiger gold=\"5150\" jackpot=\"90000\"/></r>");
		spin(act);
		// The second spin syncs both bets, and the total is replaced by the server's gold, 5150.
		waitUntil(() -> text(act, R.id.coinTotalTextView).equals("5150  "));
		// The body lists the two bets as number:amount pairs, URL-encoded so that ':' is %3A and
		// ',' is %2C.
		assertEquals("POST /api/tiger_post?client=android&userid=&img_group_no=1&result_group_no=7 bets=2%3A100%2C3%3A100",
				log.get(log.size() - 1));
		assertEquals("奖池总额：90000", text(act, R.id.totalcoin));
		serve("api/tiger_post.xml", "<r><state s=\"50005\" d=\"账户金额不足\"/></r>");
		spin(act);
		AlertDialog before = latest();
		// Spin three does not sync; spin four does, and its 50005 reply shows the server's
		// message.
		spin(act);
		assertEquals("账户金额不足", waitForDialog(before));

		// 结果行用完
		before = latest();
		act.findViewById(R.id.startButton).performClick();
		// After four spins all five rows are used, so start shows the out-of-data dialog without
		// spinning.
		assertEquals("数据已经分配完毕，请重新登陆宝宝转", waitForDialog(before));
		click(BUTTON_NEGATIVE);
		// Dismissing it sends a last sync marked with syn_end=0 for the remaining bets, then the
		// screen finishes.
		waitUntil(() -> log.get(log.size() - 1).contains("&result_group_no=7&syn_end=0 bets=4%3A100%2C5%3A100"));
		assertTrue(act.isFinishing());
		// 同步不在主线程上发
		assertTrue(mainThreadRequests().isEmpty());
	}

	@Test
	public void highArea() throws Exception {
		TigerUI act = open("5000", "1:1:1:1:0,1:1:1:100:0,1:1:1:1:0");
		// Holding 5000 shows the 5000 to 10,000 prompt when the game opens.
		assertEquals(act.getString(R.string.above5000_less1W), waitForDialog(null));
		AlertDialog before = latest();
		setItem(act, 0);
		// Below 10,000 the high-stake area is refused and the bet stays 100.
		assertEquals("您暂时还去不了高倍区,再去攒点宝宝币吧", waitForDialog(before));
		assertEquals("100", text(act, R.id.coinNumTextView));
		before = latest();
		spin(act);
		// Row 1's multiplier 100 turns a bet of 100 into 10,000, so the total is 5000 − 100 +
		// 10,000 = 14,900 and the 10,000 to 20,000 prompt appears.
		assertEquals(act.getString(R.string.above1W_less2W_inDow), waitForDialog(before));
		AlertDialog prompt = latest();
		click(BUTTON_NEGATIVE);
		spin(act);
		// The next spin keeps the total at 14,900 and shows no new prompt, since that prompt's
		// flag was used.
		assertSame(prompt, latest());
		setItem(act, 0);
		assertEquals("1万", text(act, R.id.coinNumTextView));
	}

	@Test
	public void reelPicture() throws Exception {
		TigerUI act = open("5000", ROWS);
		act.findViewById(R.id.imageView01).performClick();
		// Before any spin, tapping a reel picture starts nothing.
		assertNull(shadowOf(act).getNextStartedActivity());
		spin(act);

		// 类型 5：用户主页；类型 3：网页
		serve("api/image_info,show_type=5.xml", "<r><user user_id=\"9\" user_name=\"tom\"/></r>");
		act.findViewById(R.id.imageView02).performClick();
		waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent user = shadowOf(act).getNextStartedActivity();
		assertEquals(FriendActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("9", user.getStringExtra("userid"));
		// The picture request carries the image id and show type from the init reply, with page 1
		// and size 1.
		assertTrue(log.get(log.size() - 1).endsWith("img_id=12&show_type=5&page=1&size=1"));
		serve("api/image_info,show_type=3.xml", "<r><link url=\"www.example.com/a\"/></r>");
		act.findViewById(R.id.imageView03).performClick();
		waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// A link without a scheme is opened as http.
		assertEquals("http://www.example.com/a", web.getDataString());

		// 类型 1：商家列表，有币的商家下金币雨
		act.findViewById(R.id.imageView01).performClick();
		Intent around = shadowOf(act).getNextStartedActivity();
		// Type 1 does not ask the server at once; it opens the shop list with the image-info url
		// plus id and type.
		assertEquals(Configuration.GET_IMAGE_INFO_URL + "&img_id=11&show_type=1", around.getStringExtra("URL"));
		serve("api/image_info,show_type=1.xml", "<r><shop id=\"7\" name=\"老王洗车\" gold_content=\"5\" distance=\"10\"/></r>");
		LanmebexAroundMe shops = Robolectric.buildActivity(LanmebexAroundMe.class, around).setup().get();
		ListView list = shops.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent shop = shadowOf(shops).getNextStartedActivity();
		serve("api/business,type=1.xml", "<r><shop bi=\"7\" bn=\"老王洗车\" has_gold=\"5\"/></r>");
		// 一帧帧地走，在"+5"的动画放完（文字清空）之前看它
		ShadowChoreographer.setPaused(true);
		LanmebexBusinessActivity biz = Robolectric.buildActivity(LanmebexBusinessActivity.class, shop).setup().get();
		AbsoluteLayout coins = biz.findViewById(R.id.AbsoluteLayout01);
		waitUntil(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
			// The check waits for 21 children in the layout and then reads the 21st.
			return coins.getChildCount() == 21;
		});
		assertEquals("+5", ((TextView) coins.getChildAt(20)).getText().toString());
	}

	@Test
	public void cheer() throws Exception {
		serve("api/message.xml", "<r><message c=\"a\"/><message c=\"b\"/><message c=\"c\"/></r>");
		TigerUI act = open("5000", ROWS);
		ViewFlipper flipper = act.findViewById(R.id.flipper);
		waitUntil(() -> flipper.getChildCount() == 3);
		// The third page is asserted to show the third message followed by the first, wrapping
		// round the list.
		assertEquals("c\na", ((TextView) flipper.getChildAt(2)).getText().toString());
		assertTrue(flipper.isFlipping());

		act.findViewById(R.id.roarButton).performClick();
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(TigerUI.REQUEST_ROAR, r.requestCode);
		TigerRoarAct roar = Robolectric.buildActivity(TigerRoarAct.class, r.intent).setup().get();
		roar.findViewById(R.id.roar_button).performClick();
		// An empty cheer is refused before any request.
		assertEquals(roar.getString(R.string.tiger_roar_text_null), waitForDialog(null));
		((EditText) roar.findViewById(R.id.roar_edit_text)).setText("加油");
		roar.findViewById(R.id.roar_button).performClick();
		// No reply is served yet, so the load error is shown.
		assertEquals(roar.getString(R.string.err_load_data), waitForDialog(latest()));
		serve("api/send_roar.xml", "<r><state s=\"1\" d=\"喝彩太频繁\"/></r>");
		roar.findViewById(R.id.roar_button).performClick();
		// A nonzero state shows the server's d message and keeps the cheer screen open.
		assertEquals("喝彩太频繁", waitForDialog(latest()));
		serve("api/send_roar.xml", "<r><state s=\"0\"/></r>");
		roar.findViewById(R.id.roar_button).performClick();
		waitUntil(roar::isFinishing);
		// The Chinese text is sent UTF-8 percent-encoded in the content parameter.
		assertTrue(log.get(log.size() - 1).endsWith("send_roar?client=android&userid=&content=%E5%8A%A0%E6%B2%B9"));
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(roar).getResultIntent());
		// The sent cheer comes back in the result and is added as a fourth flipper page.
		assertEquals(4, flipper.getChildCount());
		assertEquals("加油", ((TextView) flipper.getChildAt(3)).getText().toString());
	}

	@Test
	public void imageGroup() throws Exception {
		TigerUI act = open("5000", ROWS);
		// The first picture array is kept so that a new array, compared by reference, shows the
		// group change has completed.
		Bitmap[] first = TigerLoadNet.mPicID;
		setItem(act, 2);
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(TigerUI.REQUEST_GROUP, r.requestCode);
		TigerImgGroupAct group = Robolectric.buildActivity(TigerImgGroupAct.class, r.intent).setup().get();
		// The group list comes from the type entries of the init reply, in order, so item 1 is the
		// second type.
		assertEquals("汽车", latest().getListView().getAdapter().getItem(1));
		shadowOf(latest()).clickOnItem(1);
		click(BUTTON_POSITIVE);
		assertTrue(group.isFinishing());

		serve("api/tiger_group.xml", "<r><group image_group_no=\"2\"/><image url=\"/img/g1.png\"/><image url=\"/img/g2.png\"/>"
				+ "<image url=\"/img/g3.png\"/></r>");
		images("g1", "g2", "g3");
		// The reply and images are set up before the result is delivered, because the result
		// starts the group request.
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(group).getResultIntent());
		waitUntil(() -> TigerLoadNet.mPicID != first);
		assertTrue(log.contains("GET /api/tiger_group?client=android&result_group_no=7&img_group_no=2"));
		// The image urls from the group reply are fetched as well.
		assertTrue(log.contains("GET /img/g3.png"));
		// 图片不在主线程上下载
		assertTrue(mainThreadRequests().isEmpty());
	}

	@Test
	public void help() throws Exception {
		TigerUI act = open("5000", ROWS);
		setItem(act, 1);
		Intent it = shadowOf(act).getNextStartedActivity();
		TigerHelp help = Robolectric.buildActivity(TigerHelp.class, it).setup().get();
		// Help content is the first child of the content view, and its first text starts with the
		// game's title text.
		ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) page.getChildAt(0)).getText().toString().startsWith("宝宝转玩法"));
	}

}
