/*
 * Holds one shared map from string keys to weak references, letting stored objects be
 * garbage-collected once nothing else uses them.
 */
package com.brileza.android.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DataHelper {

    Map<String,WeakReference<Object>> data = new HashMap<>();

    private static final DataHelper helper = new DataHelper();

    public static DataHelper getInstance() {
        return helper;
    }


    public void saveData(String key,Object data) {
        this.data.put(key, new WeakReference<Object>(data));
    }

    public Object getData(String key) {
        // Returns null once the value has been collected; a key that was never saved makes the map
        // return null and this call throw NullPointerException.
        return this.data.get(key).get();
    }
}
