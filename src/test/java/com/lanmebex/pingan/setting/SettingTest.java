/*
 * Walks every row of the settings list, both with no stored user and with User_Id "9" in the
 * Regist_Setting preferences. Each click is checked through the next started intent. The logout
 * row goes through a confirmation dialog that clears the user, stops MessageService, opens login
 * and finishes the screen.
 */
package com.lanmebex.pingan.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.friend.FriendActivity;
import com.lanmebex.pingan.login.LoginActivity;
import com.lanmebex.pingan.messagecenter.bean.MessageService;
import com.lanmebex.pingan.synch.SynchListAct;
import com.lanmebex.pingan.webview.WebViewAboutmeAct;
import com.lanmebex.pingan.webview.WebViewAct;
import com.lanmebex.util.Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingTest extends HostTest {

	/**
	 * Clicks the row and takes the intent it started, removing it so the next click's intent is
	 * read fresh.
	 */
	private Intent click(SettingAct act, ListView list, int row) {
		list.performItemClick(null, row, row);
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void rows() {
		SettingAct act = Robolectric.buildActivity(SettingAct.class).setup().get();
		ListView list = act.findViewById(R.id.list);
		assertEquals("关于我们", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.settingName)).getText());
		// 没有用户：帐户、同步都去登录
		assertEquals(LoginActivity.class.getName(), click(act, list, 0).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), click(act, list, 1).getComponent().getClassName());

		// Storing a user id here changes where the account and sync rows lead without reopening
		// the screen, so the rows read the preference on each click.
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("Regist_Setting", 0);
		user.edit().putString("User_Id", "9").commit();
		Intent account = click(act, list, 0);
		assertEquals(FriendActivity.class.getName(), account.getComponent().getClassName());
		assertEquals("9", account.getStringExtra("userid"));
		assertEquals(SynchListAct.class.getName(), click(act, list, 1).getComponent().getClassName());
		Intent about = click(act, list, 2);
		assertEquals(WebViewAboutmeAct.class.getName(), about.getComponent().getClassName());
		WebView page = Robolectric.buildActivity(WebViewAboutmeAct.class, about).setup().get().findViewById(R.id.webViewId);
		assertEquals(Configuration.WAP_ABOUT_US, shadowOf(page).getLastLoadedUrl());
		Intent help = click(act, list, 4);
		assertEquals(WebViewAct.class.getName(), help.getComponent().getClassName());
		assertEquals(Configuration.WAP_HELP, help.getStringExtra("url"));

		// 注销：清空用户、停消息服务、去登录
		list.performItemClick(null, 3, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty string read back means the key was cleared or set to "".
		assertEquals("", user.getString("User_Id", ""));
		assertEquals(MessageService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

}
