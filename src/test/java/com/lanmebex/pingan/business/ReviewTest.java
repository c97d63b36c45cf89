package com.lanmebex.pingan.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.business.bean.Comments;
import com.lanmebex.pingan.comment.CommentActivity;
import com.lanmebex.pingan.reply.ReplyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReviewTest extends HostTest {

	@Test
	public void review() throws Exception {
		Robolectric.buildActivity(Activity.class).get().getSharedPreferences("Regist_Setting", 0).edit()
				.putString("User_Id", "9").commit();
		Intent i = new Intent().putExtra("type", "1").putExtra("reply_type", "0").putExtra("bid", "7")
				.putExtra("comment_tip", "老王洗车").putExtra("button_text", "点 评");
		CommentActivity act = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		assertEquals("老王洗车", ((TextView) act.findViewById(R.id.comment_tip)).getText().toString());
		act.findViewById(R.id.button_comment).performClick();
		assertEquals(act.getString(R.string.comment_edit_tip), waitForDialog(null));
		serve("api/comment.xml", "<r><baodao status=\"0\" display=\"点评成功\"/></r>");
		((RatingBar) act.findViewById(R.id.ratingbar2)).setRating(3.5f);
		((EditText) act.findViewById(R.id.content_comment)).setText("干净");
		act.findViewById(R.id.button_comment).performClick();
		assertEquals("点评成功", waitForDialog(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(log.get(0), log.get(0).contains("type=1&reply_type=0&bid=7&userid=9&g=7&md="));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void reply() throws Exception {
		Comments c = new Comments();
		c.setCi("31");
		c.setUn("tom");
		c.setMd("干净");
		serve("api/comment_reply.xml", "<r><comment un=\"amy\" md=\"同意\" t_d=\"1分钟前\"/></r>");
		ReplyActivity act = Robolectric.buildActivity(ReplyActivity.class,
				new Intent().putExtra("type", "1").putExtra("rid", c)).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("干净", ((TextView) act.findViewById(R.id.userMessage)).getText().toString());
		assertEquals("同意", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.userMessage)).getText().toString());
		serve("api/send_comment_reply.xml", "<r><baodao status=\"0\" display=\"回复成功\"/></r>");
		((EditText) act.findViewById(R.id.reply_content_edit)).setText("我也去");
		act.findViewById(R.id.button_comment).performClick();
		assertEquals("回复成功", waitForDialog(null));
		waitUntil(() -> log.size() == 3);
		assertTrue(log.get(1).contains("type=1&rid=31&userid=&content="));
		assertTrue(log.get(2).contains("comment_reply?client=android&type=1&rid=31"));
	}

}
