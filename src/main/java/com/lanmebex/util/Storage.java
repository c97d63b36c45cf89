package com.lanmebex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * android 里面默认实现了轻量级的存储形式 {@link SharedPreferences}
 * <p>
 * All SharedPreferences usage revolves around the concept of a name/value pair,
 * similar to a hashmap or dictionary.
 *
 */


public class Storage {
    
         //GPS Correction 存储
        public static final String defValue = "";
        public static final String GPSCorrent = "GPS_CORRENT_SETTING";
        
        //Search Location Preference
        public static final String SearchLocationSetting = "SEARCH_SETTING";
        public static final String hasSearchLocation = "SEARCH_LOCATION";
        //Assume a circle
        public static final String centerlat = "CENTER_LAT";
        public static final String centerlong = "CENTER_LONG";
        public static final String deltalat = "DELTA_LAT";
        public static final String deltalong = "DELTA_LONG";
        public static final String deltaradius = "DELTA_RADIUS";
        
        
        
        


        

    /**
     * Each setting name is its own private preferences file, so the same key in two settings holds
     * two values.
     */
    private static SharedPreferences getSharedPreferences(Context context, String setting) {// setting 文件名
        return context.getSharedPreferences(setting, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String setting, String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, setting);
        // commit() writes to disk before returning and blocks the caller; its success result is
        // ignored.
        sharedPreferences.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String setting, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, setting);
        // A missing key returns defValue, the empty string, never null.
        return sharedPreferences.getString(key, defValue);

    }

}
