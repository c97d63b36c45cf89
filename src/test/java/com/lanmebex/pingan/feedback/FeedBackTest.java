/*
 * Tests the feedback screen: blank text is refused with a toast and no request, a failed send
 * shows the load error and keeps the screen open, and a good reply shows the server's message,
 * sends the stored user id with the encoded text and closes the screen. The send helper types the
 * text, taps OK, waits for the newer dialog, dismisses it and returns its message, so each
 * assertion about finishing comes after that dismissal.
 */
package com.lanmebex.pingan.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedBackTest extends HostTest {

	/**
	 * Set at the start of the test, before send is called.
	 */
	private FeedBackAct act;

	private String send(String text) throws Exception {
		// The dialog shown before the tap is remembered so that waiting looks for the one this
		// send produces, not an older one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) act.findViewById(R.id.suggest_detail)).setText(text);
		act.findViewById(R.id.okBtn).performClick();
		String reply = waitForDialog(before);
		// The negative button dismisses the reply dialog, and the idle call then runs whatever
		// that dismissal posts, including finishing the screen on success.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return reply;
	}

	@Test
	public void sendsAndShowsReply() throws Exception {
		act = Robolectric.buildActivity(FeedBackAct.class, new Intent().putExtra("PARENT_ID", "51")
				.putExtra("UID", "1").putExtra("LATITUDE", 0d).putExtra("LONGITUDE", 0d)).setup().get();
		// The user id is stored after setup and before any send, so the request built on OK can
		// pick it up.
		act.getSharedPreferences("Regist_Setting", 0).edit().putString("User_Id", "9").commit();
		((EditText) act.findViewById(R.id.suggest_detail)).setText("  ");
		act.findViewById(R.id.okBtn).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		// Two spaces count as empty: only the toast appears and the request log stays empty.
		assertTrue(log.isEmpty());

		// No reply is served yet, so the send fails, the load-error string comes back and the
		// screen stays open.
		assertEquals(act.getString(R.string.err_load_data), send("希望增加加油站"));
		assertFalse(act.isFinishing());
		serve("api/feedback.xml", "<r><state s=\"0\" d=\"感谢您的反馈\"/></r>");
		assertEquals("感谢您的反馈", send("希望增加加油站 & 洗车"));
		// The ampersand in the text must be encoded, otherwise it would split the query into an
		// extra parameter; URLEncoder with UTF-8 gives the expected form.
		assertTrue(log.get(log.size() - 1).contains("userid=9&content=" + URLEncoder.encode("希望增加加油站 & 洗车", "UTF-8")));
		assertTrue(act.isFinishing());
	}

}
