package com.umeng.socialize;

/**
 * Stand-in for Umeng's share/login SDK configuration (not served here): keeps the WeChat app id
 * and secret that the sign-in stand-in would use.
 */
public class PlatformConfig {
    public static String weixinAppId;
    public static String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
