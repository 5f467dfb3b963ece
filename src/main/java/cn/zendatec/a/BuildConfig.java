package cn.zendatec.a;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.zendatec.a";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2112190022;
    public static final String VERSION_NAME = "V3.41.001.002";
}
