/*
 * Describes one handwritten signature entry: the signer, its placement SignRule, the captured
 * image and the evidence attached to it, with Gson-@Expose fields next to a transient Bitmap.
 * addBioEvidence builds the chain Points → CertOID → BioFeature lazily on the target. It then
 * sends the content to the photo, sound or video list of BioFeature according to DataType, with a
 * matching MIME string, and tracks the highest evidence index in eviIndex. encodeImage turns the
 * Bitmap given to setSignature into a Base64 PNG string in Image, with format "image/png".
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import cn.org.bjca.anysign.android.api.core.core.bean.signature.BioFeature;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.CertOID;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.PlainData;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.TimeTag;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.DataType;

import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 签章信息，手写签名图片采用 Data URL 定义 (eg:
 * data:image/jpeg;base64,/9j/4AAQSkZJRgABAQAAAQABA
 * AD…)
 * 数据类型 MIME (eg:image/jpeg)
 *
 */
public class Signature {

    /**
     * @Fields DefaultImageWidth: 手写签名图片默认宽度(PX)
     */
    private static final int DEFAULT_IMAGE_WIDTH = 150;

    /**
     * @Fields DefaultImageHeight: 手写签名图片默认高度(PX)
     */
    private static final int DEFAULT_IMAGE_HEIGHT = 120;

    /**
     * <b>说明：</b><br>
     * 0:具体客户编号或脱敏后的证件类型以及证件号码 <br>
     * 1:自然人身份证号 <br>
     * 2:港澳通行证号 <br>
     * 3:台湾通行证号台湾居民来往大陆通行证 <br>
     * 4:新版台湾通行证 <br>
     * 5:港澳居住证 <br>
     * 6:台湾居住证 <br>
     * 7:护照号 <br>
     * 8:数字证书 pem格式经过hash在Base64后的结果。 <br>
     * 9:银行卡号（该类型用于支持OCR回调） <br>
     * 10:信用卡号 <br>
     * 11:军官证号 <br>
     * 12:组织机构代码<br>
     * 13:营业执照号<br>
     */
    @Expose
    protected int Cid;

    /**
     * @Fields TimeTag(遗留字段): 时间标签
     */
    @Expose
    @Deprecated
    public TimeTag TimeTag;

    /**
     * @Fields IsTSS(遗留字段): 是否需要盖时间戳
     */
    @Expose
    public boolean IsTSS = false;

    /**
     * @Fields Image: 手写签名图片内容
     */
    @Expose
    protected String Image = null;

    /**
     * @Fields ImageFMT(遗留字段): 手写签名图片数据类型
     */
    @Expose
    protected String ImageFMT;

    /**
     * @Fields ImageSize(遗留字段): 签名图片尺寸信息
     */
    @Expose
    protected ImageSize ImageSize = new ImageSize(DEFAULT_IMAGE_WIDTH,
            DEFAULT_IMAGE_HEIGHT);

    /**
     * @Fields Signer: 签名人信息
     */
    @Expose
    public Signer Signer;

    /**
     * @Fields Points: 签章点对象
     */
    @Expose
    protected PlainData Points = null;

    /**
     * @Fields SignRule: 签名规则
     */
    @Expose
    public SignRule SignRule;

    /**
     * @Fields signature: 手写签名对象
     */
    protected transient Bitmap signature = null;

    /**
     * @Fields nessesary: 是否需要强制手写
     */
    public boolean nessesary = true;

    /**
     * @Fields antialias: 是否需要抗锯齿
     */
    public boolean antialias = false;

    /**
     * @Fields penColor: 笔触颜色
     */
    public int penColor = Color.BLACK;

    /**
     * @Fields penSize: 笔宽
     */
    public int penSize = 6;

    /**
     * @Fields pointStrackString: 手写签名轨迹点
     */
    protected String pointStrackString = null;

    /**
     * 是否需要手写识别
     */
    public boolean isdistinguish = false;

    /**
     * Starts at 1000 and only grows: addBioEvidence raises it to any larger type it receives; for
     * example, types 1005 then 1002 leave it at 1005.
     */
    private int eviIndex = 1000;

