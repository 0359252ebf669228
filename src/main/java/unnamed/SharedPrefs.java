/*
 * Reads and writes single values in the private preferences file share_data, choosing the typed
 * accessor from the runtime class of the value passed in. Writes are flushed through apply, found
 * by reflection, or through commit when apply is unavailable.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefs {

    /**
     * The default chooses the type read: a default of 0 reads an int and 0L reads a long. A
     * default of any other type, or null, is returned as is. A key stored under a different type
     * makes SharedPreferences throw ClassCastException.
     */
    public static Object getValue(Context context, String key, Object defaultVal) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if (defaultVal instanceof String) {
            return sp.getString(key, (String)defaultVal);
        }
        if (defaultVal instanceof Integer) {
            return sp.getInt(key, (int)defaultVal);
        }
        if (defaultVal instanceof Boolean) {
            return sp.getBoolean(key, (boolean)defaultVal);
        }
        if (defaultVal instanceof Float) {
            return sp.getFloat(key, (float)defaultVal);
        }
        if (defaultVal instanceof Long) {
            return sp.getLong(key, (long)defaultVal);
        }
        return defaultVal;
    }

    /**
     * 保存
     */
    public static void putValue(Context context, String key, Object obj) {
        SharedPreferences.Editor editor =  context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        if (obj instanceof String) {
            editor.putString(key, (String) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        } else {
            // Other objects are stored as their toString text and read back only as a String; a
            // null obj throws NullPointerException here.
            editor.putString(key, obj.toString());
        }
        EditorCompat.applyOrCommit(editor);
    }

    public static class EditorCompat {
        /**
         * Resolved once when the class loads; null when Editor has no apply method.
         */
        public static final Method applyMethod = findApplyMethod();
        public static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        /**
         * apply queues the disk write asynchronously, while commit blocks until it is written.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                // 如果Editor有apply方法，则调用之。
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {}
            // 如果Editor没有apply方法，或者调用apply方法出现异常，则直接调用Commit方法。
            editor.commit();
        }
    }
}
