/*
 * Walks the life-service screens reached from LifeServiceAct's list: row 0 phone hotlines with
 * search, row 1 an order line and row 2 notices, plus their empty and failed loads. open builds
 * LifeServiceAct with the home grid's extras, clicks a row and builds whatever activity that click
 * started, and start does the same for any started intent, so each test follows the app's own
 * navigation. Lists load later, so text waits for an adapter before reading a row, and request
 * checks read the last entry of the shared request log.
 */
package com.lanmebex.pingan.lifeser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.notice.NoticeAct;
import com.lanmebex.pingan.notice.NoticeSingleAct;
import com.lanmebex.pingan.orderline.OrderLineAct;
import com.lanmebex.pingan.phoneservice.PhoneCallListAct;
import com.lanmebex.pingan.phoneservice.PhoneServiceAct;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LifeServiceTest extends HostTest {

	/** Opens row `row` of LifeServiceAct as AppList starts it, and the screen that row starts. */
	private Activity open(int row) {
		Intent it = new Intent().putExtra("PARENT_ID", "49").putExtra("UID", "1")
				.putExtra("LATITUDE", 0d).putExtra("LONGITUDE", 0d);
		LifeServiceAct life = Robolectric.buildActivity(LifeServiceAct.class, it).setup().get();
		((ListView) life.findViewById(R.id.list)).performItemClick(null, row, row);
		// getNextStartedActivity removes the intent it returns, so each open reads the screen
		// started by this click.
		return start(shadowOf(life).getNextStartedActivity());
	}

	private static Activity start(Intent it) {
		try {
			// The class comes from the intent's component and is built with that same intent, so
			// its extras reach the screen; an unknown class becomes an AssertionError that fails
			// the test.
			return (Activity) Robolectric.buildActivity(Class.forName(it.getComponent().getClassName())
					.asSubclass(Activity.class), it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the list's rows and returns the text of view `id` in row `row`. */
	private static String text(final ListView list, int row, int id) throws Exception {
		waitUntil(() -> list.getAdapter() != null);
		// Builds the row from the adapter, so any position can be read whether or not it is laid
		// out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Clicks the dial dialog's call button and returns the number called. */
	private static String dial(Activity act) {
		// The call button's work is queued, so the main looper is idled before the started call
		// intent is read; its data is a tel: URI such as tel:95511.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	@Test
	public void hotlines() throws Exception {
		// Two categories; the one at row 0, id 3, selects the hotline list served under hlci=3.
		serve("api/hotline_category.xml", "<r><category id=\"3\" name=\"保险理赔\"/><category id=\"4\" name=\"道路救援\"/></r>");
		serve("api/hotline,hlci=3.xml", "<r><hotline name=\"车险报案\" phone=\"95511\" image=\"\"/></r>");
		// An empty search reply makes the found list show load_data_empty_for_search.
		serve("api/search_hotline.xml", "<r/>");
		PhoneServiceAct act = (PhoneServiceAct) open(0);
		ListView cates = (ListView) act.findViewById(R.id.list1);
		assertEquals("道路救援", text(cates, 1, R.id.titleId));
		cates.performItemClick(null, 0, 0);
		PhoneCallListAct numbers = (PhoneCallListAct) start(shadowOf(act).getNextStartedActivity());
		ListView list = (ListView) numbers.findViewById(R.id.list);
		assertEquals("95511", text(list, 0, R.id.phoneId));
		assertTrue(log.get(log.size() - 1).contains("hlci=3"));
		list.performItemClick(null, 0, 0);
		assertEquals("tel:95511", dial(numbers));

		act.findViewById(R.id.searchImgBtn).performClick();
		// With no keyword the search shows a toast and starts nothing.
		assertEquals("请输入要查询内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		((AutoCompleteTextView) act.findViewById(R.id.keywordEdt)).setText(" 拖车 救援 ");
		act.findViewById(R.id.searchImgBtn).performClick();
		PhoneCallListAct found = (PhoneCallListAct) start(shadowOf(act).getNextStartedActivity());
		assertEquals(act.getString(R.string.load_data_empty_for_search),
				text((ListView) found.findViewById(R.id.list), 0, R.id.errText));
		assertTrue(log.get(log.size() - 1).contains("&hln=" + URLEncoder.encode("拖车 救援", "UTF-8")));
		PhoneServiceAct again = Robolectric.buildActivity(PhoneServiceAct.class).setup().get();
		// A new PhoneServiceAct offers the last search as its first suggestion, so the history
		// outlives the screen that saved it.
		assertEquals("拖车 救援", ((AutoCompleteTextView) again.findViewById(R.id.keywordEdt)).getAdapter().getItem(0));
	}

	@Test
	public void orderLine() throws Exception {
		// The order line reads the same category path, but its reply holds hotline elements.
		serve("api/hotline_category.xml", "<r><hotline name=\"预约保养\" phone=\"4008000000\" image=\"\"/></r>");
		OrderLineAct act = (OrderLineAct) open(1);
		ListView list = (ListView) act.findViewById(R.id.list);
		assertEquals("预约保养", text(list, 0, R.id.titleId));
		// The call starts from the row's call icon, not from a row click.
		list.getAdapter().getView(0, null, list).findViewById(R.id.callImageId).performClick();
		assertEquals("tel:4008000000", dial(act));
	}

	@Test
	public void notices() throws Exception {
		serve("api/notice.xml", "<r><notice title=\"春节服务\" time=\"2011-01-20\" desc=\"照常营业\" image=\"/img/n.png\"/>"
				+ "<notice title=\"系统升级\" time=\"2011-01-21\" desc=\"暂停服务\" image=\"\"/></r>");
		// Copies a real PNG to DATA/img/n.png so the notice's image path has something to serve.
		new File(DATA, "img").mkdirs();
		Files.copy(new File("src/main/res/drawable/phone.png").toPath(), new File(DATA, "img/n.png").toPath());
		NoticeAct act = (NoticeAct) open(2);
		ListView list = (ListView) act.findViewById(R.id.list);
		// The date is shown with a 发布时间 prefix.
		assertEquals("发布时间: 2011-01-21", text(list, 1, R.id.noticeDate));
		list.performItemClick(null, 0, 0);
		NoticeSingleAct one = (NoticeSingleAct) start(shadowOf(act).getNextStartedActivity());
		assertEquals("照常营业", ((TextView) one.findViewById(R.id.noticeDetail)).getText().toString());
		ImageView image = (ImageView) one.findViewById(R.id.noticeImage);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(image.getDrawable() != null);
		// The image is requested when the detail screen opens.
		assertTrue(log.get(log.size() - 1).startsWith("GET /img/n.png"));
		list.performItemClick(null, 1, 1);
		one = (NoticeSingleAct) start(shadowOf(act).getNextStartedActivity());
		// A notice with an empty image attribute hides its image view as INVISIBLE.
		assertEquals(View.INVISIBLE, one.findViewById(R.id.noticeImage).getVisibility());
	}

	@Test
	public void emptyListsAndErrors() throws Exception {
		// An empty notice list shows the empty-message row, and clicking it starts nothing.
		serve("api/notice.xml", "<r/>");
		NoticeAct notices = (NoticeAct) open(2);
		ListView list = (ListView) notices.findViewById(R.id.list);
		assertEquals(notices.getString(R.string.load_data_empty_for_search), text(list, 0, R.id.errText));
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(notices).getNextStartedActivity());
		// Rows 0 and 1 have no reply served, so each shows err_load_data and hides its progress
		// bar.
		for (int row = 0; row < 2; row++) {
			Activity act = open(row);
			ListView lv = (ListView) act.findViewById(row == 0 ? R.id.list1 : R.id.list);
			assertEquals(act.getString(R.string.err_load_data), text(lv, 0, R.id.errText));
			assertEquals(View.GONE, act.findViewById(R.id.myProgressBar1).getVisibility());
		}
	}

}
