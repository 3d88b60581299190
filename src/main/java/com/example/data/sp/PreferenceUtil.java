/*
 * Opens a named SharedPreferences file from the application context and reads or writes one typed
 * key per call. Each put method builds a fresh editor and calls commit, so the write reaches disk
 * before the call returns, and the boolean result of commit is ignored. String maps are stored as
 * a single JSON object string. resetAll combines the reset of the app settings with the clearing
 * of the security-lock file.
 */
package com.example.data.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.app.SyimApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceUtil {

    public static boolean getBoolean2(String name, String key, boolean defValue) {
        SharedPreferences preferences = getSharedPreferences2(name);
        boolean z = preferences.getBoolean(key, defValue);
        return z;
    }

    /**
     * Every lookup depends on SyimApp.getAppInstance() returning a non-null context, since
     * getSharedPreferences2 calls it directly.
     */
    private static Context getContext() {
        Context context = SyimApp.getAppInstance();
        return context;
    }

    private static SharedPreferences.Editor getEditor(String name) {
        return getSharedPreferences2(name).edit();
    }

    public static float getFloat2(String name, String key, float defValue) {
        SharedPreferences preferences = getSharedPreferences2(name);
        float f = preferences.getFloat(key, defValue);
        return f;
    }

    public static int getInt2(String name, String key, int defValue) {
        SharedPreferences preferences = getSharedPreferences2(name);
        int i = preferences.getInt(key, defValue);
        return i;
    }

    public static long getLong2(String name, String key, long defValue) {
        SharedPreferences preferences = getSharedPreferences2(name);
        long l = preferences.getLong(key, defValue);
        return l;
    }

    public static SharedPreferences getSharedPreferences2(String name) {
        Context context = getContext();
        // Mode 0 is Context.MODE_PRIVATE; the name alone selects which file is opened.
        SharedPreferences preferences = context.getSharedPreferences(name, 0);
        return preferences;
    }

    public static String getString2(String name, String key, String defValue) {
        SharedPreferences preferences = getSharedPreferences2(name);
        String value = preferences.getString(key, defValue);
        return value;
    }

    /**
     * Returns defValue only when the key is absent; otherwise the stored JSON object is copied key
     * by key into a new HashMap. Example: {"a":"1","b":2} yields a=1 and b=2, because getString
     * converts non-string values. Malformed JSON is logged and yields whatever was copied before
     * the failure, which may be an empty map, and an empty object also yields an empty map because
     * names() returns null.
     */
    public static Map<String, String> getStringMap(String name, String key, Map<String, String> defValue) {
        String mapString = getSharedPreferences2(name).getString(key, null);
        if (mapString == null) {
            return defValue;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(mapString);
            JSONArray jsonArray = jsonObject.names();
            if (jsonArray != null) {
                for (int i =  0; i < jsonArray.length(); i++) {
                    String k = jsonArray.getString(i);
                    map.put(k, jsonObject.getString(k));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void putBoolean(String name, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(name);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putFloat(String name, String key, float value) {
        SharedPreferences.Editor editor = getEditor(name);
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void putInt(String name, String key, int value) {
        SharedPreferences.Editor editor = getEditor(name);
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(String name, String key, long value) {
        SharedPreferences.Editor editor = getEditor(name);
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putString(String name, String key, String value) {
        SharedPreferences.Editor editor = getEditor(name);
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A null map writes nothing and leaves any earlier value in place. Entries are copied into a
     * JSONObject and saved with putString; JSONObject.put drops an entry whose value is null, so
     * that entry does not come back from getStringMap.
     */
    public static void putStringMap(String name, String key, Map<String, String> value) {
        if (value == null) {
            return;
        }

        Iterator<Map.Entry<String, String>> iterator = value.entrySet().iterator();
        JSONObject jsonObject = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            try {
                jsonObject.put(next.getKey(), next.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        putString(name, key, jsonObject.toString());
    }

    /**
     * 重置所有存储数据
     * <p/>
     *    1. {@link AppPreferences} 重置
     *    2. {@link SecurityLockPreferences} 重置
     */
    public static void resetAll(){
        // AppPreferences.resetSettings rewrites only its chosen keys, while
        // SecurityLockPreferences.clearAll empties its whole file; the upgrade and developer files
        // are left as they are.
        AppPreferences.resetSettings();
        SecurityLockPreferences.clearAll();
    }
}
