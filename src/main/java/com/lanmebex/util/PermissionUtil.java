/*
 * Decides whether a user's permission bit mask covers an action's bits. When it does not, it
 * redirects the user: to login when the registration bit is missing, or to the account activation
 * screen when the survey, share and earn bits are all clear.
 */
package com.lanmebex.util;

import android.content.Context;
import android.content.Intent;

import com.lanmebex.pingan.actaccount.ActAccountAct;
import com.lanmebex.pingan.login.LoginActivity;

public class PermissionUtil {

	public final static int MAX_PER = 31; // 最大权限值

	private final static int SUR_ACT = 1; // 访问调查卷权限

	private final static int REGISTER = 4; // 注册权限

	private final static int PERMIT_ACT = 2; // 分享赚权限

	private static final int MES_ACT = 16; // 可继续赚钱的分享

	public static String USER_PERMISSION = ""; // 当前用户权限

	/**
	 * 判断用户是否有某个权限
	 * 
	 * @param actionPer
	 *            注册 登陆等
	 * 
	 * @return boolean
	 */
	public static boolean isPerm(int actionPer, int userPer, Context context) {
		boolean return_ = true;

		// The literals 4, 2, 16 and 1 used below equal REGISTER, PERMIT_ACT, MES_ACT and SUR_ACT.
		// For example, actionPer 2 with userPer 4 gives 2 & 4 = 0, so the result is false; bit 4
		// is set, and bits 2, 16 and 1 are all clear, so ActAccountAct is started.
		if ((actionPer & userPer) < 1) {
			return_ = false;
			if ((userPer & 4) < 1) {
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
			//调查问卷、分享、赚钱
			else if ((userPer & 2) < 1 && (userPer & 16) < 1 && (userPer & 1) < 1) {
				Intent intent = new Intent();
				intent.setClass(context, ActAccountAct.class);
				context.startActivity(intent);
			}
		}
		return return_;
	}




}
