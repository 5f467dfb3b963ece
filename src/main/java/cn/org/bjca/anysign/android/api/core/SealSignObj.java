/*
 * Holds the settings and results for one seal signature: dialog and pen options that getWriteObj
 * copies into a BJCAAnySignSignatureObj for the handwriting screen, the Signer identity, and
 * Gson-@Expose fields such as Content, Format, SignType, RemarkArray and Points. After capture,
 * encodeSignatureImage turns the transient Bitmap into a Base64 PNG string in Content, and
 * decodeContent turns it back into bytes. addPointsEvidence lazily builds Points and its CertOID
 * and then appends evidence to it. setSignType stores the SignatureType as "0" or "1", and
 * getSignType maps that string back.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealCertOID;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealPlainData;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.Constants;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.core.BJCAAnySignAbsSingleInputApi;
import cn.org.bjca.anysign.core.BJCAAnySignSignatureObj;

import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 该类表示一个具体的签章对象。<br>
 * <p>
 * 该类存储了关于 1.签章参数如签章宽高和签名框最小行数，
 * 2.签章人如签章人证件、姓名，印章图片，
 * 3.签章摘要如原文摘要等，摘要加密算法，加密证书，
 * 4.签章点如签章点数据，签章点数据加密算法，加密证书。
 * </P>
 * @ClassName: SealSignObj
 */
public class SealSignObj {

    @Expose
    public int signIndex;

    @Expose
    public boolean IsTSS = false;

    /**
     * @Fields SingleDialogWidth: 单行手写签名框宽度
     */
    private static final int DEFAULT_SINGLE_WIDTH = 150;

    /**
     * @Fields SingleDialogHeight: 单行手写签名框高度
     */
    private static final int DEFAULT_SINGLE_HEIGHT = 120;

    /**
     * @Fields DialogWidth: 手写签名框宽度
     */
    private static final int DEFAULT_DIALOG_WIDTH = 800;

    /**
     * @Fields DialogHeight: 手写签名框高度
     */
    private static final int DEFAULT_DIALOG_HEIGHT = 600;

    /**
     * @Fields defaultLines: 多行手写框默认行数
     */
    private static final int DEFAULT_LINES = 2;

    /**
     * 单行手写签名框宽度
     */
    public int single_dialog_width = DEFAULT_DIALOG_WIDTH;

    /**
     * 单行手写签名框高度
     */
    public int single_dialog_height = DEFAULT_DIALOG_HEIGHT;

    /**
     * 签名图片宽度
     */
    public float single_width = DEFAULT_SINGLE_WIDTH;

    /**
     * 签名图片高度
     */
    public float single_height = DEFAULT_SINGLE_HEIGHT;

    /**
     * 多行手写框默认行数 <br>
     * <br>
     * 说明：多行输入框存在手写签名多签一行，默认为2行
     */
    public int lines = DEFAULT_LINES;

    protected CommentInputType mass_dlg_type = CommentInputType.WhiteBoard; //输入框类型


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
     * @Fields nessesary: 是否强制手写
     */
    public boolean nessesary = true;


    /**
     * 签名标题
     */
    public String title;

    /**
     * 标题字体开始位置标识
     */
    public int titleSpanFromOffset;
    /**
     * 标题字体结束位置标识
     */
    public int titleSpanToOffset;

    /**
     * Read by addPointsEvidence (IDType, IDNumber) and getWriteObj (UName), so it must be non-null
     * before either is called.
     */
    @Expose
    public Signer Signer = null;

    /**
     * @Fields Content(签名图片原文): 图片数据经BASE64编码后获得的字符串
     */
    @Expose
    protected String Content = null;

    /**
     * @Fields Format: 原文图片格式
     */
    @Expose
    protected String Format;

    /**
     * @Fields SignType(签名类型): 0:签名,1:签名+批注
     */
    @Expose
    protected String SignType;

    /*
     * 签名图片对象
     */
    protected transient Bitmap signature = null;

    /**
     * @Fields RemarkArray（批注列表）: 批注列表，用于记录签约方对已签合同的批注数据
     */
    @Expose
    protected ArrayList<SealCommentObj> RemarkArray;


    /**
     * @Fields enableSignatureRecording：默认开启手写记录
     */
    public boolean enableSignatureRecording = true;

    /**
     * 是否启用手写识别
     */
    public boolean isdistinguish = false;

    /**
     * 手写识别失败提示语
     */
    public String distinguishErrorText = "识别失败";

    /**
     * @Fields Points: 签章点对象
     */
    @Expose
    protected SealPlainData Points;

    /**
     * 用户自定义手写签章
     */
    public transient BJCAAnySignAbsSingleInputApi customSignature = null;


    /**
     * Only the index and signer are set here; every other option keeps its field default until the
     * caller changes it.
     */
    public SealSignObj(int signIndex, Signer signer) {
        this.signIndex = signIndex;
        this.Signer = signer;
    }

