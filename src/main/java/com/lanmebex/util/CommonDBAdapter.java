/*
 * Stores and reads two local SQLite tables: recently viewed route destinations and saved
 * traffic-violation search forms. A private SQLiteOpenHelper creates both tables when the database
 * file is first built. open() must run before any other method, because it creates the helper and
 * sets the database handle that every query, insert and delete uses. close() releases that helper.
 */
package com.lanmebex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmebex.pingan.breakrules.bean.BreakRuleFormBean;

public class CommonDBAdapter {
	/*
	 * 数据库名
	 */
	public static final String DB_NAME = "baodian.db";

	/*
	 * 历史浏览记录表
	 */
	public static final String HIS_ROU_TAB_NAM = "HISTORY_ROUTE";

	/*
	 * 终点标题
	 */
	public static final String END_NAM = "END_NAME";

	/*
	 * 终点的经纬度
	 */
	public static final String LAT_LON = "LAT_LON";

	private Context mContext = null;

	private CommonDBHelper commonDBHelper;

	private SQLiteDatabase dbase;

	/*
	 * 数据库版本
	 */
	public static final int VERSION = 1;

	/**
	 * Only keeps the context; no database work happens until open() is called.
	 */
	public CommonDBAdapter(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * 打开数据库
	 */
	public CommonDBAdapter open() throws SQLException {
		commonDBHelper = new CommonDBHelper(mContext);

		// If a writable handle cannot be obtained, the read-only handle still allows the query
		// methods, but inserts and deletes cannot succeed on it.
		try {
			dbase = commonDBHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			// 无法写入时以只读方式打开
			dbase = commonDBHelper.getReadableDatabase();
		}

		// Returning this lets callers write new CommonDBAdapter(ctx).open() in one expression.
		return this;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		commonDBHelper.close();
	}

	/**
	 * 保存查看的路线
	 * */
	public long create_his(String end, String lat_lon) {
		ContentValues args = new ContentValues();
		args.put(END_NAM, end);
		args.put(LAT_LON, lat_lon);

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; both columns
		// are NOT NULL, so a null argument makes it fail.
		return dbase.insert(HIS_ROU_TAB_NAM, null, args);

	}

	/* 汽车类型 */
	public static final String B_CAR_TYPE = "CAR_TYPE";
	/* 车牌前缀 */
	public static final String B_CAR_PRE = "CAR_PRE";
	/* 车牌前缀字母 */
	public static final String B_CAR_PRE_NAME = "CAR_PRE_NAME";
	/* 车牌号码 */
	public static final String B_CAR_NUM = "CAR_NUM";
	/* 引擎号 */
	public static final String B_CAR_ENGIN_NUM = "CAR_ENGINE_NUM";
	/* vin */
	public static final String B_CAR_VIN = "CAR_VIN";
	/* 车档案号 */
	public static final String B_CAR_FILE_NO = "CAR_FILE_NO";
	/* 车架号 */
	public static final String B_CAR_FRAME_NO = "CAR_FRAME_NO";
	/* 城市ID */
	public static final String B_CITY_ID = "CITY_ID";
	/* 城市名 */
	public static final String B_CITY_NAME = "CITY_NAME";
	/* 表名 */
	public static final String BREAKRULE_SEARCH = "BREAKRULE_SEARCH";

	/**
	 * 保留违章搜索记录
	 */
	public long insert_breakrule(BreakRuleFormBean form) {
		ContentValues args = new ContentValues();
		args.put(B_CAR_TYPE, form.getCar_type());
		args.put(B_CAR_PRE, form.getCar_card_pre());
		args.put(B_CAR_PRE_NAME, form.getCar_card_pre_name());
		args.put(B_CAR_ENGIN_NUM, form.getCar_engine_num());
		args.put(B_CAR_VIN, form.getCar_vin());
		args.put(B_CAR_FILE_NO, form.getCar_file_no());
		args.put(B_CAR_FRAME_NO, form.getCar_frame_no());
		args.put(B_CAR_NUM, form.getCar_card_num());
		args.put(B_CITY_ID, form.getCity_id());
		args.put(B_CITY_NAME, form.getCity_name());
		// Each form getter fills one column; the _id column is not set, so SQLite assigns it.
		return dbase.insert(BREAKRULE_SEARCH, null, args);
	}

	/**
	 * 从数据库获取违章历史搜索记录
	 */
	public Cursor get_breakrule_his() {

		// Returns every saved search with the highest _id first, which is the most recent insert.
		// The _id column is included so a caller can pass it to delete_breakruleById.
		return dbase.query(BREAKRULE_SEARCH, new String[] { "_id", B_CITY_ID,
				B_CITY_NAME, B_CAR_NUM, B_CAR_FRAME_NO, B_CAR_VIN, B_CAR_FILE_NO,
				B_CAR_ENGIN_NUM, B_CAR_PRE, B_CAR_PRE_NAME, B_CAR_TYPE }, null,
				null, null, null, " _id desc");
	}

	/**
	 * 获取历史搜索记录
	 * */
	public Cursor getall_his() {

		// The "3" limit combined with descending _id keeps only the three latest viewed routes;
		// for example, with ids 1 to 5 the cursor holds rows 5, 4 and 3.
		return dbase.query(HIS_ROU_TAB_NAM, new String[] { END_NAM, LAT_LON },
				null, null, null, null, " _id desc", "3"); // 最新的三次搜索

	}

	/**
	 * 根据id删除数据
	 */
	public int delete_breakruleById(String id) {
		// Returns the number of rows removed: 0 if no row has that id, otherwise 1, since _id is
		// the primary key.
		return dbase.delete(BREAKRULE_SEARCH, "_id=?", new String[] { id });
	}

	/**
	 * 删除所有数据
	 */
	public int delete_breakruleAll() {
		// A null where clause deletes every row; the return value is how many were removed.
		return dbase.delete(BREAKRULE_SEARCH, null, null);
	}

	/**
	 * Opens DB_NAME at VERSION; onCreate runs only when the database file does not yet exist.
	 */
	private static class CommonDBHelper extends SQLiteOpenHelper {
		public CommonDBHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// An INTEGER PRIMARY KEY column becomes the SQLite rowid, so new rows get increasing
			// ids automatically.
			db.execSQL(" CREATE TABLE IF NOT EXISTS " + HIS_ROU_TAB_NAM
					+ "(_id INTEGER PRIMARY KEY, " + END_NAM
					+ " VARCHAR(300) NOT NULL," + LAT_LON
					+ " VARCHAR(100) NOT NULL " + ");");
			db.execSQL(" create table if not exists " + BREAKRULE_SEARCH
					+ "( _id integer primary key, " + B_CAR_TYPE
					+ " varchar(10)," + B_CAR_PRE + " varchar(10),"
					+ B_CAR_PRE_NAME + " varchar(20)," + B_CAR_NUM
					+ " varchar(100)," + B_CAR_ENGIN_NUM
					+ " varchar(100)," + B_CAR_VIN + " varchar(100),"+ B_CAR_FILE_NO
					+ " varchar(100)," + B_CAR_FRAME_NO + " varchar(100),"
					+ B_CITY_ID + " varchar(20)," + B_CITY_NAME
					+ " varchar(20)" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
