/*
 * Keeps app settings in one private SharedPreferences file named after the package. Each typed
 * save or remove opens that file through the application context and commits synchronously,
 * returning whether the write succeeded. Reminder lists go into the same file as one Gson JSON
 * string under a key the caller chooses. They are read back with a TypeToken, so the elements come
 * back as beans.
 */
package com.brileza.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brileza.android.bean.ScheduleReminderBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareReferenceUtil {

    public static final String TAG="Test ShareReferenceUtil";

    public static boolean save(Context context, String key, String value) {
        return edit(context).putString(key, value).commit();
    }

    public static boolean save(Context context, String key, int value) {
        return edit(context).putInt(key, value).commit();
    }

    public static boolean save(Context context, String key, boolean value) {
        return edit(context).putBoolean(key, value).commit();
    }

    public static boolean save(Context context, String key, float value) {
        return edit(context).putFloat(key, value).commit();
    }

    public static boolean remove(Context context, String key) {
        return edit(context).remove(key).commit();
    }

    /**
     * Each call opens a new Editor, so each save or remove commits only its own key.
     */
    private static SharedPreferences.Editor edit(Context context) {
        return context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
    }

    /**
     * Reads through getAll(), so the value keeps its stored type (String, Integer, Boolean or
     * Float) and is null when the key is absent; callers must cast it.
     */
    public static Object get(Context context, String key) {
        SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Map<String, ?> allData = mSharedPreferences.getAll();
        return allData.get(key);
    }

    public static void setReminderDataList(Context context, String key, List<ScheduleReminderBean> datalist) {
        // A null list writes nothing; an empty one is stored, so the last reminder can be removed.
        if (null == datalist) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, strJson);
        editor.commit();
    }
    /**
     * Returns an empty, mutable list when the key was never written; otherwise returns the list
     * Gson builds from the stored JSON in its place.
     */
    public static List<ScheduleReminderBean> getReminderDataList(Context context, String key) {
        ArrayList<ScheduleReminderBean> datalist = new ArrayList<ScheduleReminderBean>();
        SharedPreferences sp =context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String strJson = sp.getString(key, null);
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, new TypeToken<ArrayList<ScheduleReminderBean>>(){}.getType());
        return datalist;
    }
}
