package com.brileza.android.util;

import com.google.gson.Gson;

public class JsonUtil {

    /** JSON text to an object of the given class (a Map for an object's keys). */
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
