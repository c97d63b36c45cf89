/*
 * Tests the violation query screen, which moves between a form, a results list and a query history
 * inside one activity. The helpers share the act field, so the test builds it first. query fills
 * the plate and city by tag, submits and waits for the latest dialog to close, and back returns to
 * the form before the next query or the history. Every submitted query, including empty and failed
 * ones, is added to the history.
 */
package com.lanmebex.pingan.breakrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.navi.NaviTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class BreakRulesTest extends HostTest {

	private BreakRulesAct act;

	private EditText field(String name) {
		// Form inputs have no ids, so each is found by its tag inside LayoutId.
		return (EditText) act.findViewById(R.id.LayoutId).findViewWithTag(name);
	}

	/** Fills the plate and city, queries, and waits for the results page. */
	private ListView query(String num, String city) throws Exception {
		field("car_card_pre").setText("粤");
		field("car_card_pre_name").setText("B");
		field("car_card_num").setText(num);
		field("city_name").setText(city);
		act.findViewById(R.id.okBtn).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return (ListView) act.findViewById(R.id.list);
	}

	/** Back from the history or results page returns to the form. */
	private void back() {
		// Calls onKeyDown directly rather than dispatching the event, so only the activity's own
		// back handling runs.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private ListView history() {
		back();
		act.findViewById(R.id.caBtn).performClick();
		return (ListView) act.findViewById(R.id.list);
	}

	private void longClick(ListView list, int position, int item) {
		// Calls the listener directly with id equal to position, then picks an item in the alert
		// it opens: item 0 deletes that entry, item 1 deletes them all.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(item);
	}

	@Test
	public void queryAndHistory() throws Exception {
		act = Robolectric.buildActivity(BreakRulesAct.class,
				new Intent().putExtra("PARENT_ID", "38").putExtra("UID", "6")).setup().get();
		serve("api/breakrule.xml", "<r><breakrule time=\"2011-05-01 10:20\" address=\"深南大道\" content=\"闯红灯\""
				+ " money=\"200\" score=\"6\"/><breakrule time=\"2011-06-02 8:00\" address=\"北环路\" content=\"超速\""
				+ " money=\"100\" score=\"3\"/></r>");
		((Spinner) act.findViewById(R.id.LayoutId).findViewWithTag("car_type")).setSelection(0);
		field("car_engine_num").setText("E123");
		ListView list = query("12345", "深圳");
		// Spinner position 0 is sent as car_type=01, blank fields are still sent with empty
		// values, and the city is percent-encoded UTF-8.
		assertTrue(log.get(0).contains("&car_type=01&car_card_pre=%E7%B2%A4&car_card_pre_name=B&car_card_num=12345"
				+ "&car_engine_num=E123&car_vin=&car_file_no=&car_frame_no=&city_id=&city_name=%E6%B7%B1%E5%9C%B3"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("闯红灯", NaviTest.row(list, 0, R.id.breakrule_name));
		assertEquals("2011-05-01 10:20 深南大道 罚款200元 扣6分", NaviTest.row(list, 0, R.id.breakrule_city));

		// 没有记录、取不到
		serve("api/breakrule.xml", "<r/>");
		back();
		list = query("67890", "广州");
		assertEquals(act.getString(R.string.load_data_empty_for_breakrule), NaviTest.row(list, 0, R.id.errText));
		// With the served file removed, the next query fails, so the list shows err_load_data
		// rather than the empty-result text.
		new java.io.File(DATA, "api/breakrule.xml").delete();
		back();
		list = query("55555", "东莞");
		assertEquals(act.getString(R.string.err_load_data), NaviTest.row(list, 0, R.id.errText));

		// 查询记录：新的在前；点一条填回表单
		list = history();
		// Three queries give three entries, newest first: row 0 is the last plate and row 2 has
		// the first query's city.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("粤B55555", NaviTest.row(list, 0, R.id.breakrule_name));
		assertEquals("深圳", NaviTest.row(list, 2, R.id.breakrule_city));
		list.performItemClick(null, 2, 2);
		assertEquals("12345", field("car_card_num").getText().toString());
		assertEquals("E123", field("car_engine_num").getText().toString());
		// Choosing an entry restores every saved field, including the engine number and the
		// spinner position, not just the plate.
		assertEquals(0, ((Spinner) act.findViewById(R.id.LayoutId).findViewWithTag("car_type")).getSelectedItemPosition());

		// 长按：删除一条，删除全部
		list = history();
		longClick(list, 0, 0);
		list = (ListView) act.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// After row 0 is deleted, the middle query moves up to row 0.
		assertEquals("粤B67890", NaviTest.row(list, 0, R.id.breakrule_name));
		longClick(list, 0, 1);
		list = (ListView) act.findViewById(R.id.list);
		assertEquals("没有查询记录", NaviTest.row(list, 0, R.id.errText));
	}

}
