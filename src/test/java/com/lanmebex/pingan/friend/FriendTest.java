/*
 * Robolectric tests for the user profile screen and the screens its rows open. Each test stores
 * user id 9 as the logged-in user through open, so opening "9" shows one's own profile and opening
 * "7" shows another user's. Replies are served before the screen that asks for them is built, and
 * waitUntil polls until the list or adapter has been filled by background loading. The row helper
 * taps a list row, checks which screen it started and builds that screen from the same intent, so
 * the extras pass through unchanged. A shadow Geocoder replaces address lookup so the location
 * line can be checked with fixed text.
 */
package com.lanmebex.pingan.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.ViewWebImageActivity;
import com.lanmebex.pingan.applist.AppListTest;
import com.lanmebex.pingan.contact.ContactActivity;
import com.lanmebex.pingan.messagecenter.LanmeBexMessageCenterActivity;
import com.lanmebex.util.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendTest extends HostTest {

	private static List<String> titles(ListView list) {
		List<String> t = new ArrayList<String>();
		// Calls getView with a null convertView for every position, so each row is inflated fresh
		// and its name field read.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			t.add(text(list.getAdapter().getView(i, null, list), R.id.friendName));
		}
		return t;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static FriendActivity open(String userId) {
		// The logged-in id is always 9, whatever profile is opened; comparing it with userId is
		// what the tests vary.
		RuntimeEnvironment.getApplication().getSharedPreferences("Regist_Setting", 0).edit().putString("User_Id", "9").commit();
		return Robolectric.buildActivity(FriendActivity.class, new Intent().putExtra("userid", userId)).setup().get();
	}

	/** Taps a row of the list and returns the screen it started, opened with that intent. */
	private static <T extends Activity> T row(Activity act, ListView list, int row, Class<T> screen) {
		list.performItemClick(null, row, row);
		Intent it = shadowOf(act).getNextStartedActivity();
		// Fails at once when the row started a different screen, before building it.
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(screen, it).setup().get();
	}

	@Test
	public void ownProfile() throws Exception {
		serve("api/user_data.xml", "<user user_id=\"9\" user_name=\"tom\" gender=\"1\" icon=\"/img/u9.png\"/>");
		serve("api/friend_count.xml", "<stats m_c=\"3\" f_c=\"5\" b_c=\"1\"/>");
		AppListTest.servePng("img/80_80/u9.png");
		AppListTest.servePng("img/u9.png");
		FriendActivity act = open("9");
		ListView list = act.findViewById(R.id.list);
		// The gender value 1 gives the 他的 wording, and the served counts feed the rows: m_c 3, f_c
		// 5 and b_c 1 become (3), (5) and (1); the own profile has five rows including messages.
		List<String> expected = Arrays.asList("他的资料", "他的历史记录", "他的消息(3)", "他的好友(5)", "他的地盘(1)");
		// Titles come from the adapter, which fills only after both replies arrive, so the list is
		// polled until it matches.
		waitUntil(() -> expected.equals(titles(list)));
		assertEquals("tom", text(act.getWindow().getDecorView(), R.id.friend_account));
		ImageView image = act.findViewById(R.id.friend_image);
		// The avatar is read from the 80_80 image path served above; its decoded width is asserted
		// as 56.
		assertEquals(56, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, act.findViewById(R.id.friend_private).getVisibility());
		// On one's own profile the private-message and add-friend buttons are hidden and the
		// location line is shown.
		assertEquals(View.GONE, act.findViewById(R.id.friend_add).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.myLocation).getVisibility());

		// 头像：ViewWebImageActivity 显示 URI 所指的图片
		image.performClick();
		Intent view = shadowOf(act).getNextStartedActivity();
		// The large-image screen gets the full path from the icon attribute prefixed with
		// ruby_domain.
		assertEquals(Configuration.ruby_domain + "/img/u9.png", view.getStringExtra("URI"));
		ImageView big = Robolectric.buildActivity(ViewWebImageActivity.class, view).setup().get().findViewById(R.id.imview);
		waitUntil(() -> big.getDrawable() != null);
		// An image path that is not served makes the viewer show the load-error toast instead of
		// an image.
		Robolectric.buildActivity(ViewWebImageActivity.class, new Intent().putExtra("URI", Configuration.ruby_domain + "/img/none.png")).setup();
		waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.err_load_data).equals(ShadowToast.getTextOfLatestToast()));

		// 资料：本人拍照换头像，上传成功后返回 "data"，主页显示新头像
		list.performItemClick(null, 0, 0);
		// The info row is opened for a result, so the avatar change can be handed back to the
		// profile.
		Intent infoIntent = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("tom", infoIntent.getStringExtra("User_Account"));
		InformationActivity info = Robolectric.buildActivity(InformationActivity.class, infoIntent).setup().get();
		assertEquals("tom", text(info.getWindow().getDecorView(), R.id.info_account));
		info.findViewById(R.id.userPhotoBtn).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		serve("api/user_image.xml", "<state s=\"0\" d=\"头像已更新\"/>");
		// The camera bitmap is posted to user_image, and the server's d text is shown in a dialog.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals("头像已更新", waitForDialog(null));
		assertTrue(log.stream().anyMatch(l -> l.startsWith("POST /api/user_image?client=android&userid=9 ")));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// The info screen's result intent is passed back to the profile, which then shows the same
		// bitmap instance.
		shadowOf(act).receiveResult(infoIntent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void rows() throws Exception {
		// No user_data or friend_count is served here; the rows are still tapped by fixed index 1
		// to 4 of the own-profile layout.
		FriendActivity act = open("9");
		ListView list = act.findViewById(R.id.list);

		serve("api/user_history.xml", "<h><ci bn=\"洗车店\" md=\"签到了\" t_d=\"3月1日\"/><cm bn=\"修车厂\" md=\"服务好\" t_d=\"3月2日\"/></h>");
		FriendHistoryActivity history = row(act, list, 1, FriendHistoryActivity.class);
		ListView cm = history.findViewById(R.id.list2), r = history.findViewById(R.id.list3);
		// Only the second list is awaited; the first list is read right after, on the assumption
		// that all three are filled together.
		waitUntil(() -> cm.getAdapter() != null);
		assertEquals("洗车店", text(((ListView) history.findViewById(R.id.list1)).getAdapter().getView(0, null, null), R.id.ci_address));
		assertEquals("服务好", text(cm.getAdapter().getView(0, null, null), R.id.cm_message));
		// An empty group shows the load_data_empty string as its single item instead of having no
		// rows.
		assertEquals(history.getString(R.string.load_data_empty), r.getAdapter().getItem(0));

		// 消息中心：TAB_INDEX 1 是私信页，点私信回复发信人
		serve("api/message_list,type=1.xml", "<messages/>");
		serve("api/message_list,type=2.xml", "<messages><message ui=\"7\" un=\"amy\" c=\"周末去洗车吗\" t_d=\"10:20\" r=\"0\"/></messages>");
		LanmeBexMessageCenterActivity center = row(act, list, 2, LanmeBexMessageCenterActivity.class);
		ListView letters = center.findViewById(R.id.list2);
		waitUntil(() -> letters.getAdapter() != null);
		// The center opens on tab index 1, the private-letter tab, when started from the profile.
		assertEquals(1, ((TabHost) center.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals("amy", text(letters.getAdapter().getView(0, null, null), R.id.belongTo));
		letters.performItemClick(null, 0, 0);
		// Tapping a letter starts a reply to its sender, passed as the "to" extra taken from the
		// ui attribute.
		assertEquals("7", shadowOf(center).getNextStartedActivity().getStringExtra("to"));
		((TabHost) center.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		ListView notices = center.findViewById(R.id.list1);
		waitUntil(() -> notices.getAdapter() != null);
		// Switching to tab 0 loads the empty notice list, which shows the no_message string as its
		// single item.
		assertEquals(center.getString(R.string.no_message), notices.getAdapter().getItem(0));

		serve("api/my_friend.xml", "<users><user user_id=\"7\" user_name=\"amy\" gender=\"0\"/></users>");
		MyFriendActivity friends = row(act, list, 3, MyFriendActivity.class);
		ListView fl = friends.findViewById(R.id.myFriendList);
		waitUntil(() -> fl.getAdapter() != null);
		// Gender value 0 is shown as 女 in the friend row.
		assertEquals("女", text(fl.getAdapter().getView(0, null, null), R.id.friendGender));
		fl.performItemClick(null, 0, 0);
		Intent friend = shadowOf(friends).getNextStartedActivity();
		assertEquals(FriendActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("7", friend.getStringExtra("userid"));
		// The friend-list request carries latitude and longitude; no location is set here, so both
		// are 0.0.
		assertTrue(log.contains("GET /api/my_friend?client=android&userid=9&lat=0.0&lon=0.0"));

		serve("api/user_property.xml", "<shops><shop bi=\"12\" bn=\"平安洗车\"/></shops>");
		ListView lands = row(act, list, 4, PropertyActivity.class).findViewById(R.id.list);
		waitUntil(() -> lands.getAdapter() != null);
		assertEquals("平安洗车", text(lands.getAdapter().getView(0, null, null), R.id.propertyName));
	}

	@Test
	public void othersProfile() throws Exception {
		serve("api/user_data.xml", "<user user_id=\"7\" user_name=\"amy\" gender=\"0\"/>");
		serve("api/friend_count.xml", "<stats m_c=\"0\" f_c=\"2\" b_c=\"4\"/>");
		FriendActivity act = open("7");
		ListView list = act.findViewById(R.id.list);
		// Gender 0 gives the 她的 wording, and another user's profile has no messages row, so only
		// four rows appear and the later rows move up by one.
		List<String> expected = Arrays.asList("她的资料", "她的历史记录", "她的好友(2)", "她的地盘(4)");
		waitUntil(() -> expected.equals(titles(list)));
		assertEquals(View.GONE, act.findViewById(R.id.myLocation).getVisibility());
		// Because of that shift, friends are at index 2 and property at 3 here, against 3 and 4 on
		// one's own profile.
		assertEquals(MyFriendActivity.class.getName(), clickRow(act, list, 2));
		assertEquals(PropertyActivity.class.getName(), clickRow(act, list, 3));

		// 加好友：失败的提示，成功时服务器的话
		View add = act.findViewById(R.id.friend_add);
		add.performClick();
		// With no add_friend reply served, the fixed failure message is shown.
		assertEquals("加好友失败!请重试", waitForDialog(null));
		serve("api/add_friend.xml", "<contact status=\"0\" display=\"好友请求已发出\"/>");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		add.performClick();
		// The earlier failure dialog is passed as before, so the wait returns the new dialog with
		// the server's display text.
		assertEquals("好友请求已发出", waitForDialog(before));
		assertTrue(log.contains("GET /api/add_friend?client=android&userid=9&to=7"));
		// 加好友的请求不在主线程
		assertTrue(mainThreadRequests().isEmpty());

		// 私信
		act.findViewById(R.id.friend_private).performClick();
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		before = ShadowAlertDialog.getLatestAlertDialog();
		contact.findViewById(R.id.button_contact).performClick();
		// Tapping send with no text shows contact_tip and sends nothing.
		assertEquals(contact.getString(R.string.contact_tip), waitForDialog(before));
		serve("api/send_letter.xml", "<contact status=\"0\" display=\"私信已发送\"/>");
		((EditText) contact.findViewById(R.id.content_contact)).setText("hello");
		before = ShadowAlertDialog.getLatestAlertDialog();
		contact.findViewById(R.id.button_contact).performClick();
		assertEquals("私信已发送", waitForDialog(before));
		// The letter goes to user 7 from stored user 9, with the typed content in the query.
		assertTrue(log.contains("GET /api/send_letter?client=android&userid=9&to=7&content=hello"));
	}

	/** A geocoder whose address has a single line. */
	@Implements(Geocoder.class)
	public static class OneLineGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "上海市长安路1号");
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = OneLineGeocoder.class)
	public void locationShowsFirstAddressLine() throws Exception {
		// A gps_correct reply is served because the screen asks for it when a location is known.
		serve("api/gps_correct.xml", "<gps deltalat=\"0.001\" deltalong=\"0.005\" radius=\"5000\"/>");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.4);
		Context app = RuntimeEnvironment.getApplication();
		// The fix is set before the activity is built, so it is already available when the screen
		// reads the last known location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		FriendActivity act = open("9");
		// The expected text is the prefix, the single address line and one trailing space.
		assertEquals("当前位置:上海市长安路1号 ", text(act.getWindow().getDecorView(), R.id.myLocation));
	}

	private static String clickRow(Activity act, ListView list, int row) {
		list.performItemClick(null, row, row);
		// Returns only the started screen's class name, without building that screen.
		return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
	}

}
