/*
 * Wraps one private SharedPreferences file behind two generic calls. setParam picks the typed put
 * from the runtime class of the value, and getParam picks the typed get from the runtime class of
 * the default. Writes use apply, so a read right after a write already sees the new value while
 * the disk write happens later. clearAll removes only the given key.
 */
package com.meltavio.translator.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类。
 * All values live in one preferences file. The type stored or read is chosen from the value
 * given: String, Integer, Boolean, Float or Long.
 */
public class SP {
    /** 保存在手机里面的文件名 */
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        // MODE_PRIVATE keeps the file to this app. getSharedPreferences returns the same cached
        // instance for the same name, so calling it on every access is cheap.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores object under key and returns the same object, so callers can assign and store in one
     * step. A null object or a type not listed above is stored as its String form ("" for null).
     */
    public static Object setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Example: a Double 1.5 is stored as the string "1.5", so reading it back needs a
            // String default.
            editor.putString(key, object == null ? "" : object.toString());
        }
        editor.apply();
        return object;
    }

    /**
     * Reads key with the type of defaultObject and returns defaultObject when the key is missing.
     * A value stored earlier under another type also gives defaultObject.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        try {
            if (defaultObject instanceof String) {
                return sp.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sp.getLong(key, (Long) defaultObject);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultObject;
        }
        // Reached only for a null default or a default of an unlisted type. The value is then read
        // as a String, matching how setParam stores such objects.
        String value = sp.getString(key, null);
        return value == null ? defaultObject : value;
    }

    /**
     * 移除某个key值的数据
     */
    public static void clearAll(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
