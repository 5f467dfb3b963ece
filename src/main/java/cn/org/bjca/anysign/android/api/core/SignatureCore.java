/*
 * Holds the state of one signing session. It registers signature, comment, data, seal and
 * original-content objects in the shared AnySignMemcache, checks them, starts signature and
 * comment capture, and saves or restores the collected signatures and comments as encrypted JSON.
 * Callers pass position numbers; each is shifted by a fixed offset (200 for signatures, 300 for
 * comments, 500 for data) to form the Cid that keys the cache lists, and every lookup must apply
 * the same offset. Methods return 0 on success or an integer code, and most first check mInited,
 * which the constructor sets and release clears. validateSign gates both upload datagram getters
 * and needs a prior successful setHintSerial.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.core.AnysignMemcacheR3;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.storage.AnySignStore;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.config.PermissionList;
import cn.org.bjca.anysign.core.UI.SignatureSpan;
import cn.org.bjca.anysign.android.api.core.core.bean.DataObjDescripter;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.ContextID;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.util.Checksum;
import cn.org.bjca.anysign.android.api.core.util.SealRecorder;
import cn.org.bjca.anysign.android.api.core.util.codec.BytesEncoder;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;
import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

import com.bjca.xinshoushu.utils.EncryptEngine;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class SignatureCore {
    /*
     * 此参数对应的签名值为200，意为第201个签章
     */
    private final int signatureOffset = 200;
    /*
     * 此参数对应的留言值为300，意为第301个留言
     */
    private final int commentOffset = 300;
    /*
     * 此参数对应的数据区偏移量为500
     */
    private final int dataOffset = 500;
    /*
     * SDK版本
     */
    private final String version = "AnySignMiniCoreV2.4.6";
    /*
     * Activity是否正在显示标识
     */
    private boolean mIsShowing = false;
    /*
     * 检查是否初始化
     */
    private boolean mInited = false;
    /*
     * TID是否存在，此标识用于确认是否走完前置流程
     */
    private boolean mTidExists = false;
    /*
     * cid 起始偏移标签结束偏移标签是否存在
     */
    private boolean mSpanValid = true;
    /*
     * TID的最大长度
     */
    private final int TID_MAX_LEN = 20;
    /*
     * 上次startSignature或者showcomment的时间戳,禁止在短时间内连续发起签名
     */
    private long mTime = 0;
    /**
     * Value in milliseconds, compared with the gap between System.currentTimeMillis() and mTime.
     * Both startSignature overloads and showComment share mTime, so a comment requested 500 ms
     * after a signature is refused. Each of these calls records its timestamp before its other
     * checks, so even a call that then fails starts a new 1000 ms window.
     */
    private static final int mTime_limit = 1000;//1秒内不能连续调用签名或者留言


    /**
     * Taken from AnySignMemcache.getInstance(); every lookup below reads its lists directly, so
     * changes made here go straight into that cache object.
     */
    private AnySignMemcache memcache;
    private ConfigManager configManager;
    /**
     * Set by saveSession and restoreSession; persist uses it as the store id and uses key's bytes
     * as the encryption key, so both must be assigned before persist runs.
     */
    private String strAppendID;
    private String key;
    /**
     * Sparse数组中存储FaceSpan对应关系
     */
    private SparseArray<SignatureSpan[]> faceSpans;

    /**
     * Context对象
     */
    private Context context;

    /**
     * Core初始化流程
     */
    protected SignatureCore(Context context) {

        // Set up before the config work below so the span array exists even if a later step
        // throws.
        faceSpans = new SparseArray<SignatureSpan[]>();

        this.context = context;

        this.memcache = AnySignMemcache.getInstance();
        this.configManager = ConfigManager.getInstance(context);
        // 清空configManager缓冲
        configManager.clearBuffer();

        // For each missing permission, padding to 55 characters with a leading "| " and a trailing
        // "|" lines the names up inside the dashed box written to the log.
        ArrayList<String> lst = configManager.getUnsupportedPermissions();
        if (lst != null && lst.size() != 0) {
            String strWarn = "";
            AnySignLogger.w("--------------------------------------------------------");
            AnySignLogger.w(String.format("%-55s|\n", "| AnySign requires permissions:"));
            AnySignLogger.w(String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
            AnySignLogger.w("--------------------------------------------------------");
            for (String i : lst) {
                strWarn += String.format("%-55s|\n", "| " + i);
            }
            AnySignLogger.w(strWarn);
            AnySignLogger.w("--------------------------------------------------------");
            // The same boxed text is also passed to saveLogIfDebug whenever at least one
            // permission is missing.
            AnySignLogger.saveLogIfDebug(strWarn, true);// 有权限不足直接打印log
        }
        // Called even when the list is null or empty, so the permission list always reflects the
        // latest check.
        PermissionList.setUnsupportedList(lst);
        // Set last, so the object reports itself initialized only after the config buffer is
        // cleared and the permission list is recorded.
        mInited = true;
    }


    /**
     * 将DataType转换成相应的String值
     */
    private String getMimeType(DataType type) {
        // Any DataType not listed here falls to the default and is labelled "image/png".
        switch (type) {
            case IMAGE_JPEG:
                return "image/jpeg";
            case IMAGE_GIF:
                return "image/gif";
            case MEDIA_AU:
                return "media/au";
            case MEDIA_AIFF:
                return "media/aiff";
            case MEDIA_WAVE:
                return "media/wave";
            case MEDIA_MIDI:
                return "media/midi";
            case MEDIA_MP4:
                return "media/mp4";
            case MEDIA_M4V:
                return "media/m4v";
            case MEDIA_3G2:
                return "media/3g2";
            case MEDIA_3GP2:
                return "media/3gp2";
            case MEDIA_3GP:
                return "media/3gp";
            case MEDIA_3GPP:
                return "media/3gpp";
            default:
                return "image/png";
        }
    }

    /**
     * 将OriginalContent对象放入内存中处理
     */
    private void putContent(OriginalContent content) {
        // Replaces the cache data entry whose Cid equals content.Cid, or appends when none
        // matches. Cid is used as given, with no offset added. OriginalContent is stored in the
        // same list as DataObj entries.
        int i;
        boolean isSet = false;
        ArrayList<DataObj> dataObjs = memcache.getDatas();
        for (i = 0; i < dataObjs.size(); i++) {
            if (dataObjs.get(i).Cid == content.Cid) {
                dataObjs.set(i, content);
                isSet = true;
                return;
            }
        }
        if (!isSet) {
            dataObjs.add(content);
        }

    }

    /**
     * 持久化数据至本地数据库中
     */
    private boolean persist() {
        AnySignStore store = AnySignStore.getInstance(context);
        // Each flag turns true when its list is empty or no element has an Image. The loop sets
        // the flag only when it reaches the last index without breaking: with three signatures
        // where only the second has an Image, it breaks at i = 1 and the flag stays false.
        boolean isNoSignatureImage = false, isNoCommentImage = false;
        AnySignMemcache memcache = this.memcache;
        ArrayList<SignatureObj> signatureObjs = memcache.getSignatureObjs();
        ArrayList<CommentObj> commentObjs = memcache.getCommentObjs();

        // 判断是否存在有效的签名或留言
        //------------ begin
        if (signatureObjs.isEmpty()) {
            isNoSignatureImage = true;
        } else {
            for (int i = 0; i < signatureObjs.size(); i++) {
                SignatureObj signatureObj = signatureObjs.get(i);
                if (signatureObj.Image != null) {
                    break;
                }
                if (i == signatureObjs.size() - 1) {
                    isNoSignatureImage = true;
                }
            }
        }
        if (commentObjs.isEmpty()) {
            isNoCommentImage = true;
        } else {
            for (int i = 0; i < commentObjs.size(); i++) {
                CommentObj commentObj = commentObjs.get(i);
                if (commentObj.Image != null) {
                    break;
                }
                if (i == commentObjs.size() - 1) {
                    isNoCommentImage = true;
                }
            }
        }
        //----------------- end

        if (isNoSignatureImage && isNoCommentImage) {
            return false;
        } else {
            try {
                Gson gson = new Gson();
                // strAppendID has already been set by saveSession before it calls this method.
                String sid = strAppendID;
                SignatureCollection signatureCollection = new SignatureCollection();

                // 添加签名与留言对象
                //------------------begin
                if (!signatureObjs.isEmpty()) {
                    // All entries go into the collection, including those without an Image.
                    for (int i = 0; i < signatureObjs.size(); i++) {
                        SignatureObj signatureObj = signatureObjs.get(i);
                        signatureCollection.addSignature(signatureObj);
                    }
                }
                if (!commentObjs.isEmpty()) {
                    for (int i = 0; i < commentObjs.size(); i++) {
                        CommentObj commentObj = commentObjs.get(i);
                        signatureCollection.addComment(commentObj);
                    }
                }
                //--------------------end

                store.delete(sid, true, false);
                // The payload is the Gson JSON of the collection, encrypted with the bytes of key.
                // It is stored with a type descriptor for SignatureCollection, which
                // restoreSession later maps back to a class to parse the JSON.
                store.save(sid, DataObjDescripter.getDescriptionFromClass(signatureCollection.getClass()), EncryptEngine.bjcaEncrypt(gson.toJson(signatureCollection).getBytes(), key.getBytes()), false, false);
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the id is marked as failed in the store and false is returned,
                // which saveSession turns into 31000902.
                store.markFailed(strAppendID, false, true, true);
                return false;
            }
        }
        return true;

    }

    /**
     * Checks run in order: initialization, then a hint serial from setHintSerial, then each
     * signature. A required signature (nessesary) with no Image fails at once. Otherwise at least
     * one signed entry must have a Cid that ContextID.isSingleInput accepts. Example: one optional
     * unsigned entry plus one signed single-input entry gives 0, and an empty list gives 31000602.
     */
    protected int validateSign() {
        if (!mInited) {
            return 31000101;
        }
        if (!mTidExists) {
            return 31000202;
        }

        AnySignMemcache memcache = this.memcache;
        ArrayList<SignatureObj> signatureObjs = memcache.getSignatureObjs();
        boolean isUserSignatureExists = false;

        /**
         * 验证必签信息是否提交
         * */
        SignatureObj signatureObj;
        for (int i = 0; i < signatureObjs.size(); i++) {
            signatureObj = signatureObjs.get(i);
            if (signatureObj.Image == null && signatureObj.nessesary) {
                return 31000601;
            }
            if (signatureObj.Image != null && ContextID.isSingleInput(signatureObj.Cid)) {
                isUserSignatureExists = true;
            }
        }
        if (!isUserSignatureExists) {
            return 31000602;
        }
        return 0;
    }

    /**
     * Throttle check first, then initialization, then a search for the signature registered at
     * iPosId. Its title span is checked before capture is started through SealRecorder.
     */
    protected int startSignature(int iPosId) {
        if (System.currentTimeMillis() - mTime < mTime_limit) {
            return 31000908;
        }
        mTime = System.currentTimeMillis();

        if (!mInited) {
            return 31000101;
        }
        /*
         * cid的递增值为200
         */
        int cid = iPosId + signatureOffset;
        boolean isExists = false;
        // Reset on every call so an invalid span from an earlier attempt does not block a later
        // one. An object without a title leaves it true.
        mSpanValid = true;
        ArrayList<SignatureObj> signatureObjs;
        SignatureObj signatureObj;
        AnySignMemcache memcache = this.memcache;
        // 判断SignatureObjs中是否存在签名信息
        signatureObjs = memcache.getSignatureObjs();
        for (int i = 0; i < signatureObjs.size(); i++) {
            signatureObj = signatureObjs.get(i);
            if (signatureObj.Cid == cid) {
                isExists = true;
                if (signatureObj.title != null) {
                    // A title span is accepted only when 0 <= from <= to < title.length(). With a
                    // title of length 10, from 2 and to 9 passes, while to 10 gives 31000411. An
                    // object without a title passes.
                    if (signatureObj.titleSpanFromOffset < 0 || signatureObj.titleSpanFromOffset > signatureObj.titleSpanToOffset || signatureObj.titleSpanToOffset >= signatureObj.title.length()) {
                        mSpanValid = false;
                    } else {
                        mSpanValid = true;
                    }
                }
                break;
            }

        }
        if (!isExists) {
            return 31000406;
        }

        if (!mSpanValid) {
            return 31000411;
        }
        if (this.memcache == null) {
            return 31000412;
        }
        // Passes the offset Cid, not iPosId, together with the fixed tag "sps".
        SealRecorder.startSign(context, cid, "sps");
        return 0;

    }

    /**
     * Returns 0 when a signature has been registered at iPosNo + 200, and 31000406 otherwise. The
     * Image is not checked, so an unsigned entry still counts as existing.
     */
    protected int checkSignatureExists(int iPosNo, int iPosType) {
        if (!mInited) {
            return 31000101;
        }
        ArrayList<SignatureObj> signatureObjs;// 当前该页面所有的签名对象
        SignatureObj signatureObj = null;
        AnySignMemcache memcache = this.memcache;
        // 判断SignatureObjs中是否存在签名信息
        signatureObjs = memcache.getSignatureObjs();
        int cid = iPosNo + signatureOffset;
        for (SignatureObj item : signatureObjs) {
            if (item.Cid == cid) {
                signatureObj = item;
                break;
            }
        }
        if (signatureObj == null) {
            return 31000406;
        }
        return 0;

    }

    /**
     * Evidence can be added only to a registered signature that has not been signed yet. Once its
     * Image is set, 31000501 is returned. A null or empty string returns 31000504.
     */
    protected int addBioEvidence(int iPosId, int objId, String evidence, BioType bioType, DataType dataType) {
        if (!mInited) {
            return 31000101;
        }

        ArrayList<SignatureObj> signatureObjs;// 当前该页面所有的签名对象
        SignatureObj signatureObj = null;
        AnySignMemcache memcache = this.memcache;
        signatureObjs = memcache.getSignatureObjs();
        int cid = iPosId + signatureOffset;// 获取签名id
        Iterator<SignatureObj> iterator = signatureObjs.iterator();
        while (iterator.hasNext()) {
            SignatureObj item = iterator.next();
            if (item.Cid == cid) {
                signatureObj = item;
                break;
            }
        }
        if (signatureObj == null) {
            // 表示指定id的签名信息不存在
            return 31000406;
        }
        if (signatureObj.Image != null) {
            return 31000501;//已签名或者走签章接口，不能再添加外部签名凭证项
        }
        if (evidence == null || evidence.length() <= 0) {
            return 31000504;
        }
        // The result comes from SignatureObj.addBioEvidence, which receives the matched object
        // itself as its first argument.
        return signatureObj.addBioEvidence(signatureObj, objId, evidence, bioType, dataType);
    }

    /**
     * Byte-array form of the method above. It differs in the empty-input code (31000502) and in
     * encoding the bytes with BytesEncoder before the same delegation, so both forms hand text to
     * SignatureObj.
     */
    protected int addBioEvidence(int iPosId, int objId, byte[] evidence, BioType bioType, DataType dataType) {
        if (!mInited) {
            return 31000101;
        }

        ArrayList<SignatureObj> signatureObjs;// 当前该页面所有的签名对象
        SignatureObj signatureObj = null;
        AnySignMemcache memcache = this.memcache;
        signatureObjs = memcache.getSignatureObjs();
        int cid = iPosId + signatureOffset;
        Iterator<SignatureObj> iterator = signatureObjs.iterator();
        while (iterator.hasNext()) {
            SignatureObj item = iterator.next();
            if (item.Cid == cid) {
                signatureObj = item;
                break;
            }
        }
        if (signatureObj == null) {
            // 表示指定id的签名信息不存在
            return 31000406;
        }
        if (signatureObj.Image != null) {
            return 31000501;//已签名或者走签章接口，不能再添加外部签名凭证项
        }
        if (evidence == null || evidence.length <= 0) {
            return 31000502;
        }

        return signatureObj.addBioEvidence(signatureObj, objId, BytesEncoder.encode(evidence), bioType, dataType);
    }


    /**
     * Same flow as the single-argument overload. It also writes the camera, face detection and
     * evidence flags into the matched object, then checks the title span.
     */
    protected int startSignature(int iPosId, boolean bOpenCamera, boolean bDetection, boolean isAddEvidenceFragment) {
        if (System.currentTimeMillis() - mTime < mTime_limit) {
            return 31000908;
        }
        mTime = System.currentTimeMillis();

        if (!mInited) {
            return 31000101;
        }
        /*
         * cid的递增值为200
         */
        int cid = iPosId + signatureOffset;
        boolean isExists = false;
        mSpanValid = true;
        ArrayList<SignatureObj> signatureObjs;
        SignatureObj signatureObj;
        AnySignMemcache memcache = this.memcache;
        // 判断SignatureObjs中是否存在签名信息
        signatureObjs = memcache.getSignatureObjs();
        for (int i = 0; i < signatureObjs.size(); i++) {
            signatureObj = signatureObjs.get(i);
            if (signatureObj.Cid == cid) {
                isExists = true;
                // 用户自己的参数设置给SignatureObjs里面字段
                signatureObj.openCamera = bOpenCamera;
                signatureObj.openFaceDetection = bDetection;
                signatureObj.isAddEvidence = isAddEvidenceFragment;
                if (signatureObj.title != null) {
                    if (signatureObj.titleSpanFromOffset < 0 || signatureObj.titleSpanFromOffset > signatureObj.titleSpanToOffset || signatureObj.titleSpanToOffset >= signatureObj.title.length()) {
                        mSpanValid = false;
                    } else {
                        mSpanValid = true;
                    }
                }
                break;
            }

        }
        if (!isExists) {
            return 31000406;
        }

        if (!mSpanValid) {
            return 31000411;
        }
        if (this.memcache == null) {
            return 31000412;
        }
        SealRecorder.startSign(context, cid, "sps");
        return 0;
    }

    /**
     * Stores Base64 (NO_WRAP) data with the MIME string from getMimeType under Cid iPosId + 500,
     * which ContextID.isDataInput must accept, otherwise 31000801 is returned. Example: iPosId 3
     * with IMAGE_JPEG gives Cid 503 and Format "image/jpeg".
     */
    protected int setData(int iPosId, byte[] data, DataType type) {
        if (!mInited) {
            return 31000101;
        }
        int cid = iPosId + dataOffset;
        boolean isSet = false;
        String dataFormat = getMimeType(type);

        if (ContextID.isDataInput(cid)) {

            int i = 0;
            ArrayList<DataObj> dataObjs = memcache.getDatas();
            for (i = 0; i < dataObjs.size(); i++) {
                if (dataObjs.get(i).Cid == cid) {
                    // An existing entry keeps its other fields, including nessesary, and only Data
                    // and Format change.
                    dataObjs.get(i).Data = Base64.encodeToString(data, Base64.NO_WRAP);
                    dataObjs.get(i).Format = dataFormat;
                    isSet = true;
                    return 0;
                }
            }

            if (!isSet) {
                DataObj dataObj = new DataObj();
                dataObj.Cid = cid;
                dataObj.Format = dataFormat;
                // Entries created here are always marked required.
                dataObj.nessesary = true;
                dataObj.Data = Base64.encodeToString(data, Base64.NO_WRAP);
                dataObjs.add(dataObj);
                return 0;
            }


        }
        return 31000801;
    }

    /**
     * Seal objects are keyed by AppName, not by Cid: a seal with the same AppName as a cached one
     * replaces it, and any other is appended. Signer and CachetSignRule must be non-null.
     */
    protected int setCachetObj(CachetObj ch) {
        if (!mInited) {
            return 31000101;
        }
        if (ch == null || ch.Signer == null || ch.CachetSignRule == null) {
            return 31000701;
        }
        boolean isSet = false;

        ArrayList<CachetObj> cachetObjs = memcache.getCachets();
        int i = 0;
        for (i = 0; i < cachetObjs.size(); i++) {
            CachetObj cachetObj = cachetObjs.get(i);
            if (cachetObj.AppName.equals(ch.AppName)) {
                cachetObjs.set(i, ch);
                isSet = true;
                return 0;
            }
        }
        if (!isSet) {
            memcache.getCachets().add(ch);
        }
        return 0;
    }

    protected int setComment(CommentObj cobj) {
        if (!mInited) {
            return 31000101;
        }
        if (cobj.Signer == null) {
            return 31000401;
        }
        if (cobj.SignRule == null) {
            return 31000402;
        }

        // Validation depends on the rule type. A keyword rule needs a non-empty KW, a server-side
        // config rule needs a non-empty Tid, and a coordinate rule needs the checks below. Other
        // types pass without checks.
        switch (cobj.SignRule.mSignRuleType) {
            case TYPE_KEY_WORD:
                if (cobj.SignRule.KWRule == null || cobj.SignRule.KWRule.KW == null || cobj.SignRule.KWRule.KW.length() == 0) {
                    return 31000408;
                }
                break;
            case TYPE_USE_SERVER_SIDE_CONFIG:
                if (cobj.SignRule.Tid == null || cobj.SignRule.Tid.length() == 0) {
                    return 31000410;
                }
                break;
            case TYPE_XYZ:
                // Every edge must be non-negative, with Top >= Bottom and Right >= Left. Example:
                // Left 10, Right 100, Top 200, Bottom 50 passes, while Top 50 with Bottom 200
                // returns 31000409.
                if (cobj.SignRule.XYZRule == null || cobj.SignRule.XYZRule.Left < 0
                        || cobj.SignRule.XYZRule.Right < 0 || cobj.SignRule.XYZRule.Top < 0
                        || cobj.SignRule.XYZRule.Bottom < 0

                        || cobj.SignRule.XYZRule.Top < cobj.SignRule.XYZRule.Bottom

                        || cobj.SignRule.XYZRule.Right < cobj.SignRule.XYZRule.Left) {
                    return 31000409;
                }
                break;
            default:
                break;
        }

        int cid = cobj.Cid + commentOffset;// 计算出的新的cid是为了确定对应入的位置是传签名还是传留言
        boolean isSet = false;
        if (ContextID.isMassInput(cid)) {
            ArrayList<CommentObj> commentObjs = memcache.getCommentObjs();
            // The caller's object is changed in place to hold the offset Cid, and only when
            // isMassInput accepts it. A comment for position 2 is stored and later found under Cid
            // 302.
            cobj.Cid = cobj.Cid + commentOffset;
            int i = 0;
            for (i = 0; i < commentObjs.size(); i++) {
                CommentObj commentObj = commentObjs.get(i);
                if (commentObj.Cid == cobj.Cid) {
                    commentObjs.set(i, cobj);
                    isSet = true;
                    return 0;
                }
            }
            if (!isSet) {
                commentObjs.add(cobj);
            }
            return 0;
        } else {
            return 31000405;
        }
    }

    /**
     * Unlike setData, no offset is added, so the caller supplies the final Cid. Entries with a
     * matching Cid are replaced, others appended.
     */
    public int addDataObj(DataObj dataObj) {
        if (!mInited) {
            return 31000101;
        }
        ArrayList<DataObj> dataObjs = memcache.getDatas();
        if (dataObjs == null || dataObjs.size() == 0) {
            // When the list is empty the object is added here, then the loop below finds that same
            // entry by Cid and sets it on itself, so it is not added twice.
            dataObjs.add(dataObj);
        }
        for (int i = 0; i < dataObjs.size(); i++) {
            if (dataObj.Cid == dataObjs.get(i).Cid) {
                dataObjs.set(i, dataObj);
                return 0;
            }
        }
        dataObjs.add(dataObj);
        return 0;
    }

    /**
     * PDFCrdRule must be set. The object's contents go into the cache's content data, then
     * putContent stores the object itself under its own Cid, with no offset.
     */
    protected int setOriginalContent(OriginalContent orc) {
        if (!mInited) {
            return 31000101;
        }
        if (orc.PDFCrdRule == null) {
            return 31000302;
        }
        if (orc != null) {
            memcache.addContentDatas(orc.getContents());
            putContent(orc);
            return 0;
        }
        return 31000301;
    }

    /**
     * Same validation as setComment, with the signature offset 200 and ContextID.isSingleInput
     * deciding whether the Cid is accepted.
     */
    protected int setSignature(SignatureObj sigObj) {
        if (!mInited) {
            return 31000101;
        }
        if (sigObj.Signer == null) {
            return 31000401;
        }
        if (sigObj.SignRule == null) {
            return 31000402;
        }
        switch (sigObj.SignRule.mSignRuleType) {
            case TYPE_KEY_WORD:
                if (sigObj.SignRule.KWRule == null || sigObj.SignRule.KWRule.KW == null || sigObj.SignRule.KWRule.KW.length() == 0) {
                    return 31000408;
                }
                break;
            case TYPE_USE_SERVER_SIDE_CONFIG:
                if (sigObj.SignRule.Tid == null || sigObj.SignRule.Tid.length() == 0) {
                    return 31000410;
                }
                break;
            case TYPE_XYZ:
                if (sigObj.SignRule.XYZRule == null || sigObj.SignRule.XYZRule.Left < 0
                        || sigObj.SignRule.XYZRule.Right < 0 || sigObj.SignRule.XYZRule.Top < 0
                        || sigObj.SignRule.XYZRule.Bottom < 0

                        || sigObj.SignRule.XYZRule.Top < sigObj.SignRule.XYZRule.Bottom

                        || sigObj.SignRule.XYZRule.Right < sigObj.SignRule.XYZRule.Left) {
                    return 31000409;
                }
                break;
            default:
                break;
        }
        /* cid的递增值为200*/
        int cid = sigObj.Cid + signatureOffset;// 计算出的新的cid是为了确定对应入的位置是传签名还是传留言

        boolean isSet = false;
        if (ContextID.isSingleInput(cid)) {
            ArrayList<SignatureObj> signatureObjs = memcache.getSignatureObjs();
            // The caller's object is changed in place only after isSingleInput accepts the shifted
            // value: position 1 becomes Cid 201.
            sigObj.Cid = sigObj.Cid + signatureOffset;
            int i = 0;
            for (i = 0; i < signatureObjs.size(); i++) {
                SignatureObj signatureObj = signatureObjs.get(i);
                if (signatureObj.Cid == sigObj.Cid) {
                    signatureObjs.set(i, sigObj);
                    isSet = true;
                    return 0;
                }
            }
            if (!isSet) {
                signatureObjs.add(sigObj);
            }
            return 0;
        } else {
            return 31000405;
        }
    }

    /**
     * Forwards the capture object to the shared OCR object without checking initialization, and
     * returns 0 in every case.
     */
    public int setOCRCapture(BJCAAnySignOCRCapture ocrcap) {
        BJCAAnySignOCRObj.getSingleton().setOCRCapture(ocrcap);
        return 0;
    }

    protected int setHintSerial(String tid) {
        /** tid为空，直接报错 */
        if (!mInited) {
            return 31000101;
        }
        if (tid == null || tid.equals("")) {
            return 31000202;

        } else if (tid.length() <= TID_MAX_LEN && !Pattern.compile("(?i)[a-z]").matcher(tid).find()) {// 判断长度是否满足规范以及是否有字母
            memcache.setHintSerial(tid);
            // validateSign needs this flag, so without a successful call here neither upload
            // datagram can be produced.
            mTidExists = true;
            return 0;
        }
        return 31000201;
    }

    /**
     * Reverses getCacheDatas. strJson is Base64 (DEFAULT) text of the encrypted JSON, and
     * appendId's bytes act as the decryption key, so it must equal the key passed to
     * getCacheDatas.
     */
    protected int restoreCache(String strJson, String appendId) {
        int iErr = 0;
        if (!mInited) {
            return 31000101;
        }
        if (strJson == null || appendId == null) {
            return 31000903;
        }

        try {
            Gson gson = new Gson();
            byte[] appKey = appendId.getBytes();

            /**
             * 清空暂存的验证码和bitmap
             * */
            faceSpans.clear();
            configManager.setBitmapBuffer(null);
            configManager.setHintSerial(null);

            SignatureCollection collection = new SignatureCollection();

            collection = gson.fromJson(new String(EncryptEngine.bjcaDecrypt(Base64.decode(strJson, Base64.DEFAULT), appKey)), SignatureCollection.class);
            if (!collection.getSignatures().isEmpty()) {
                ArrayList<SignatureObj> signatures = collection.getSignatures();
                for (int i = 0; i < signatures.size(); i++) {
                    // Restored entries overwrite cache entries by list index, not by Cid. The
                    // cache must already hold at least as many entries in the same order. If an
                    // index is missing, the exception is caught and 31000903 is returned.
                    memcache.getSignatureObjs().set(i, signatures.get(i));
                }
            }
            if (!collection.getComments().isEmpty()) {
                ArrayList<CommentObj> comments = collection.getComments();
                for (int i = 0; i < comments.size(); i++) {
                    memcache.getCommentObjs().set(i, comments.get(i));
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            iErr = 31000903;
        }
        return iErr;

    }

    /**
     * Replaces the cache's whole original-content list; a null or empty list returns 31000907.
     */
    protected int setOriginalContents(ArrayList<OriginalContent> orcs) {
        if (!mInited) {
            return 31000101;
        }
        // 检测orcs合法性
        if (orcs == null || orcs.size() == 0) {
            return 31000907;
        }

        // 设置到memcache
        memcache.setOriginalContents(orcs);
        return 0;
    }

    /*********************************** 获取数据流部分 ***************************************************/
    /**
     * 获取联合报文
     */
    protected List<String> getBatchUploadDataGram(AnysignMemcacheR3 inputCarrier) {
        // Any non-zero validation code is reduced to null, so callers see only that the datagram
        // could not be built.
        if (validateSign() != 0) {
            return null;
        }
        return GenUtil.getBatchUploadDataGram(context, inputCarrier, configManager, memcache);
    }

    @Deprecated
    protected void setContext(Context context) {
        // A null context is ignored, and a non-null one also updates configManager so the two stay
        // in step.
        if (null != context) {
            this.context = context;
            configManager.setContext(context);
        }
    }

    protected void setResultListener(OnSignatureResultListener listener) {
        this.memcache.setListener(listener);
    }

    /**
     * mIsShowing blocks a second call that arrives while this one is running. It is set before the
     * lookup and reset on every return path after that, including right after the comment activity
     * is launched.
     */
    protected int showComment(int iPosNo) {
        if (System.currentTimeMillis() - mTime < mTime_limit) {
            return 31000908;
        }
        mTime = System.currentTimeMillis();

        if (!mInited) {
            return 31000101;
        }
        Log.i("mIsShowing:", "" + mIsShowing);
        if (mIsShowing) {
            return 31000403;
        }
        mIsShowing = true;
        int cid = iPosNo + commentOffset;
        boolean isExists = false;
        Iterator<CommentObj> iterator = memcache.getCommentObjs().iterator();

        while (iterator.hasNext()) {
            CommentObj commentObj = iterator.next();
            if (commentObj.Cid == cid) {
                isExists = true;
                break;
            }
        }

        if (!isExists) {
            mIsShowing = false;
            return 31000406;
        }
        AnySignMemcache memcache = this.memcache;

        if (memcache == null) {
            mIsShowing = false;
            return 31000412;
        }

        CommentActivity.JumpActivity(context, cid, memcache);
        mIsShowing = false;
        return 0;
    }

    /**
     * The id and key are stored in the fields before persist, which reads them from there. They
     * stay set even when persist fails and 31000902 is returned.
     */
    protected int saveSession(String strAppendId, String strAESKey) {
        if (!mInited) {
            return 31000101;
        }
        if (strAppendId == null || strAESKey == null || strAppendId.equals("") || strAESKey.equals("")) {
            return 31000901;
        }

        this.strAppendID = strAppendId;
        this.key = strAESKey;
        if (persist()) {
            return 0;
        } else {
            return 31000902;
        }

    }

    /**
     * Same gate as getBatchUploadDataGram, with the datagram built from the config manager and
     * cache alone.
     */
    protected Object getMSPSUploadDataGram() {
        if (validateSign() != 0) {
            return null;
        }
        return GenUtil.getMSPSUploadDataGram(context, configManager, memcache);
    }

    /**
     * Uses the same image check and the same collection as persist, but returns the encrypted JSON
     * as Base64 (DEFAULT) text instead of writing it to the store. Failures return null and are
     * logged only as code strings. A null key throws inside the try and also yields null.
     */
    protected String getCacheDatas(String strAESKey) {
        if (!mInited) {
            AnySignLogger.w("getCacheDatas31000101");
            return null;
        }

        boolean isNoSignatureImage = false, isNoCommentImage = false;
        AnySignStore.getInstance(context);
        AnySignMemcache memcache = this.memcache;
        ArrayList<SignatureObj> signatureObjs = memcache.getSignatureObjs();
        ArrayList<CommentObj> commentObjs = memcache.getCommentObjs();

        if (signatureObjs.isEmpty()) {
            isNoSignatureImage = true;
        } else {
            for (int i = 0; i < signatureObjs.size(); i++) {
                SignatureObj signatureObj = signatureObjs.get(i);
                if (signatureObj.Image != null) {
                    break;
                }
                if (i == signatureObjs.size() - 1) {
                    isNoSignatureImage = true;
                }
            }
        }
        if (commentObjs.isEmpty()) {
            isNoCommentImage = true;
        } else {
            for (int i = 0; i < commentObjs.size(); i++) {
                CommentObj commentObj = commentObjs.get(i);
                if (commentObj.Image != null) {
                    break;
                }
                if (i == commentObjs.size() - 1) {
                    isNoCommentImage = true;
                }
            }
        }

        if (isNoSignatureImage && isNoCommentImage) {
            AnySignLogger.w("getCacheDatas31000905");
            return null;
        } else {
            try {

                Gson gson = new Gson();
                SignatureCollection signatureCollection = new SignatureCollection();

                if (!signatureObjs.isEmpty()) {
                    for (int i = 0; i < signatureObjs.size(); i++) {
                        SignatureObj signatureObj = signatureObjs.get(i);
                        signatureCollection.addSignature(signatureObj);
                    }
                }
                if (!commentObjs.isEmpty()) {
                    for (int i = 0; i < commentObjs.size(); i++) {
                        CommentObj commentObj = commentObjs.get(i);
                        signatureCollection.addComment(commentObj);
                    }
                }

                return Base64.encodeToString(EncryptEngine.bjcaEncrypt(gson.toJson(signatureCollection).getBytes(), strAESKey.getBytes()), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                AnySignLogger.w("getCacheDatas31000902");
                return null;
            }
        }
    }

    /**
     * Removes the first data entry with Cid iPosId + 500, or returns 31000906 when none matches.
     */
    protected int removeData(int iPosId) {
        if (!mInited) {
            return 31000101;
        }

        ArrayList<DataObj> dataObjs = memcache.getDatas();
        int cid = iPosId + dataOffset;
        for (int i = 0; i < dataObjs.size(); i++) {
            if (dataObjs.get(i).Cid == cid) {
                dataObjs.remove(i);
                return 0;
            }
        }
        return 31000906;
    }

    /**
     * Loads the record saved by persist for strAppendId and decrypts it with strAESKey's bytes.
     * Afterwards the id, key and initialized flag are set, so a later saveSession call or persist
     * writes back to the same record.
     */
    protected int restoreSession(String strAppendId, String strAESKey) {
        int iErr = 0;
        if (!mInited) {
            return 31000101;
        }
        if (strAppendId == null || strAESKey == null) {
            return 31000903;
        }

        try {
            AnySignStore store = AnySignStore.getInstance(context);
            Gson gson = new Gson();

            // A null result means nothing is stored under this id.
            byte[][] datas = store.load(strAppendId);
            if (datas == null) {
                return 31000903;
            } else {
                byte[] appKey = strAESKey.getBytes();

                /**
                 * 清空暂存的验证码和bitmap
                 * */
                faceSpans.clear();
                configManager.setBitmapBuffer(null);
                configManager.setHintSerial(null);

                SignatureCollection collection = new SignatureCollection();
                // The array holds pairs of type descriptor and encrypted payload; i moves by two
                // per pass, once in the body and once in the header. With four elements, the pairs
                // at indices 0 and 1 and at 2 and 3 are parsed, and the last pair's collection is
                // kept. An odd trailing element is skipped by the length - 1 bound.
                for (int i = 0; i < datas.length - 1; i++) {
                    int type = Checksum.toInt(datas[i]);

                    // The descriptor from the first element of a pair picks the class that Gson
                    // fills from the decrypted second element.
                    collection = gson.fromJson(new String(EncryptEngine.bjcaDecrypt(datas[++i], appKey)), ((Class<SignatureCollection>) DataObjDescripter.getClassFromDescription(type)));
                }

                if (!collection.getSignatures().isEmpty()) {
                    ArrayList<SignatureObj> signatures = collection.getSignatures();
                    for (int i = 0; i < signatures.size(); i++) {
                        // Same index-based overwrite as in restoreCache, with the same requirement
                        // on the cache's existing size.
                        memcache.getSignatureObjs().set(i, signatures.get(i));
                    }
                }
                if (!collection.getComments().isEmpty()) {
                    ArrayList<CommentObj> comments = collection.getComments();
                    for (int i = 0; i < comments.size(); i++) {
                        memcache.getCommentObjs().set(i, comments.get(i));
                    }
                }

                strAppendID = strAppendId;
                key = strAESKey;
                mInited = true;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            iErr = 31000903;
        }
        return iErr;

    }

    /**
     * Empties the cache and the buffers while keeping the object initialized and the saved store
     * data. Because mTidExists is reset, setHintSerial must succeed again before validateSign can
     * pass.
     */
    protected void clearCache() {
        mTidExists = false;
        memcache.clearAll();
        faceSpans.clear();
        configManager.setBitmapBuffer(null);
        configManager.setHintSerial(null);
    }

    /**
     * Asks the store whether a record exists under sid; works even before initialization.
     */
    protected boolean checkCache(String sid) {
        return AnySignStore.getInstance(context).exists(sid);
    }

    protected int deleteCacheData(String strAppendId) {
        if (!mInited) {
            return 31000101;
        }
        // Returns the store's delete result directly as the status code.
        return AnySignStore.getInstance(context).delete(strAppendId, true, true);

    }

    /**
     * Prefers the in-memory bitmap and returns a copy, so changes by the caller do not reach the
     * cached one. Otherwise it decodes the Base64 Image, and BitmapFactory yields null for
     * undecodable bytes. It returns null when no entry has Cid iPosId + 200 or the entry has
     * neither form.
     */
    public Bitmap getSignatureImage(int iPosId) {
        if (!mInited) {
            return null;
        }

        ArrayList<SignatureObj> signatureObjs = memcache.getSignatureObjs();
        int cid = iPosId + signatureOffset;
        for (SignatureObj signatureObj : signatureObjs) {
            if (signatureObj.Cid == cid) {
                if (signatureObj.signature == null) {
                    if (signatureObj.Image == null) {
                        return null;
                    }
                    byte[] bytes = Base64.decode(signatureObj.Image, Base64.NO_WRAP);
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } else {
                    return signatureObj.signature.copy(Bitmap.Config.ARGB_8888, false);//深拷贝
                }
            }
        }
        return null;
    }

    /**
     * Clears the flags, cache and buffers and drops the context. After this, every method that
     * tests mInited returns its not-initialized result.
     */
    protected void release() {
        mInited = false;
        mTidExists = false;
        mSpanValid = true;
        memcache.clearAll();
        faceSpans.clear();
        configManager.setBitmapBuffer(null);
        configManager.setHintSerial(null);
        context = null;
        if (configManager != null) {
            configManager.recycle();
        }
    }

    /**
     * Removes the stored record through deleteById and returns the store's result as the code.
     */
    protected int deleteCache(String strAppendId) {
        if (!mInited) {
            return 31000101;
        }
        return AnySignStore.getInstance(context).deleteById(strAppendId);
    }

    /**
     * Same lookup as getSignatureImage, using Cid iPosNo + 300 in the comment list.
     */
    public Bitmap getCommentImage(int iPosNo) {
        if (!mInited) {
            return null;
        }
        Iterator<CommentObj> iterator = memcache.getCommentObjs().iterator();
        while (iterator.hasNext()) {
            CommentObj commentObj = iterator.next();
            if (commentObj.Cid == iPosNo + commentOffset) {
                if (commentObj.signature == null) {
                    if (commentObj.Image == null) {
                        return null;
                    }
                    byte[] bytes = Base64.decode(commentObj.Image, Base64.NO_WRAP);
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } else {
                    // Returns an ARGB_8888 immutable copy of the in-memory comment bitmap rather
                    // than the bitmap itself.
                    return commentObj.signature.copy(Bitmap.Config.ARGB_8888, false);
                }
            }
        }
        return null;
    }

    protected String getVersion() {
        return version;
    }

}