    /**
     * 添加证据(自定义签章图片证据) <br>
     *
     * @param sealSignObj 签章对象
     * @param type        证据添加列表索引
     * @param content     证据内容
     * @param dataType    数据类型
     * @param mimeType    MIME类型的字符串
     * @return
     */
    protected int addPointsEvidence(SealSignObj sealSignObj, int type, String content, DataType dataType, String mimeType) {

        // Points is created on first use and then reused, so evidence from repeated calls collects
        // in one container.
        if (sealSignObj.Points == null) sealSignObj.Points = new SealPlainData();
        SealPlainData points = sealSignObj.Points;
        // CertOID is filled only once, so the model, version, hash algorithm and signer IDs from
        // the first call are kept even if Signer changes later.
        if (points.CertOID == null) {
            points.CertOID = new SealCertOID();
            points.CertOID.PROModel = "MSDS";
            points.CertOID.Version = Constants.SealSign_Point_version;

            // The point hash algorithm follows the build's default certificate algorithm: RSA (any
            // case) selects the SHA1 constant and SM2 selects the SM3 constant; any other value
            // leaves Hashalg unset.
            if (AnySignBuild.SealSign_Default_Cert_EncAlg.equalsIgnoreCase("RSA") || AnySignBuild.SealSign_Default_Cert_EncAlg == "RSA") {
                points.CertOID.Hashalg = Constants.SealSign_Default_Point_HashAlg_SHA1;
            } else if (AnySignBuild.SealSign_Default_Cert_EncAlg.equalsIgnoreCase("SM2") || AnySignBuild.SealSign_Default_Cert_EncAlg == "SM2") {
                points.CertOID.Hashalg = Constants.SealSign_Default_Point_HashAlg_SM3;
            }
            // Copies the signer's ID type and number into the certificate block, which needs a
            // non-null Signer.
            points.CertOID.IDType = sealSignObj.Signer.IDType;
            points.CertOID.IDNumber = sealSignObj.Signer.IDNumber;
        }

        // The null-content check runs after the containers are created, so a null content returns
        // the error code but leaves Points and CertOID in place.
        synchronized (this) {
            if (content == null) {
                return SealSignAPI.ERROR_ADD_EVIDENCE_NULL_CONTENT;
            }
            // The type argument is passed to CertOID.addEvidence as the evidence index, together
            // with the content, data type and MIME string.
            points.CertOID.addEvidence(type, content, dataType, mimeType);
        }
        return SealSignAPI.SUCCESS;
    }

    /**
     * @Title: getSignType
     * @Description: 返回签名类型
     */
    protected SignatureType getSignType() {

        // "0" maps to SIGN_TYPE_SIGN and "1" to SIGN_TYPE_SIGN_COMMENT; SignType must already be
        // set, because equals is called on it.
        if ((SignType.equals("0") || SignType == "0")) {
            return SignatureType.SIGN_TYPE_SIGN;
        }

        if ((SignType.equals("1") || SignType == "1")) {
            return SignatureType.SIGN_TYPE_SIGN_COMMENT;
        }

        // Any other stored string yields null, so callers must handle a missing type.
        return null;
    }


    /**
     * @Title: setSignType
     * @Description: 设置一个对象的签名属性
     */
    protected void setSignType(SignatureType signatureType) {

        // Only the two known types change SignType; a null argument throws NullPointerException
        // because it is switched on.
        switch (signatureType) {
            case SIGN_TYPE_SIGN_COMMENT:
                SignType = "1";
                break;
            case SIGN_TYPE_SIGN:
                SignType = "0";
                break;
            default:
                return;
        }
    }

    /**
     * @Title: encodeSignatureImage
     * @Description: 对签名图片进行编码
     */
    protected void encodeSignatureImage() {
        // With no Bitmap there is nothing to encode, and Content keeps whatever it held before.
        if (signature == null) return;
        try {
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            // Writes the bitmap as PNG into memory; PNG is lossless, so the quality value of 100
            // has no effect.
            signature.compress(Bitmap.CompressFormat.PNG, 100, swapStream);
            swapStream.flush();
            // The bitmap is recycled and the field cleared, so a second call returns early and
            // only Content holds the image afterwards.
            signature.recycle();

            signature = null;
            // NO_WRAP gives a single-line Base64 string, and decodeContent uses the same flag to
            // reverse it.
            Content = Base64.encodeToString(swapStream.toByteArray(), Base64.NO_WRAP);
            Format = "image/png";
            swapStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no image has been encoded yet.
     */
    protected byte[] decodeContent() {
        if (Content == null) return null;
        return Base64.decode(Content, Base64.NO_WRAP);
    }

    /**
     * 创建印章图像生成需要的数据
     *
     * @param obj
     * @return
     */
    public BJCAAnySignSignatureObj getWriteObj(SealSignObj obj) {

        // All values come from the obj parameter, not from this instance.
        BJCAAnySignSignatureObj signatureObj = new BJCAAnySignSignatureObj();
        signatureObj.signName = obj.Signer.UName;

        // 是否开启手写记录（默认开启）
        signatureObj.enableSignatureRecording = obj.enableSignatureRecording;

        // 签名笔触颜色（默认黑色）
        signatureObj.penColor = obj.penColor;

        // 签名标题（非必输，若为空则不添加标题）
        if (!"".equals(obj.title) && obj.title != null) {
            // The title is copied only when it is neither null nor empty, so the handwriting
            // screen shows no title otherwise.
            signatureObj.title = obj.title;
        }

        // 签名标题字体起始位置与终止位置（非必输）
        if (obj.titleSpanToOffset > 0) {
            // Both offsets are copied only when the end offset is positive; for example, 0 to 4
            // copies both, while an end offset of 0 leaves the target's own values.
            signatureObj.titleSpanFromOffset = obj.titleSpanFromOffset;
            signatureObj.titleSpanToOffset = obj.titleSpanToOffset;
        }

        // 笔触大小（默认6）
        signatureObj.penSize = obj.penSize;

        // 手写识别错误提示语
        signatureObj.distinguishErrorText = obj.distinguishErrorText;
        // 是否启用签名识别（默认不启用）
        signatureObj.isdistinguish = obj.isdistinguish;

        // antialias, nessesary, lines and the dialog sizes are not copied into the result.
        return signatureObj;
    }
}
