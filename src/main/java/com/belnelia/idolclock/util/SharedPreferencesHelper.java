/*
 * Wraps one private SharedPreferences file and reads or writes values by their runtime type. put
 * picks the typed setter from the value, and getSharedPreference picks the typed getter from the
 * default. Boolean, Integer, Long and Float keep their types. Anything else, including Double and
 * null, is written and read as its String.valueOf text, so null is stored as the text "null".
 */
package com.belnelia.idolclock.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具，按默认值的类型读写
 */
public class SharedPreferencesHelper {

    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，按对象类型写入
     */
    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply updates memory at once and writes to disk asynchronously, so a read straight
        // afterwards already sees the new value.
        editor.apply();
    }

    /**
     * 读取数据，返回与默认值同类型的值
     */
    public Object getSharedPreference(String key, Object defaultObject) {
        // The default must match the stored type. Reading a key written as Integer with a Long
        // default makes SharedPreferences throw ClassCastException.
        if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        }
        return sharedPreferences.getString(key, String.valueOf(defaultObject));
    }
}
