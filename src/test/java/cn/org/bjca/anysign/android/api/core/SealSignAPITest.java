/*
 * Drives SealSignAPI as an app would under Robolectric. Each test starts from a reset API with
 * content and channel set, and with a listener that collects results and cancel events. Tests open
 * signing pads, stroke them and tap their buttons through PadInput, then check the return codes
 * and the JSON that genSignRequest builds. They cover the request fields, comment pads after a
 * comment-type signature, caching by session and sub-session key, a bad title span, and the
 * session rules' error codes.
 */
package cn.org.bjca.anysign.android.api.core;

import static cn.org.bjca.anysign.PadInput.find;
import static cn.org.bjca.anysign.PadInput.nextScreen;
import static cn.org.bjca.anysign.PadInput.stroke;
import static cn.org.bjca.anysign.PadInput.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.Interface.OnSealSignResultListener;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.storage.AnySignStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Seal signing through SealSignAPI: the pads, the results and the request.
 */
@RunWith(RobolectricTestRunner.class)
public class SealSignAPITest {
    private final Signer signer = new Signer("张三", "110101199001011234", Signer.SignerCardType.TYPE_IDENTITY_CARD);
    /**
     * Filled in callback order, so results.get(0) is the first signature a test finishes.
     */
    private final List<SealSignResult> results = new ArrayList<>();
    private final List<String> cancels = new ArrayList<>();
    private Activity activity;
    private SealSignAPI api;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new SealSignAPI(activity);
        api.resetAPI();
        api.setSealSignResultListener(new OnSealSignResultListener() {
            @Override
            public void onSignResult(SealSignResult result) {
                results.add(result);
            }

            @Override
            public void onCancel(int index, SignatureType signType) {
                cancels.add(index + " " + signType);
            }

            @Override
            public void onDismiss(int index, SignatureType signType) {
            }
        });
        // Every test starts with content and channel already set; sessionRulesAnswerTheirCodes
        // depends on this when a second setOrigialContent is refused.
        assertEquals(0, api.setOrigialContent("合同正文".getBytes()));
        assertEquals(0, api.setChannel("30010320"));
    }

    /** Writes on the pad of the dialog shown last and confirms. */
    private void signOnDialog() {
        // Handles the pads that appear as dialogs, which showSignatureDialog gives for a
        // comment-type object and showCommentDialog gives for a comment. The plain signature pad
        // in the first test opens as a new screen instead.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        stroke(find(root, cn.org.bjca.anysign.android.api.core.UI.SignatureView.class, null));
        tap(find(root, View.class, "确定"));
    }

    @Test
    public void sealSignReachesItsResultAndTheRequest() throws Exception {
        assertEquals(0, api.addSignatureObj(new SealSignObj(0, signer), SignatureType.SIGN_TYPE_SIGN));
        assertEquals(0, api.addEvidence(0, 1, new byte[]{1, 2, 3}, DataType.IMAGE_PNG));
        // With an object and evidence added but nothing signed, the API is not ready and
        // genSignRequest returns null.
        assertEquals(SealSignAPI.ERROR_GENREQUEST_WRONG_CONFIG, api.isReadyToGen());
        assertNull(api.genSignRequest());

        assertEquals(0, api.showSignatureDialog(0));
        // For a SIGN_TYPE_SIGN object the pad is a started Activity, so it is found with the
        // core.UI view class and confirmed with "确认".
        View root = nextScreen(activity).getWindow().getDecorView();
        stroke(find(root, cn.org.bjca.anysign.core.UI.SignatureView.class, null));
        tap(find(root, TextView.class, "确认"));

        // Confirming reports exactly one result through the listener, with code 0 and a signature
        // image that has width.
        assertEquals(1, results.size());
        assertEquals(SignatureType.SIGN_TYPE_SIGN, results.get(0).signType);
        assertEquals(0, results.get(0).resultCode);
        assertTrue(results.get(0).signature.getWidth() > 0);
        assertEquals(0, api.isReadyToGen());
        JSONObject request = new JSONObject((String) api.genSignRequest());
        assertEquals("MSDS", request.getString("ProModel"));
        assertEquals("30010320", request.getString("Serial"));
        JSONObject seal = request.getJSONArray("SignObjs").getJSONObject(0);
        assertTrue(seal.getString("Content").length() > 0);
        JSONArray evidences = seal.getJSONObject("Points").getJSONObject("CertOID").getJSONArray("Evidences");
        // Under Points.CertOID the first evidence entry must have Id 601 and the second the format
        // "hash/script".
        assertEquals(601, evidences.getJSONObject(0).getInt("Id"));
        assertEquals("hash/script", evidences.getJSONObject(1).getString("Format"));
        // Once the signature is drawn, adding evidence to that object is refused.
        assertEquals(SealSignAPI.ERROR_SIGNATURE_HAVE_CONTENT, api.addEvidence(0, 2, new byte[]{1}, DataType.IMAGE_PNG));
        assertEquals("AnySignMiniCoreV2.4.6", api.getAPIVersion());
    }

    @Test
    public void signWithCommentThenCommentOnTheirDialogs() throws Exception {
        // A comment object is refused until a signature object exists at its index.
        assertEquals(SealSignAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX, api.addCommentObj(new SealCommentObj(0, 1)));
        assertEquals(0, api.addSignatureObj(new SealSignObj(0, signer), SignatureType.SIGN_TYPE_SIGN_COMMENT));
        assertEquals(0, api.addCommentObj(new SealCommentObj(0, 1)));

        assertEquals(0, api.showSignatureDialog(0));
        assertEquals(SealSignAPI.ERROR_DIALOG_IS_REPEAT_CALL, api.showSignatureDialog(0));
        signOnDialog();
        assertEquals(SignatureType.SIGN_TYPE_SIGN_COMMENT, results.get(0).signType);

        // Comment index 2 was never added; index 1 matches the SealCommentObj above.
        assertEquals(SealSignAPI.ERROR_WRONG_SIGNINDEX, api.showCommentDialog(0, 2));
        Thread.sleep(1100); // one comment pad a second
        assertEquals(0, api.showCommentDialog(0, 1));
        Dialog pad = ShadowDialog.getLatestDialog();
        // Cancelling calls onCancel with comment index 1 and SIGN_TYPE_COMMENT and adds no result,
        // since the comment signed later is results.get(1).
        tap(find(pad.getWindow().getDecorView(), View.class, "取消"));
        assertEquals("1 SIGN_TYPE_COMMENT", cancels.get(0));
        Thread.sleep(1100);
        assertEquals(0, api.showCommentDialog(0, 1));
        signOnDialog();
        assertEquals(SignatureType.SIGN_TYPE_COMMENT, results.get(1).signType);
        // The comment result carries its index, the request then holds the comment's content under
        // RemarkArray, and the second evidence entry has Id 301.
        assertEquals(1, results.get(1).commentIndex);

        JSONObject seal = new JSONObject((String) api.genSignRequest()).getJSONArray("SignObjs").getJSONObject(0);
        assertTrue(seal.getJSONArray("RemarkArray").getJSONObject(0).getString("Content").length() > 0);
        assertEquals(301, seal.getJSONObject("Points").getJSONObject("CertOID").getJSONArray("Evidences").getJSONObject(1).getInt("Id"));
    }

    @Test
    public void signedSealIsCachedReadBackAndDeleted() {
        api.addSignatureObj(new SealSignObj(0, signer), SignatureType.SIGN_TYPE_SIGN_COMMENT);
        // Before signing, an empty key gives 31000901 and a valid key gives 31000902, and neither
        // leaves a buffered record.
        assertEquals(31000901, api.saveCacheDataWithSessionId("s1", ""));
        assertEquals(31000902, api.saveCacheDataWithSessionId("s1", "k1"));
        assertFalse(api.hasBufferedRecord("s1"));
        api.showSignatureDialog(0);
        signOnDialog();
        assertEquals(0, api.saveCacheDataWithSessionId("s1", "k1"));
        assertTrue(api.hasBufferedRecord("s1"));

        // After the reset the same setup is not ready again until a read under the matching key
        // restores the signature; the key "k2" returns 31000903.
        api.resetAPI();
        api.setOrigialContent("合同正文".getBytes());
        api.setChannel("30010320");
        api.addSignatureObj(new SealSignObj(0, signer), SignatureType.SIGN_TYPE_SIGN_COMMENT);
        assertEquals(SealSignAPI.ERROR_GENREQUEST_WRONG_CONFIG, api.isReadyToGen());
        assertEquals(31000903, api.readCacheDataWithSessionId("s1", "k2"));
        assertEquals(0, api.readCacheDataWithSessionId("s1", "k1"));
        assertEquals(0, api.isReadyToGen());

        // Deleting by sub-session key reports ERROR_NOT_FOUND, while deleting by session id
        // removes the record, and a later read returns 31000903.
        assertEquals(AnySignStore.ERROR_NOT_FOUND, api.deleteCacheDataWithSubSessionId("k1"));
        assertEquals(0, api.deleteCacheDataWithSessionId("s1"));
        assertFalse(api.hasBufferedRecord("s1"));
        assertEquals(31000903, api.readCacheDataWithSessionId("s1", "k1"));
    }

    @Test
    public void aWrongTitleSpanStopsOnlyItsOwnSeal() {
        SealSignObj titled = new SealSignObj(0, signer);
        titled.title = "请签名";
        titled.titleSpanFromOffset = 2;
        // The span ends before it starts, so this object's dialog returns 31000405 while object 1
        // in the same session still opens.
        titled.titleSpanToOffset = 1;
        api.addSignatureObj(titled, SignatureType.SIGN_TYPE_SIGN);
        api.addSignatureObj(new SealSignObj(1, signer), SignatureType.SIGN_TYPE_SIGN);
        assertEquals(31000405, api.showSignatureDialog(0));
        assertEquals(0, api.showSignatureDialog(1));
    }

    @Test
    public void sessionRulesAnswerTheirCodes() {
        // Content was set in setUp, so it is refused here; an empty channel and one with a letter
        // get different codes.
        assertEquals(SealSignAPI.ERROR_ORIGINAL_ALREADY_SET, api.setOrigialContent("x".getBytes()));
        assertEquals(SealSignAPI.ERROR_NULL_CHANNEL, api.setChannel(""));
        assertEquals(SealSignAPI.ERROR_ILLEGAL_CHANNEL, api.setChannel("3001a"));
        // The null-signer object is refused, so index 3 has no object, and with nothing signed the
        // readiness check reports ERROR_GENREQUEST_NULL_SIGN.
        assertEquals(SealSignAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNER, api.addSignatureObj(new SealSignObj(0, null), SignatureType.SIGN_TYPE_SIGN));
        assertEquals(SealSignAPI.ERROR_WRONG_SIGNINDEX, api.addEvidence(3, 1, new byte[]{1}, DataType.IMAGE_PNG));
        assertEquals(SealSignAPI.ERROR_GENREQUEST_NULL_SIGN, api.isReadyToGen());
        api.resetAPI();
        // resetAPI clears the content from setUp; after finalizeAPI, setChannel returns
        // ERROR_API_NOT_INITED.
        assertEquals(SealSignAPI.ERROR_NULL_ORIGINAL_CONTENT, api.isReadyToGen());
        assertEquals(0, api.setOrigialContent("x".getBytes()));
        api.finalizeAPI();
        assertEquals(SealSignAPI.ERROR_API_NOT_INITED, api.setChannel("1"));
    }
}
