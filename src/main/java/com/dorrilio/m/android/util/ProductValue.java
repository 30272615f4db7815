/*
 * Persists single string and int values in private SharedPreferences under key names such as the
 * constants below, using each key as both the preferences name and the entry name. A value is
 * found only when the setter and getter pass the identical key, and reading it through the other
 * type's getter throws ClassCastException.
 */
package com.dorrilio.m.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ProductValue {
    public static final String USER_ID = "USER_ID";
    public static final String USER_PWD = "USER_PWD";
    public static final String FCM_TOKEN = "FCM_TOKEN";
    public static final String UIDX = "UIDX";
    public static final String CONNECT_COUNT = "CONNECT_COUNT";

    public static void setStringValue(Context context, String key, String val) {
        // Each key gets its own preferences file named after it.
        SharedPreferences setting = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(key, val);
        // commit writes synchronously before returning, so an immediately following get call sees
        // the new value.
        editor.commit();
    }

    public static String getStringValue(Context context, String key) {
        SharedPreferences setting = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // An unset key yields an empty string, never null.
        return setting.getString(key, "");
    }
    public static void setIntValue(Context context, String key, int val) {
        SharedPreferences setting = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static int getIntValue(Context context, String key) {
        SharedPreferences setting = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // An unset key yields 0, which is indistinguishable from a stored 0.
        return setting.getInt(key, 0);
    }
}
