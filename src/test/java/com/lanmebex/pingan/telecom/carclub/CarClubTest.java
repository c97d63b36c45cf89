/*
 * Tests the club detail screen's four tabs (detail, doings, comments, members) and the screens
 * they open, against carclub responses keyed by type and page. Each tab click starts a request
 * whose end is marked by the progress bar hiding, and rows are read through the list adapter.
 * Missing or empty responses show an error row or a tab-specific empty row. Comments can be posted
 * or signed through ClubCommentActivity, whose OK result makes the comments tab reload page one.
 * Flings with negative y velocity load the next page, one at a time.
 */
package com.lanmebex.pingan.telecom.carclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.business.bean.Comments;
import com.lanmebex.pingan.friend.FriendActivity;
import com.lanmebex.pingan.reply.ReplyActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class CarClubTest extends HostTest {

	/**
	 * Name, description and qq as the detail tab shows them.
	 */
	private static final String CLUB = "<r><club id=\"3\" name=\"天翼车友会\" desc=\"周末自驾\" qq=\"12345\"/></r>";

	/**
	 * The phone extra is the number the join button dials; an empty one means no contact.
	 */
	private TianyiClubDetailAct open(String phone) throws Exception {
		TianyiClubDetailAct act = Robolectric.buildActivity(TianyiClubDetailAct.class,
				new Intent().putExtra("clubId", "3").putExtra("addClubPhone", phone)).setup().get();
		idle(act);
		return act;
	}

	/** Waits until the screen's request is answered (the progress bar hides). */
	private static void idle(Activity act) throws Exception {
		final View bar = act.findViewById(R.id.progressBar);
		waitUntil(() -> bar.getVisibility() == View.GONE);
	}

	private static View row(Activity act, int i) {
		ListView list = (ListView) act.findViewById(R.id.list);
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int count(Activity act) {
		return ((ListView) act.findViewById(R.id.list)).getAdapter().getCount();
	}

	/**
	 * The most recent logged request line.
	 */
	private String last() {
		return log.get(log.size() - 1);
	}

	@Test
	public void detailTab() throws Exception {
		// Nothing served yet gives the load-error row, and a club with empty name and description
		// gives the empty-detail row.
		TianyiClubDetailAct act = open("");
		assertEquals(act.getString(R.string.err_load_data), text(row(act, 0), R.id.errText));
		serve("api/carclub,type=1.xml", "<r><club id=\"3\" name=\"\" desc=\"\" qq=\"12345\"/></r>");
		act = open("");
		assertEquals(act.getString(R.string.load_data_empty_for_clubdetail), text(row(act, 0), R.id.errText));
		serve("api/carclub,type=1.xml", CLUB);
		act = open("");
		assertTrue(last(), last().endsWith("/api/carclub?client=android&userid=&cfgi=3&type=1"));
		assertEquals("天翼车友会", text(act.getWindow().getDecorView(), R.id.club_name));
		assertEquals("周末自驾", text(row(act, 0), R.id.proName));
		// The qq value is shown after a fixed prefix.
		assertEquals("联系方式：QQ12345", text(row(act, 0), R.id.club_qq));
	}

	@Test
	public void doingsTab() throws Exception {
		TianyiClubDetailAct act = open("");
		serve("api/carclub,type=2.xml", "<r/>");
		act.findViewById(R.id.Button02).performClick();
		idle(act);
		assertEquals(act.getString(R.string.load_data_empty_for_clubdoings), text(row(act, 0), R.id.errText));
		serve("api/carclub,type=2.xml", "<r><doings id=\"5\" name=\"自驾游\"/><doings id=\"6\" name=\"洗车聚会\"/></r>");
		act.findViewById(R.id.Button02).performClick();
		idle(act);
		// Doings are requested from page 1 in pages of 10.
		assertTrue(last().endsWith("&cfgi=3&type=2&cfga_page=1&cfga_size=10"));
		assertEquals(2, count(act));
		assertEquals("洗车聚会", text(row(act, 1), R.id.clubdoingsTitle));
		row(act, 1).findViewById(R.id.clubdoings).performClick();
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals("6", it.getStringExtra("cfgai"));

		// The doings detail screen asks by the cfgai id taken from the clicked row.
		serve("api/carclub_doings.xml", "<r><doings id=\"6\" name=\"洗车聚会\" desc=\"周六上午九点\"/></r>");
		CarClubDoingsDetAct det = Robolectric.buildActivity(CarClubDoingsDetAct.class, it).setup().get();
		idle(det);
		assertTrue(last().endsWith("/api/carclub_doings?client=android&cfgai=6"));
		assertEquals("洗车聚会", text(det.getWindow().getDecorView(), R.id.title));
		assertEquals("周六上午九点", text(det.getWindow().getDecorView(), R.id.desc));
	}

	@Test
	public void commentsTab() throws Exception {
		serve("api/carclub,type=1.xml", CLUB);
		TianyiClubDetailAct act = open("");
		serve("api/carclub,type=3.xml", "<r><comment ci=\"31\" ui=\"7\" un=\"amy\" umg=\"/img/u7.png\" md=\"不错\" r_c=\"2\"/></r>");
		act.findViewById(R.id.Button03).performClick();
		idle(act);
		// Row 0 holds the comment button, so one comment gives two rows.
		assertEquals(2, count(act));
		View comment = row(act, 1);
		assertEquals("不错", text(comment, R.id.userMessage));
		comment.findViewById(R.id.reply).performClick();
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("31", ((Comments) it.getSerializableExtra("rid")).getCi());
		comment.findViewById(R.id.userName).performClick();
		it = shadowOf(act).getNextStartedActivity();
		assertEquals(FriendActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("7", it.getStringExtra("userid"));

		// 签到：服务器拒绝时显示原因，不返回结果
		act.findViewById(R.id.club_bd).performClick();
		it = shadowOf(act).getNextStartedActivity();
		assertEquals("天翼车友会", it.getStringExtra("comment_tip"));
		serve("api/carclub_comment.xml", "<state s=\"1\" d=\"今天已签到\"/>");
		ClubCommentActivity cc = Robolectric.buildActivity(ClubCommentActivity.class, it).setup().get();
		assertEquals("签 到", text(cc.getWindow().getDecorView(), R.id.button_comment));
		((EditText) cc.findViewById(R.id.content_comment)).setText("到");
		cc.findViewById(R.id.button_comment).performClick();
		assertEquals("今天已签到", waitForDialog(null));
		assertTrue(last().endsWith("cfgi=3&reply_type=1&userid=&md=%E5%88%B0"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cc).getResultCode());

		// 发表点评成功后带结果返回，点评页签重新加载
		row(act, 0).findViewById(R.id.comment).performClick();
		ShadowActivity.IntentForResult post = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("0", post.intent.getStringExtra("reply_type"));
		serve("api/carclub_comment.xml", "<state s=\"0\" d=\"发表成功\"/>");
		cc = Robolectric.buildActivity(ClubCommentActivity.class, post.intent).setup().get();
		// The dialog already showing is passed in so the message read is the one the click raises.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		cc.findViewById(R.id.button_comment).performClick();
		// Posting empty content shows the edit tip and sends nothing.
		assertEquals(act.getString(R.string.comment_edit_tip), waitForDialog(before));
		((EditText) cc.findViewById(R.id.content_comment)).setText("很好");
		before = ShadowAlertDialog.getLatestAlertDialog();
		cc.findViewById(R.id.button_comment).performClick();
		assertEquals("发表成功", waitForDialog(before));
		assertTrue(last().contains("cfgi=3&reply_type=0"));
		// Dismissing the success dialog finishes the screen with RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(cc.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cc).getResultCode());
		serve("api/carclub,type=3.xml", "<r><comment ci=\"32\" un=\"tom\" umg=\"/img/u9.png\" md=\"很好\"/>"
				+ "<comment ci=\"31\" ui=\"7\" un=\"amy\" umg=\"/img/u7.png\" md=\"不错\"/></r>");
		// Delivering the OK result reloads the comments tab, which now has the header and two
		// comments, the newest first.
		shadowOf(act).receiveResult(post.intent, Activity.RESULT_OK, shadowOf(cc).getResultIntent());
		waitUntil(() -> count(act) == 3);
		assertEquals("很好", text(row(act, 1), R.id.userMessage));
	}

	/**
	 * Counts over a copy of the log so the stream runs on a fixed snapshot while requests are
	 * still being logged.
	 */
	private long requests(String part) {
		return new ArrayList<String>(log).stream().filter(r -> r.contains(part)).count();
	}

	@Test
	public void commentAfterPagingReloadsPageOne() throws Exception {
		ActivityController<TianyiClubDetailAct> c = Robolectric.buildActivity(TianyiClubDetailAct.class,
				new Intent().putExtra("clubId", "3")).setup();
		TianyiClubDetailAct act = c.get();
		serve("api/carclub,type=3.xml", "<r><comment ci=\"31\" un=\"amy\" md=\"不错\"/></r>");
		serve("api/carclub,type=3,cm_page=2.xml", "<r><comment ci=\"30\" un=\"bob\" md=\"一般\"/></r>");
		act.findViewById(R.id.Button03).performClick();
		idle(act);
		// A fling with y velocity −2000 loads page 2, which is appended after page 1.
		act.onFling(null, null, 0, -2000);
		idle(act);
		assertEquals("一般", text(row(act, 2), R.id.userMessage));
		row(act, 0).findViewById(R.id.comment).performClick();
		Intent post = shadowOf(act).getNextStartedActivityForResult().intent;
		serve("api/carclub,type=3.xml", "<r><comment ci=\"32\" un=\"tom\" md=\"很好\"/><comment ci=\"31\" un=\"amy\" md=\"不错\"/></r>");
		// 如 Android 一样：暂停，收到结果，再恢复
		c.pause();
		shadowOf(act).receiveResult(post, Activity.RESULT_OK, new Intent());
		c.resume();
		waitUntil(() -> requests("&type=3&cm_page=1&") == 3);
		idle(act);
		assertEquals(1, requests("cm_page=2"));
		assertEquals("很好", text(row(act, 1), R.id.userMessage));
		// Header plus the two page-one comments; the page-2 row is gone after the reload.
		assertEquals(3, count(act));
	}

	@Test
	public void membersTab() throws Exception {
		TianyiClubDetailAct act = open("");
		serve("api/carclub,type=4.xml", "<r/>");
		act.findViewById(R.id.Button04).performClick();
		idle(act);
		assertEquals(act.getString(R.string.load_data_empty_for_clubmember), text(row(act, 0), R.id.errText));
		serve("api/carclub,type=4.xml", "<r><member name=\"tom\"/></r>");
		serve("api/carclub,type=4,cfgu_page=2.xml", "<r><member name=\"amy\"/></r>");
		act.findViewById(R.id.Button04).performClick();
		idle(act);
		assertEquals("tom", text(row(act, 0), R.id.userName));
		// The fling asks for page 2 with page size 10 and appends its member.
		act.onFling(null, null, 0, -2000);
		idle(act);
		assertTrue(last().endsWith("&type=4&cfgu_page=2&cfgu_size=10"));
		assertEquals(2, count(act));
		assertEquals("amy", text(row(act, 1), R.id.userName));
		// 上一页还在加载时再滑不另取一页
		serve("api/carclub,type=4,cfgu_page=3.xml", "<r><member name=\"bob\"/></r>");
		serve("api/carclub,type=4,cfgu_page=4.xml", "<r><member name=\"kim\"/></r>");
		// The second fling comes while page 3 is loading, so page 4 is never requested and the
		// list grows by one row.
		act.onFling(null, null, 0, -2000);
		act.onFling(null, null, 0, -2000);
		waitUntil(() -> count(act) >= 3);
		assertEquals(0, requests("cfgu_page=4"));
		assertEquals(3, count(act));
	}

	@Test
	public void tabChangedWhileLoading() throws Exception {
		serve("api/carclub,type=1.xml", CLUB);
		serve("api/carclub,type=3.xml", "<r><comment ci=\"31\" un=\"amy\" md=\"不错\"/></r>");
		// Only create() runs, so the detail answer can arrive before the screen shows it.
		TianyiClubDetailAct act = Robolectric.buildActivity(TianyiClubDetailAct.class,
				new Intent().putExtra("clubId", "3")).create().get();
		// 介绍已到、还没显示时换到点评页签
		for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		act.findViewById(R.id.Button03).performClick();
		waitUntil(() -> count(act) == 2);
		act.findViewById(R.id.Button01).performClick();
		// Switching back shows the detail description straight away, without another load.
		assertEquals("周末自驾", text(row(act, 0), R.id.proName));
	}

	@Test
	public void join() throws Exception {
		// With a phone number, the join button asks for confirmation and then dials it as a tel:
		// URI.
		TianyiClubDetailAct act = open("02512345678");
		act.findViewById(R.id.club_call).performClick();
		assertEquals("拨打电话加入该车友会", waitForDialog(null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02512345678", call.getDataString());
		act = open("");
		// With no number, the join button shows a message and starts nothing.
		before = ShadowAlertDialog.getLatestAlertDialog();
		act.findViewById(R.id.club_call).performClick();
		assertEquals("暂无联系方式", waitForDialog(before));
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}

}
