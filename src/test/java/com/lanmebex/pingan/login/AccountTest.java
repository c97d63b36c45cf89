/*
 * Checks registration, login and account activation against served XML replies: each screen checks
 * empty fields itself, shows err_load_data when no reply is served, shows the server's state text
 * on refusal, and on success stores the user in Regist_Setting and sets
 * PermissionUtil.USER_PERMISSION. submit types both fields, clicks and returns the next dialog's
 * message, passing the dialog already open so the wait skips it. user() reads the preferences the
 * screens wrote.
 */
package com.lanmebex.pingan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.actaccount.ActAccountAct;
import com.lanmebex.pingan.regist.RegistActivity;
import com.lanmebex.util.PermissionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends HostTest {

	/**
	 * A success reply: register() and login() expect User_Id 9, User_Name tom, Gender 1 and
	 * permission 7 from it.
	 */
	private static final String OK = "<result><regist status=\"0\" display=\"欢迎\" user_id=\"9\" user_name=\"tom\""
			+ " gender=\"1\" permission=\"7\"/></result>";
	/**
	 * A refusal: status 1, with the message shown taken from the state element's d.
	 */
	private static final String REFUSED = "<result><regist status=\"1\"/><state s=\"1\" d=\"用户名已存在\"/></result>";

	/** Types into the fields, clicks, and returns the message of the dialog that follows. */
	private String submit(Activity act, int button, int nameId, String name, int passwordId, String password)
			throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) act.findViewById(nameId)).setText(name);
		((EditText) act.findViewById(passwordId)).setText(password);
		act.findViewById(button).performClick();
		return waitForDialog(before);
	}

	private SharedPreferences user() {
		// Preferences by name are shared across the app, so a bare activity reads what the screens
		// saved.
		return Robolectric.buildActivity(Activity.class).get().getSharedPreferences("Regist_Setting", 0);
	}

	@Test
	public void register() throws Exception {
		RegistActivity act = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// The name is checked before the password, so an empty name gives its message even with a
		// password typed.
		assertEquals("用户名不能为空", submit(act, R.id.regist_aroundme, R.id.count, "", R.id.password, "x"));
		assertEquals("密码不能为空", submit(act, R.id.regist_aroundme, R.id.count, "tom", R.id.password, ""));
		// No reply is served yet, so the request fails and err_load_data is shown.
		assertEquals(act.getString(R.string.err_load_data),
				submit(act, R.id.regist_aroundme, R.id.count, "tom", R.id.password, "pw"));
		serve("api/regist.xml", REFUSED);
		assertEquals("用户名已存在", submit(act, R.id.regist_aroundme, R.id.count, "tom", R.id.password, "pw"));
		serve("api/regist.xml", OK);
		assertEquals("欢迎", submit(act, R.id.regist_aroundme, R.id.count, "tom", R.id.password, "pw"));
		assertTrue(log.get(log.size() - 1).contains("username=tom&password=pw"));
		// Closing the success dialog saves the user, sets the permission and finishes with result
		// code 101.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9", user().getString("User_Id", ""));
		assertEquals("tom", user().getString("User_Name", ""));
		assertEquals("1", user().getString("Gender", ""));
		assertEquals("7", PermissionUtil.USER_PERMISSION);
		// 101 is the code registeringClosesLogin sends back to LoginActivity, which finishes on
		// it.
		assertEquals(101, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
	}

	@Test
	public void login() throws Exception {
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(act.getString(R.string.login_count_tip),
				submit(act, R.id.loginBtn, R.id.loginCount, "", R.id.loginPassword, "x"));
		assertEquals("密码不能为空", submit(act, R.id.loginBtn, R.id.loginCount, "tom", R.id.loginPassword, ""));
		assertEquals(act.getString(R.string.err_load_data),
				submit(act, R.id.loginBtn, R.id.loginCount, "tom", R.id.loginPassword, "pw"));
		// A login refusal, status 2, shows the state text.
		serve("api/login.xml", "<result><regist status=\"2\"/><state s=\"2\" d=\"密码错误\"/></result>");
		assertEquals("密码错误", submit(act, R.id.loginBtn, R.id.loginCount, "tom", R.id.loginPassword, "pw"));

		act.findViewById(R.id.registBtn).performClick();
		assertEquals(RegistActivity.class.getName(),
				shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());

		serve("api/login.xml", OK);
		((EditText) act.findViewById(R.id.loginCount)).setText("tom");
		((EditText) act.findViewById(R.id.loginPassword)).setText("pw");
		act.findViewById(R.id.loginBtn).performClick();
		// A successful login finishes the screen with no dialog to wait for.
		waitUntil(act::isFinishing);
		assertEquals("9", user().getString("User_Id", ""));
		assertEquals("7", PermissionUtil.USER_PERMISSION);
	}

	@Test
	public void registeringClosesLogin() {
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		act.findViewById(R.id.registBtn).performClick();
		// Result 101 with no data is enough for LoginActivity to finish.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), 101, null);
		assertTrue(act.isFinishing());
	}

	@Test
	public void activation() throws Exception {
		// Activation sends the stored user id; log.get(0) is the first request, carrying userid=9.
		user().edit().putString("User_Id", "9").commit();
		serve("api/act_account.xml", "<result><regist status=\"0\" display=\"帐户已激活\" permission=\"31\"/></result>");
		ActAccountAct act = Robolectric.buildActivity(ActAccountAct.class).setup().get();
		act.findViewById(R.id.okBtn).performClick();
		assertEquals("帐户已激活", waitForDialog(null));
		// The permission from the activation reply replaces the stored value.
		assertEquals("31", PermissionUtil.USER_PERMISSION);
		assertTrue(log.get(0).contains("userid=9"));
	}

}
