/*
 * Shows at most one balance prompt per call, picked by the current bet and the account balance,
 * then clears that prompt's static flag so it is not shown again while the flag stays false. With
 * a bet at or under TigerUI.LOW_AREA, balances of 10000 and up get a dialog whose confirm button
 * calls TigerUI.setChangeArea, while balances from 5000 to 9999 and under 1000 get a plain notice
 * through TigerLoadNet.showDialog. With a higher bet, only balances under 20000 get a notice.
 */
package com.lanmebex.pingan.game.tiger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanmebex.pingan.R;

public class TigerHighPowerArea {

	/**
	 * 各余额区间的提示是否还未显示过
	 */
	public static boolean above10W_inDow = true;
	public static boolean above5W_less10W_inDow = true;
	public static boolean above2W_less5W_inDow = true;
	public static boolean above1W_less2W_inDow = true;
	public static boolean above5000_less1W = true;
	public static boolean less1000 = true;
	public static boolean top_toless2W = true;
	/**
	 * 是否进入高倍场
	 */
	public static void IsEnterHighPower(Context context,long money){
		// Ranges are tested from the top down, so each balance lands in one range at most; a
		// balance from 1000 to 4999 matches none and shows nothing.
		if(TigerUI.bet <= TigerUI.LOW_AREA){
			if(money>=100000){
				// 账户全部余额大于10w进
				if(TigerHighPowerArea.above10W_inDow){
					// The flag is cleared right after show(), which returns at once, so the prompt
					// counts as shown whether or not the user chooses to enter.
					isEnterHighPowerDialog(context,context.getString(R.string.above10W_inDow));
					TigerHighPowerArea.above10W_inDow = false;
				}
			}else if(money>=50000 && money < 100000){
				// 账户全部余额5w-10w进
				if(TigerHighPowerArea.above5W_less10W_inDow){
					isEnterHighPowerDialog(context,context.getString(R.string.above5W_less10W_inDow));
					TigerHighPowerArea.above5W_less10W_inDow = false;
				}
			}else if(money>=20000 && money <50000){
				// 账户全部余额2w-5w进
				if(TigerHighPowerArea.above2W_less5W_inDow){
					isEnterHighPowerDialog(context,context.getString(R.string.above2W_less5W_inDow));
					TigerHighPowerArea.above2W_less5W_inDow = false;
				}
			}else if(money>=10000 && money < 20000){
				// 账户全部余额1w-2w进
				if(TigerHighPowerArea.above1W_less2W_inDow){
					isEnterHighPowerDialog(context,context.getString(R.string.above1W_less2W_inDow));
					TigerHighPowerArea.above1W_less2W_inDow = false;
				}
			}else if(money >= 5000 && money < 10000){
				// 账户全部余额0.5w-1w只提示
				if(TigerHighPowerArea.above5000_less1W){
					// TigerLoadNet.showDialog builds on TigerLoadNet.mContext, not on the context
					// passed here, so that field must already be set.
					TigerLoadNet.showDialog(context.getString(R.string.above5000_less1W));
					TigerHighPowerArea.above5000_less1W = false;
				}
			}else if(money < 1000){
				// 账户全部余额<1000提示仅供娱乐
				if(TigerHighPowerArea.less1000){
					TigerLoadNet.showDialog(context.getString(R.string.less1000));
					TigerHighPowerArea.less1000 = false;
				}
			}
		}
		else{
			// 高投注时账户全部余额<2w提示
			if(money < 20000){
				if(TigerHighPowerArea.top_toless2W){
					TigerLoadNet.showDialog(context.getString(R.string.top_toless2W));
					TigerHighPowerArea.top_toless2W = false;
				}
			}
		}
		
	}
	/**
	 * 是否进入高倍场对话框
	 * @param mess
	 */
	private static void isEnterHighPowerDialog(Context mContext, String mess) {
		new AlertDialog.Builder(mContext)
				.setTitle("提示消息")
				.setMessage(mess)
				.setPositiveButton(mContext.getString(R.string.enter_high_power), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface argDialog, int argWhich) {
						// 进入高倍场的方法
						TigerUI.setChangeArea();
					}

				})
				.setNegativeButton(R.string.not_enter_high_power, new DialogInterface.OnClickListener() {
					// 不进入高倍场，不作任何处理
					public void onClick(DialogInterface argDialog, int argWhich) {
					}
				}).show();
	}
}
