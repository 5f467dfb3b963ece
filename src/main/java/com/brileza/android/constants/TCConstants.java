/*
 * Holds fixed string keys and small integer codes, with no state or logic. Code that stores a
 * value under one of these keys and code that reads it back must use the same constant, so
 * changing a value here changes both sides together. Codes are distinct only within their own
 * group.
 */
package com.brileza.android.constants;

public class TCConstants {
    public static final String CUSTOME_ACCOUNT_ID = "YOUR_ACCOUNT_ID";
    public static final int VOD_APPID = 0;
    /**
     * Chinese user-facing text saying the network failed and asking the user to check it.
     */
    public static final String ERROR_MSG_NET_DISCONNECTED = "网络异常，请检查网络";
    public static final String UGC_LICENCE_NAME = "TXUgcSDK.licence";
    public static final String RECORD_CONFIG_BITE_RATE = "record_config_bite_rate";
    public static final String BGM_PATH = "bgm_path";
    public static final String BGM_NAME = "bgm_name";
    public static final String BGM_POSITION = "bgm_position";
    public static final String SVR_BGM_GET_URL = "http://bgm-1252463788.cosgz.myqcloud.com/bgm_list.json";
    public static final String DEFAULT_MEDIA_PACK_FOLDER = "aixintmp";

    public static final String VIDEO_EDITER_PATH = "key_video_editer_path";

    /**
     * The value 1 is shared with TYPE_EDITER_BGM, EVENT_MSG_PUBLISH_DONE and
     * ACTIVITY_BGM_REQUEST_CODE, so a code only identifies something when read alongside its own
     * group.
     */
    public static final int REQUEST_CODE_PASTER = 1;
    public static final int REQUEST_CODE_WORD = 2;

    /**
     * The six editor type codes run from 1 to 6 with no gaps.
     */
    public static final int TYPE_EDITER_BGM = 1;        //视频编辑 - 背景音乐标识
    public static final int TYPE_EDITER_MOTION = 2;     //视频编辑 - 动态效果标识
    public static final int TYPE_EDITER_SPEED = 3;      //视频编辑 - 视频变速标识 
    public static final int TYPE_EDITER_FILTER  = 4;    //视频编辑 - 视频滤镜标识
    public static final int TYPE_EDITER_PASTER = 5;     //视频编辑 - 贴纸相关标识
    public static final int TYPE_EDITER_SUBTITLE = 6;   //视频编辑 - 字幕相关标识

    public static final String KEY_FRAGMENT = "fragment_type";

    public final static int EVENT_MSG_PUBLISH_DONE = 1;
    public final static int EVENT_MSG_SAVE_DONE = 2;

    public static final int ACTIVITY_BGM_REQUEST_CODE = 1 ;
    public static final int ACTIVITY_OTHER_REQUEST_CODE = 0x02 ;

    /**
     * The record type codes are written in hex but equal the decimals 1 to 5.
     */
    public static final int VIDEO_RECORD_TYPE_PUBLISH = 0x01 ;
    public static final int VIDEO_RECORD_TYPE_PLAY = 0x02 ;
    public static final int VIDEO_RECORD_TYPE_UGC_RECORD = 0x03 ;
    public static final int VIDEO_RECORD_TYPE_EDIT = 0x04 ;
    public static final int VIDEO_RECORD_TYPE_LOCAL = 0x05 ;
    public static final String VIDEO_RECORD_TYPE = "type" ;
    public static final String VIDEO_RECORD_VIDEOPATH = "path" ;
    public static final String VIDEO_RECORD_COVERPATH = "coverpath" ;
    public static final String VIDEO_RECORD_RESULT = "result" ;
    public static final String VIDEO_RECORD_DESCMSG = "descmsg" ;
    public static final String VIDEO_RECORD_DURATION = "duration" ;
    public static final String VIDEO_RECORD_RESOLUTION = "resolution" ;
}
