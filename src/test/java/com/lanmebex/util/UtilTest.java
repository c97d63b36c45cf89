package com.lanmebex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.lanmebex.pingan.GPSCorrect;
import com.lanmebex.pingan.GPSData;
import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.actaccount.ActAccountAct;
import com.lanmebex.pingan.breakrules.bean.BreakRuleFormBean;
import com.lanmebex.pingan.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UtilTest extends HostTest {

	private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

	private String nextActivity() {
		android.content.Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void isRegistOpensLoginWithoutUser() {
		assertFalse(LanmebexUtil.isRegist(app));
		assertEquals(LoginActivity.class.getName(), nextActivity());
		app.getSharedPreferences("Regist_Setting", 0).edit().putString("User_Id", "7").commit();
		assertTrue(LanmebexUtil.isRegist(app));
		assertEquals(null, nextActivity());
	}

	@Test
	public void checksOfInput() {
		assertTrue(LanmebexUtil.isEmail("a.b-c@mail.example.com"));
		assertFalse(LanmebexUtil.isEmail("a.@example.com"));
		assertEquals("", LanmebexUtil.regExPhone("13800138000,13900139000"));
		assertEquals("您输入的“1380013800”不是手机号码，请检查", LanmebexUtil.regExPhone("13800138000,1380013800"));
		assertEquals("请输入手机号码", LanmebexUtil.regExPhone(""));
		assertTrue(LanmebexUtil.isInteger("-12"));
		assertFalse(LanmebexUtil.isInteger("2147483648"));
		assertEquals("她", LanmebexUtil.getGender("0"));
		assertEquals("他", LanmebexUtil.getGender("1"));
		assertEquals("ta", LanmebexUtil.getGender(null));
		assertEquals("男", LanmebexUtil.getGender0("1"));
		assertEquals("女", LanmebexUtil.getGender0("x"));
	}

	@Test
	public void storageAndBitmapCache() {
		Storage.saveString(app, "A", "k", "v");
		assertEquals("v", Storage.getString(app, "A", "k"));
		assertEquals("", Storage.getString(app, "B", "k"));
		Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		UserConst.putBitMap("http://nowhere.invalid/img/a.png", UserConst.SMALL_SIZE, b);
		assertSame(b, UserConst.returnBitMap("http://nowhere.invalid/img/a.png", UserConst.SMALL_SIZE));
	}

	@Test
	public void badImageUrlGivesNoImage() {
		assertNull(UserConst.returnBitMap("img/a.png", UserConst.SMALL_SIZE));
	}

	@Test
	public void isPermSendsToLoginOrActivation() {
		assertTrue(PermissionUtil.isPerm(2, 6, app));
		assertEquals(null, nextActivity());
		assertFalse(PermissionUtil.isPerm(2, 1, app));
		assertEquals(LoginActivity.class.getName(), nextActivity());
		assertFalse(PermissionUtil.isPerm(2, 4, app));
		assertEquals(ActAccountAct.class.getName(), nextActivity());
		assertFalse(PermissionUtil.isPerm(8, 5, app));
		assertEquals(null, nextActivity());
	}

	@Test
	public void routeHistoryAndBreakRuleSearches() {
		CommonDBAdapter db = new CommonDBAdapter(app).open();
		for (int i = 1; i <= 4; i++) {
			db.create_his("end" + i, i + ",1");
		}
		Cursor c = db.getall_his();
		assertEquals(3, c.getCount());
		c.moveToFirst();
		assertEquals("end4", c.getString(0));
		assertEquals("4,1", c.getString(1));
		c.close();

		BreakRuleFormBean form = new BreakRuleFormBean();
		form.setCar_card_num("A123");
		db.insert_breakrule(form);
		form.setCar_card_num("B456");
		long second = db.insert_breakrule(form);
		c = db.get_breakrule_his();
		c.moveToFirst();
		assertEquals("B456", c.getString(3));
		c.close();
		assertEquals(1, db.delete_breakruleById(String.valueOf(second)));
		assertEquals(0, db.delete_breakruleById(String.valueOf(second)));
		assertEquals(1, db.delete_breakruleAll());
		db.close();
	}

	@Test
	public void gpsCorrectUsesStoredCircleElseServer() throws Exception {
		serve("api/gps_correct.xml", "<gps deltalat=\"0.002\" deltalong=\"-0.005\" radius=\"5000\"/>");
		GPSData d = GPSCorrect.getGPSData(app, 30.0, 120.0);
		assertEquals(0.002, d.getDeltalat(), 1e-9);
		assertEquals(-0.005, d.getDeltalong(), 1e-9);
		assertEquals("30.0", Storage.getString(app, Storage.GPSCorrent, Storage.centerlat));
		assertEquals(1, log.size());
		// within 5 km of the stored centre: no request
		d = GPSCorrect.getGPSData(app, 30.01, 120.0);
		assertEquals(-0.005, d.getDeltalong(), 1e-9);
		assertEquals(1, log.size());
		// outside: asks again for this point
		serve("api/gps_correct.xml", "<gps deltalat=\"0.001\" deltalong=\"0.001\" radius=\"5000\"/>");
		d = GPSCorrect.getGPSData(app, 31.0, 121.0);
		assertEquals(0.001, d.getDeltalat(), 1e-9);
		assertTrue(log.get(1).contains("lat=31.0&lon=121.0"));
		assertEquals("31.0", Storage.getString(app, Storage.GPSCorrent, Storage.centerlat));
	}

}
