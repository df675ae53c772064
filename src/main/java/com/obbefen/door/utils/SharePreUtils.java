/*
 * Copies every entry of one SharedPreferences store into another. The two-argument overload clears
 * the target first, and the overload with a flag lets the caller choose whether to clear; both
 * commit synchronously. The Editor overload only queues the puts, so its caller must commit or
 * apply.
 */
package com.obbefen.door.utils;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Description：SharePreference辅助类
 */

public class SharePreUtils {

    public static void copySharedPreferences(SharedPreferences src, SharedPreferences trg) {
        copySharedPreferences(src, trg, true);
    }

    public static void copySharedPreferences(SharedPreferences src, SharedPreferences trg, boolean clear) {
        SharedPreferences.Editor target = trg.edit();

        // The clear is queued in the same editor, and on commit it is applied before the puts,
        // which leaves the target as an exact copy.
        if (clear) target.clear();

        copySharedPreferences(src, target);

        target.commit();
    }

    public static void copySharedPreferences(SharedPreferences src, SharedPreferences.Editor target) {
        Map<String, ?> all = src.getAll();
        Object value;
        String key;
        for (Map.Entry<String, ?> e : all.entrySet()) {
            value = e.getValue();
            key = e.getKey();
            // Each value goes to the put method that matches its type; a value of none of these
            // six types is skipped.
            if (value instanceof String) target.putString(key, (String) value);
            else if (value instanceof Set) target.putStringSet(key, (Set) value);
            else if (value instanceof Integer) target.putInt(key, (Integer) value);
            else if (value instanceof Long) target.putLong(key, (Long) value);
            else if (value instanceof Float) target.putFloat(key, (Float) value);
            else if (value instanceof Boolean) target.putBoolean(key, (Boolean) value);
        }
    }
}
