package com.lanmebex.pingan.applist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.login.LoginActivity;
import com.lanmebex.util.PermissionUtil;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppListTest extends HostTest {

	private static String name(GridView grid, int i) {
		return ((TextView) ((LinearLayout) grid.getAdapter().getView(i, null, grid)).getChildAt(1)).getText().toString();
	}

	@Test
	public void homeGrid() throws Exception {
		PermissionUtil.USER_PERMISSION = "";
		AppList act = Robolectric.buildActivity(AppList.class).setup().get();
		Button fresh = act.findViewById(R.id.freshBtn);
		String network = act.getString(R.string.err_applist_network), empty = act.getString(R.string.err_applist_empty);
		waitUntil(() -> fresh.getVisibility() == View.VISIBLE && network.equals(fresh.getText().toString()));
		serve("api/app_list.xml", "<apps/>");
		fresh.performClick();
		waitUntil(() -> fresh.getVisibility() == View.VISIBLE && empty.equals(fresh.getText().toString()));
		serve("api/app_list.xml", "<apps><app id=\"37\" name=\"路况查询\" uid=\"3\" permission=\"31\"/>"
				+ "<app id=\"99\" name=\"未知\"/><app id=\"45\" name=\"新闻资讯\" uid=\"5\" permission=\"4\"/></apps>");
		fresh.performClick();
		GridView grid = act.findViewById(R.id.myGrid);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(View.GONE, fresh.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("路况查询", name(grid, 0));
		assertEquals("新闻资讯", name(grid, 1));
		assertEquals(3, log.stream().filter(l -> l.contains("/api/app_list?client=android&ver=1.0.0&build_id=")).count());

		// 应用要 31，用户默认 8：打开；应用要 4：没有注册权限，去登录
		grid.performItemClick(null, 0, 0);
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals("com.lanmebex.pingan.traffic.TraffiCheckActivity", it.getComponent().getClassName());
		assertEquals("37", it.getStringExtra("PARENT_ID"));
		assertEquals("3", it.getStringExtra("UID"));
		grid.performItemClick(null, 1, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

}
