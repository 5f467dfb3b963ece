package cn.org.bjca.anysign.android.api.config;

import java.util.ArrayList;

/**
 * The permissions found missing when the last API was created.
 */
public class PermissionList {
    private static ArrayList<String> unsupportedList;

    public static void setUnsupportedList(ArrayList<String> list) {
        unsupportedList = list;
    }
}