    /**
     * @Title: addBioEvidence
     * @Description: 添加生物证据(生物图片证据)
     * @param target
     * @param type
     *            证据索引
     * @param content
     *            生物证据内容
     * @param bioType
     *            生物证据类型
     * @param datatype
     *            生物编码类型
     * @return
     */
    protected int addBioEvidence(Signature target, int type,
                                 String content, BioType bioType, DataType datatype) {

        // Each level of Points, CertOID and BioFeature is created only when missing, so repeated
        // calls add to the same BioFeature of the target.
        if (target.Points == null) {
            target.Points = new PlainData();
        }
        PlainData points = target.Points;

        if (points.CertOID == null) {
            points.CertOID = new CertOID();
        }

        if (points.CertOID.BioFeature == null) {
            points.CertOID.BioFeature = new BioFeature();
        }

        // A null bioType is recorded as OTHER_TYPES_OF_EVIDENCE.
        BioType bType = bioType;
        if (bType == null) {
            bType = BioType.OTHER_TYPES_OF_EVIDENCE;
        }

        // The index is updated before the data type is checked, so a call with an unsupported type
        // still raises eviIndex.
        if (type > eviIndex) {
            eviIndex = type;
        }

        String mimeType = null;
        BioFeature bioFeature = null;

        // The lock is held on this instance while the entry is added, even when target is a
        // different object.
        synchronized (this) {
            // A null datatype throws NullPointerException here, because it is switched on.
            switch (datatype) {
                // **** 照片类证据 ****//
                case IMAGE_JPEG:
                    mimeType = "image/jpeg";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addPhotoEvidence(type, content, bType, mimeType);
                    break;

                case IMAGE_GIF:
                    mimeType = "image/gif";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addPhotoEvidence(type, content, bType, mimeType);
                    break;

                case IMAGE_PNG:
                    mimeType = "image/png";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addPhotoEvidence(type, content, bType, mimeType);
                    break;

                // **** 语音类证据 ****//
                case MEDIA_WAVE:
                    mimeType = "media/wave";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addSoundEvidence(type, content, bType, mimeType);
                    break;

                case MEDIA_AIFF:
                    mimeType = "media/aiff";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addSoundEvidence(type, content, bType, mimeType);
                    break;

                case MEDIA_MIDI:
                    mimeType = "media/midi";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addSoundEvidence(type, content, bType, mimeType);
                    break;

                case MEDIA_AU:
                    mimeType = "media/au";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addSoundEvidence(type, content, bType, mimeType);
                    break;

                // **** 视频证据 ****//
                case MEDIA_3GPP:
                    mimeType = "media/3gpp";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addVideoEvidence(type, content, bType, mimeType);
                    break;

                case MEDIA_3GP:
                    mimeType = "media/3gp";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addVideoEvidence(type, content, bType, mimeType);
                    break;

                case MEDIA_3GP2:
                    mimeType = "media/3gp2";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addVideoEvidence(type, content, bType, mimeType);
                    break;

                case MEDIA_3G2:
                    mimeType = "media/3g2";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addVideoEvidence(type, content, bType, mimeType);
                    break;

                case MEDIA_M4V:
                    mimeType = "media/m4v";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addVideoEvidence(type, content, bType, mimeType);
                    break;

                case MEDIA_MP4:
                    mimeType = "media/mp4";
                    bioFeature = points.CertOID.BioFeature;
                    bioFeature.addVideoEvidence(type, content, bType, mimeType);
                    break;
                // Any other DataType returns this numeric code and adds nothing, but the
                // containers created above remain on the target.
                default:
                    // 不支持的数据类型
                    return 31000503;

            }
        }

        // The content is passed on without a null check, unlike SealSignObj.addPointsEvidence.
        return SealSignAPI.SUCCESS;
    }

    /**
     * @Title: encodeImage
     * @Description: 对手写签名图片进行编码
     */
    protected void encodeImage() {
        // Without a captured Bitmap, Image and ImageFMT keep their previous values.
        if (signature == null) return;
        try {
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            // Compresses to PNG in memory; PNG is lossless, so the quality value of 100 has no
            // effect.
            signature.compress(Bitmap.CompressFormat.PNG, 100, swapStream);
            swapStream.flush();
            // The Bitmap from setSignature is recycled here, so the caller cannot draw it
            // afterwards, and the cleared field makes a second call a no-op.
            signature.recycle();

            signature = null;
            // NO_WRAP produces a single-line Base64 string for the Image field.
            Image = Base64.encodeToString(swapStream.toByteArray(),
                    Base64.NO_WRAP);
            ImageFMT = "image/png";
            swapStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public int getCid() {
        return Cid;
    }

    /**
     * Reports the largest evidence index seen so far, or 1000 if none was larger.
     */
    public int getEviIndex() {
        return eviIndex;
    }

    /**
     * Only stores the reference; the Bitmap is not encoded until encodeImage runs.
     */
    public void setSignature(Bitmap signature) {
        this.signature = signature;
    }

}
