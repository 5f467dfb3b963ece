package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.core.AnysignMemcacheR3;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealOriginal;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.BioFeature;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.CertOID;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.PlainData;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.Constants;
import cn.org.bjca.anysign.android.api.core.util.codec.BytesEncoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the request packages (datagrams) a session hands to its server, as JSON of the fields
 * marked @Expose, and encodes handwriting tracks. The documents are digested with SM3 when the
 * certificate algorithm is SM2, SHA1 otherwise. No platform certificate ships with the app, so
 * nothing in them is encrypted.
 */
class GenUtil {
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();

    /** The signature request ("MSPS") of a session: documents, signed signatures and comments, cachets. */
    static class SignRequest {
        @Expose
        final String ProModel = "MSPS";
        @Expose
        final String Channel;
        @Expose
        final String CertAlg = AnySignBuild.Default_Cert_EncAlg;
        @Expose
        final String HashAlg = "SM2".equalsIgnoreCase(AnySignBuild.Default_Cert_EncAlg)
                ? Constants.SealSign_Default_Point_HashAlg_SM3 : Constants.SealSign_Default_Point_HashAlg_SHA1;
        @Expose
        final List<String> DocDigests = new ArrayList<>();
        @Expose
        final List<DataObj> Datas;
        @Expose
        final List<SignatureObj> Signatures = new ArrayList<>();
        @Expose
        final List<CommentObj> Comments = new ArrayList<>();
        @Expose
        final List<CachetObj> Cachets;

        SignRequest(AnySignMemcache memcache, List<DataObj> datas, List<byte[]> documents) {
            Channel = memcache.getHintSerial();
            Datas = datas;
            Cachets = memcache.getCachets();
            for (byte[] document : documents) {
                Digest digest = HashAlg.equals(Constants.SealSign_Default_Point_HashAlg_SM3) ? new SM3Digest() : new SHA1Digest();
                byte[] hash = new byte[digest.getDigestSize()];
                digest.update(document, 0, document.length);
                digest.doFinal(hash, 0);
                DocDigests.add(Base64.encodeToString(hash, Base64.NO_WRAP));
            }
            for (SignatureObj obj : memcache.getSignatureObjs()) {
                if (obj.Image != null) {
                    Signatures.add(obj);
                }
            }
            for (CommentObj obj : memcache.getCommentObjs()) {
                if (obj.Image != null) {
                    Comments.add(obj);
                }
            }
        }
    }

    /** The seal request ("MSDS"): channel, document and the seals written, with their comments. */
    static class SealRequest {
        @Expose
        final String ProModel = "MSDS";
        @Expose
        final String Serial;
        @Expose
        final SealOriginal Original;
        @Expose
        final List<SealSignObj> SignObjs = new ArrayList<>();

        SealRequest(AnySignSealMemcache memcache) {
            Serial = memcache.getSerial();
            Original = memcache.getOriginal();
            for (SealSignObj obj : memcache.getSignObjList()) {
                if (obj.Content != null) {
                    SignObjs.add(obj);
                }
            }
        }
    }

    static Object getMSPSUploadDataGram(Context context, ConfigManager configManager, AnySignMemcache memcache) {
        return GSON.toJson(new SignRequest(memcache, memcache.getDatas(), memcache.getContentDatas()));
    }

    /** One signature request per document of the session. */
    static List<String> getBatchUploadDataGram(Context context, AnysignMemcacheR3 carrier, ConfigManager configManager, AnySignMemcache memcache) {
        List<String> requests = new ArrayList<>();
        for (DataObj data : memcache.getDatas()) {
            if (data instanceof OriginalContent) {
                requests.add(GSON.toJson(new SignRequest(memcache, Collections.singletonList(data),
                        Collections.singletonList(((OriginalContent) data).getContents()))));
            }
        }
        return requests;
    }

    static Object getMSDSUploadDataGram(Context context, ConfigManager configManager, AnySignSealMemcache memcache) {
        return GSON.toJson(new SealRequest(memcache));
    }

    /** New point data holding the signer and the track (see setEncodedTrackInfo). */
    static PlainData getEncodedTrackInfo(Signer signer, int penColor, String signData, int pointCount, int width, int height) {
        PlainData points = new PlainData();
        setEncodedTrackInfo(signer, points, penColor, signData, pointCount, width, height);
        return points;
    }

    /**
     * Puts the signer and the track into the point data, keeping its evidence: the track's lines
     * "x,y,width,time" (px on a width x height canvas) Base64-encoded, with pen colour and point
     * count. Without track data only the signer is set.
     */
    static void setEncodedTrackInfo(Signer signer, PlainData points, int penColor, String signData, int pointCount, int width, int height) {
        if (points.CertOID == null) {
            points.CertOID = new CertOID();
        }
        CertOID cert = points.CertOID;
        cert.IDType = signer.IDType;
        cert.IDNumber = signer.IDNumber;
        if (cert.BioFeature == null) {
            cert.BioFeature = new BioFeature();
        }
        if (signData == null) {
            return;
        }
        BioFeature.Script script = new BioFeature.Script();
        script.Color = String.format("#%08X", penColor);
        script.Width = width;
        script.Height = height;
        script.Count = pointCount;
        script.Data = BytesEncoder.encode(signData.getBytes(StandardCharsets.UTF_8));
        cert.BioFeature.Script = script;
    }
}
