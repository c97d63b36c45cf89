/*
 * Tests the sync-site list for user "9". With no update_flag response, the list shows an error row
 * through EmptyAdapter. With three sites served, rows whose syns is "1" show the state icon.
 * Tapping an off site opens an account dialog whose OK sends setting_syn with type=1, while
 * tapping an on site confirms and sends type=2. Each answer's d text comes back as a dialog
 * message.
 */
package com.lanmebex.pingan.synch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.util.EmptyAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SynchListTest extends HostTest {

	/** Taps a row, fills the account dialog, presses OK and returns the message that follows. */
	private String turnOn(SynchListAct act, ListView list, int row, String name, String pwd) throws Exception {
		list.performItemClick(null, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) act.textEntryView.findViewById(R.id.username_edit)).setText(name);
		((EditText) act.textEntryView.findViewById(R.id.password_edit)).setText(pwd);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return waitForDialog(dialog);
	}

	/**
	 * Returns the last setting_syn request in the log, or null when none was made.
	 */
	private static String lastSyn(java.util.List<String> log) {
		String last = null;
		for (String l : log) {
			if (l.contains("/api/setting_syn?")) {
				last = l;
			}
		}
		return last;
	}

	@Test
	public void sites() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("Regist_Setting", 0).edit().putString("User_Id", "9").commit();
		ListView failed = Robolectric.buildActivity(SynchListAct.class).setup().get().findViewById(R.id.list);
		// The load fails because nothing is served, so the adapter is replaced by an EmptyAdapter
		// whose only item is the load-error string.
		waitUntil(() -> failed.getAdapter() instanceof EmptyAdapter);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_load_data), failed.getAdapter().getItem(0));

		// The same image attributes are appended to every site tag, keeping the attribute names as
		// they stand.
		String img = " syn0mg=\"/img/s0.png\" sysn1mg=\"/img/s1.png\"/>";
		serve("api/update_flag.xml", "<syns><syn syni=\"1\" synt=\"微博\" syns=\"0\"" + img + "<syn syni=\"2\" synt=\"空间\" syns=\"0\""
				+ img + "<syn syni=\"3\" synt=\"博客\" syns=\"1\"" + img + "</syns>");
		serve("api/setting_syn.xml", "<state s=\"0\" d=\"设置成功\"/>");
		SynchListAct act = Robolectric.buildActivity(SynchListAct.class).setup().get();
		ListView list = act.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && !(list.getAdapter() instanceof EmptyAdapter));
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("微博", ((TextView) row.findViewById(R.id.synch_name)).getText());
		// Sites with syns="0" hide the state icon and the one with syns="1" shows it.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.synch_state).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.synch_state).getVisibility());

		// An empty password returns the empty-field message.
		assertEquals("账号或密码不能为空", turnOn(act, list, 0, "u1", ""));
		assertEquals("设置成功", turnOn(act, list, 0, "u1", "p1"));
		assertTrue(lastSyn(log).endsWith("&userid=9&type=1&synid=1&syn_username=u1&syn_pwd=p1"));
		// 第二次只带这一个站点的 id
		assertEquals("设置成功", turnOn(act, list, 1, "u2", "p2"));
		assertTrue(lastSyn(log).endsWith("&userid=9&type=1&synid=2&syn_username=u2&syn_pwd=p2"));
		assertFalse(lastSyn(log).contains("synid=1"));

		// 已同步的站点：确认后取消（type 2）
		list.performItemClick(null, 2, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("设置成功", waitForDialog(confirm));
		assertTrue(lastSyn(log).endsWith("&userid=9&type=2&synid=3"));
	}

}
