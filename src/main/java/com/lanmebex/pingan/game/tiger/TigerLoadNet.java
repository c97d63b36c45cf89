/*
 * Holds the tiger game's shared state in static fields and loads it from a TigerHandler: balance,
 * jackpot, rate and picture lists, parsed result rows and the symbol bitmaps. initData must run
 * before the views read mPicID and tigerRate, and before showDialog, which uses the stored
 * context. Symbol and rate images come from a flat file cache under the app's data directory and
 * are downloaded only when missing or undecodable. setSuggest keeps win and loss streak counts
 * across plays and maps them to a hint string id.
 */
package com.lanmebex.pingan.game.tiger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanmebex.pingan.R;
import com.lanmebex.util.Configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class TigerLoadNet {

	// 返回码
	public static final String state_ok = "0"; // 正常
	public static final String state_00 = "50000"; // 投注币数小于起投币数
	public static final String state_03 = "50003"; // 投注失败（你上局投注的币数还没有转账，请稍候）
	public static final String state_04 = "50004"; // 主题验证出错
	public static final String state_05 = "50005"; // 账户金额不足，投注失败
	public static final String state_06 = "50006"; // 投注币数大于起投币数
	
	// 用户金币总数
	public static String gold;
	// 奖池
	public static String jackpot;

	// 倍数标识的图片地址
	public static List<String> rateImageURList;
	// 倍数的参数（local_no）A
	public static List<String> rateList;
	// 倍数的名字 1000
	public static List<String> rateNumList;
	// 倍数的颜色 00BBB
	public static List<String> rateColorList;

	// 终端1 新图片转圈的图片名称
	public static List<String> imageTypeList;
	// 终端3新图片 图片转圈的暗纹组别
	public static List<String> imageTypeGroupNoList;
	// 终端前一期的window图片样式
	public static String img_group_no;
	// 终端3新图片前一期的window图片样式
	public static String result_group_no;

	// 图片样式地址
	public static List<String> imageURList;
	// 图片样式编号
	public static List<String> imageIdList;
	// 图片编号和图片样式对应
	public static List<String> imageShowTypeList;
	
	//返回倍数
	public static int return_times=0;
	

	// 本地图片存储目录
	public static final String localPic = "/data/data/com.lanmebex.pingan/";
	public static Context mContext;
	/**
	 * Starts empty; initData fills it only while it is still empty, so the symbol images load once
	 * per process.
	 */
	public static Bitmap[] mPicID = new Bitmap[] {};

	/**
	 * One row per result parsed from the handler's data, holding one symbol number per reel;
	 * TigerView subtracts one from each value to index mPicID.
	 */
	public static int[][] tigerRate = new int[][] {};
	/**
	 * 中奖结果List索引下标
	 */
	public static int tigerRateIndex = 0;
	
	public static void initData(Context context, TigerHandler myHandler) throws Exception {
		mContext = context;
		tigerRateIndex = 0;
		gold = myHandler.getGold();
		jackpot = myHandler.getJackpot();
		rateImageURList = myHandler.getRateImgList();
		rateNumList = myHandler.getRateNumList();
		rateColorList = myHandler.getRateColorList();
		rateList = myHandler.getRateList();

		imageTypeGroupNoList = myHandler.getImageTypeGroupNoList();
		imageTypeList = myHandler.getImageTypeList();
		img_group_no = myHandler.getImg_group_no();

		imageShowTypeList = myHandler.getImageShowTypeList();
		imageIdList = myHandler.getImageIdList();
		imageURList = myHandler.getImageURList();
		result_group_no = myHandler.getResult_group_no();
		
		// Integer.valueOf throws on a non-numeric value, and because this runs before the images
		// and results load, initData then stops with those left unchanged.
		return_times=Integer.valueOf(myHandler.getReturn_times().trim());
		
		if (mPicID.length == 0) {
			mPicID = returnBitMap(imageURList, img_group_no);
		}
		initTigerRate(myHandler.getData());
	}

	/**
	 * 初始化中奖结果List
	 * 
	 * @param data
	 */
	private static void initTigerRate(String data) {
		// Empty or null data leaves the previous rows in place. Rows are comma separated and
		// values colon separated, so "1:2:3,4:5:6" gives {{1,2,3},{4,5,6}}.
		if (!TextUtils.isEmpty(data)) {
			try {
				String[] sArray = data.split(",");
				tigerRate = new int[sArray.length][];
				for (int i = 0; i < sArray.length; i++) {
					String[] cArray = sArray[i].split(":");
					int[] iArray = new int[cArray.length];
					for (int j = 0; j < cArray.length; j++) {
						iArray[j] = Integer.valueOf(cArray[j]);
					}
					tigerRate[i] = iArray;
				}
			} catch (Exception e) {
				// A value that is not an integer stops the parse and shows the load error through
				// showDialog.
				showDialog(mContext.getString(R.string.err_load_rate_data));
			}
		}
	}

	public static Bitmap[] returnBitMap(List<String> urList, String groupNo) throws Exception {
		// 判断文件是否存在，如果存在，则不重新下载。
		Bitmap[] bitmap = new Bitmap[urList.size()];

		for (int i = 0; i < urList.size(); i++) {
			// Every slash is removed to make a flat file name, so "/img/a.png" is cached as
			// localPic + "imga.png".
			String url = urList.get(i).replace("/", "");
			// 文件存储目录（不在SD卡中）
			String fileName = localPic + url;
			// 判断是否存在
			File f = new File(fileName);
			Bitmap bitmapTemp = BitmapFactory.decodeFile(fileName);
			// Reuses the cached file only when it exists and decodes; otherwise the image is
			// fetched from Configuration.ruby_domain plus the original path and written to the
			// cache.
			if (f.exists() && bitmapTemp != null) {
				bitmap[i] = bitmapTemp;
			} else {
				URL myFileUrl = new URL(Configuration.ruby_domain + urList.get(i));
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// The stream is closed even if decoding or saving throws; any exception leaves the
				// loop and propagates, so no array is returned.
				try {
					bitmap[i] = BitmapFactory.decodeStream(is);
					saveLocalBitmap(bitmap[i], fileName);
				} finally {
					is.close();
				}
			}
		}

		return bitmap;
	}

	/**
	 * Same cache-or-download steps as returnBitMap, applied to rateImageURList, which initData
	 * must have set.
	 */
	public static Bitmap[] returnRateBitMap() throws IOException {
		// 判断文件是否存在，如果存在，则不重新下载。
		Bitmap[] bitmap = new Bitmap[rateImageURList.size()];

		for (int i = 0; i < rateImageURList.size(); i++) {
			String url = rateImageURList.get(i).replace("/", "");
			// 文件存储目录（不在SD卡中）
			String fileName = localPic + url;
			// 判断是否存在
			File f = new File(fileName);
			Bitmap bitmapTemp = BitmapFactory.decodeFile(fileName);
			if (f.exists() && bitmapTemp != null) {
				bitmap[i] = bitmapTemp;
			} else {
				URL myFileUrl = new URL(Configuration.ruby_domain + rateImageURList.get(i));
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				try {
					bitmap[i] = BitmapFactory.decodeStream(is);
					saveLocalBitmap(bitmap[i], fileName);
				} finally {
					is.close();
				}
			}
		}

		return bitmap;
	}

	private static void saveLocalBitmap(Bitmap bitmap, String fileName) throws IOException {
		File file = new File(fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The format follows whether ".png" appears anywhere in the name; any other name is
			// saved as JPEG, both at quality 100.
			if (fileName.indexOf(".png") != -1) {
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
					out.close();
				}
			} else {
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
					out.close();
				}
			}
		} catch (FileNotFoundException e) {
			// Open and write errors are only printed, so a failed save does not stop the download
			// loop; the close in finally can still throw.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}

	}

	/**
	 * 显示提示信息
	 * 
	 * @param mess
	 */
	public static void showDialog(String mess) {
		// Uses mContext from initData; the single button only dismisses the dialog.
		new AlertDialog.Builder(mContext).setTitle("提示消息").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					// 点击确定后不作任何处理
					public void onClick(DialogInterface argDialog, int argWhich) {
					}
				}).show();
	}

	/**
	 * 中奖建议
	 */
	// 玩得次数
	public static int times = 0;
	// 赢得次数
	public static int winCount = 0;
	// 输得次数
	public static int loseCount = 0;
	// 上次的赢输情况（1：赢，0：输）
	public static int isWinLastTime = 0;
	
	/**
	 * Counts this play, then returns a hint string id for the rate, or 0 when no hint applies. The
	 * first play and rates of 1000, 500, 100 or 40 and up return a hint at once without touching
	 * isWinLastTime; later plays test the streak counts as they stood before this play. Starting
	 * fresh, rates 3, 2, 4 return first_ok_fiveDow, 0, then twoCon_ok_fiveDow, since the second
	 * play sets isWinLastTime to 1 and winCount to 2.
	 */
	public static int setSuggest(int rate) {
		times++;
		if (times == 1 && rate <= 5 && rate > 0) {
			winCount++;
			loseCount = 0;
			return R.string.first_ok_fiveDow;
		} else if (times == 1 && rate > 5) {
			winCount++;
			loseCount = 0;
			return R.string.first_ok_fiveUp;
		} else if (times == 1 && rate == 0) {
			loseCount++;
			winCount = 0;
			return R.string.frist_no;
		}
		//1000倍提示1
		 else if (rate == 1000) {
			winCount++;
			loseCount = 0;
			return R.string.ok_tow;
		}
		
		//500倍提示2
		 else if (rate == 500) {
			winCount++;
			loseCount = 0;
			return R.string.ok_three;
		}
		
		//100倍提示3
		 else if (rate == 100) {
			winCount++;
			loseCount = 0;
			return R.string.ok_four;
		}
		
		//40及以上提示4
		 else if (rate >= 40) {
			winCount++;
			loseCount = 0;
			return R.string.ok_forty;
		}
		
		
		else {
			// 连赢提示
			if (isWinLastTime == 1) {
				if (winCount == 2 && rate <= 5 && rate > 0) {
					winCount++;
					loseCount = 0;
					return R.string.twoCon_ok_fiveDow;
				} else if (winCount == 2 && rate > 5) {
					winCount++;
					loseCount = 0;
					return R.string.twoCon_ok_fiveUp;
				} else if (winCount == 5 && rate != 0) {
					winCount++;
					loseCount = 0;
					return R.string.fiveCon_ok;
				}

			}
			// 连输提示
			else {
				// loseCount is the losses before this play, as winCount is above. Starting fresh,
				// four zero rates in a row return frist_no, 0, 0, threeCon_no.
				if (loseCount == 3 && rate == 0) {
					loseCount++;
					winCount = 0;
					return R.string.threeCon_no;
				} else if (loseCount == 5 && rate == 0) {
					loseCount++;
					winCount = 0;
					return R.string.fiveCon_no;
				} else if (loseCount == 5 && rate != 0) {
					winCount++;
					loseCount = 0;
					return R.string.fiveCon_no_six_ok;
				} else if (loseCount == 8 && rate != 0) {
					winCount++;
					loseCount = 0;
					return R.string.eightCon_no_nine_ok;
				} else if (loseCount == 10 && rate != 0) {
					winCount++;
					loseCount = 0;
					return R.string.tenCon_no_eleven_ok;
				} else if (loseCount == 12 && rate != 0) {
					winCount++;
					loseCount = 0;
					return R.string.twelve_no_thirteen_ok;
				} else if (loseCount == 8 && rate == 0) {
					loseCount++;
					winCount = 0;
					return R.string.eightCon_no;
				} else if (loseCount == 10 && rate == 0) {
					loseCount++;
					winCount = 0;
					return R.string.tenCon_no;
				} else if (loseCount == 12 && rate == 0) {
					loseCount++;
					winCount = 0;
					return R.string.twelve_no;
				}
			}
			// 无提示时记录本次输赢
			if (rate == 0) {
				isWinLastTime = 0;
				loseCount++;
				winCount = 0;
			} else {
				isWinLastTime = 1;
				winCount++;
				loseCount = 0;
			}
		}
		return 0;
	}
}
