/*
 * Texts shown while the camera photo is processed, and when no face is found in it.
 */
package cn.org.bjca.anysign.android.api.plugin.bean;

/**
 * Messages of the camera evidence.
 */
public class Constants {
    public static final String PHOTO_ALERT_PROCESSING_PIC = "正在处理照片，请稍候…";
    public static final String PHOTO_NO_FACE_INFORM_REJECT = "未检测到人脸，请正对镜头重新签名";
}
