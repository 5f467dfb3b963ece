package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's share/login SDK (not served here): the platforms a sign-in can go to.
 */
public enum SHARE_MEDIA {
    WEIXIN
}
