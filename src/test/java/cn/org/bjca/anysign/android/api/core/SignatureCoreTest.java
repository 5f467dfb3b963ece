/*
 * Drives SignatureCore directly through the work around signing: saving, restoring, exporting and
 * deleting a keyed session cache, reading signature and comment images, adding data items and
 * original contents, and building the upload request and its per-document batch. setUp builds a
 * core on a Robolectric activity, and startSession resets it to one keyword signature at position
 * 0 with a hint serial. Tests call startSession again to begin a fresh session that must then be
 * filled from the cache. Pads are driven through PadInput: nextScreen takes the screen the core
 * started, stroke writes on a view and tap presses a labelled view.
 */
package cn.org.bjca.anysign.android.api.core;

import static cn.org.bjca.anysign.PadInput.find;
import static cn.org.bjca.anysign.PadInput.nextScreen;
import static cn.org.bjca.anysign.PadInput.stroke;
import static cn.org.bjca.anysign.PadInput.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R3.api.core.AnysignMemcacheR3;
import cn.org.bjca.anysign.android.api.core.SignRule.KWRule.SigAlignMethod;
import cn.org.bjca.anysign.android.api.storage.AnySignStore;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;
import cn.zendatec.a.TestSupport;

import com.brileza.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SignatureCore's calls beyond the app's sign flow: the encrypted session cache, images, data
 * items and the batch request.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureCoreTest {
    private final Signer signer = new Signer("张三", "110101199001011234", Signer.SignerCardType.TYPE_IDENTITY_CARD);
    private Activity activity;
    private SignatureCore core;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        core = new SignatureCore(activity);
        startSession();
    }

    private void startSession() {
        // Runs before the serial and signature are set, so a second startSession in a test begins
        // from a cleared cache rather than adding to the old session.
        core.clearCache();
        core.setHintSerial("30010320");
        SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        rule.setKWRule(new SignRule.KWRule("签名", SigAlignMethod.to_right_of_keyword, 10, 0, 0));
        assertEquals(0, core.setSignature(new SignatureObj(0, rule, signer)));
    }

    /**
     * Opens the pad for pos, writes one stroke on its SignatureView and taps 确认. The assertEquals
     * makes a refused open, such as one inside the one-second guard, fail the test here.
     */
    private void signAt(int pos) throws Exception {
        assertEquals(0, core.startSignature(pos));
        View root = nextScreen(activity).getWindow().getDecorView();
        stroke(find(root, cn.org.bjca.anysign.core.UI.SignatureView.class, null));
        tap(find(root, TextView.class, "确认"));
    }

    @Test
    public void signedSessionIsSavedRestoredExportedAndDeleted() throws Exception {
        // Saving with an empty key returns 31000901, and saving before anything is signed returns
        // 31000902. With nothing saved, getCacheDatas for the key gives null.
        assertEquals(31000901, core.saveSession("s1", ""));
        assertEquals(31000902, core.saveSession("s1", "k1"));
        assertNull(core.getCacheDatas("k1"));
        signAt(0);
        assertEquals(0, core.saveSession("s1", "k1"));
        assertTrue(core.checkCache("s1"));
        // The exported form of the session saved under k1, used later to rebuild a session through
        // restoreCache.
        String exported = core.getCacheDatas("k1");

        startSession();
        assertNull(core.getSignatureImage(0));
        // The fresh session has no signature image. Restoring with the wrong key k2 returns
        // 31000903, while k1 brings the image back.
        assertEquals(31000903, core.restoreSession("s1", "k2"));
        assertEquals(0, core.restoreSession("s1", "k1"));
        assertTrue(core.getSignatureImage(0).getWidth() > 0);

        startSession();
        // restoreCache takes the exported data and then a key. Passing s1 as the key gets
        // 31000903, while k1 restores a signature that passes validateSign.
        assertEquals(31000903, core.restoreCache(exported, "s1"));
        assertEquals(0, core.restoreCache(exported, "k1"));
        assertEquals(0, core.validateSign());

        // Once deleteCache has run, checkCache no longer finds the session, deleteCacheData
        // reports AnySignStore.ERROR_NOT_FOUND, and even the right key gets 31000903.
        assertEquals(0, core.deleteCache("s1"));
        assertFalse(core.checkCache("s1"));
        assertEquals(AnySignStore.ERROR_NOT_FOUND, core.deleteCacheData("s1"));
        assertEquals(31000903, core.restoreSession("s1", "k1"));
    }

    @Test
    public void commentImageDataItemsAndOneRequestPerDocument() throws Exception {
        SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        // The comment rule places the comment below its keyword; this rule is repeated in
        // addComment and the recognition test.
        rule.setKWRule(new SignRule.KWRule("抄写", SigAlignMethod.below_keyword, 20, 1, 1));
        CommentObj comment = new CommentObj(0, rule, signer);
        comment.commitment = "同意";
        assertEquals(0, core.setComment(comment));
        assertNull(core.getCommentImage(0));
        assertEquals(0, core.showComment(0));
        Activity screen = nextScreen(activity);
        View root = screen.getWindow().getDecorView();
        // One stroke for each of the two characters of the commitment. Each stroke is followed by
        // a one-second advance of the main looper, so delayed work the pad posts after a stroke
        // runs before the next one.
        for (int i = 0; i < 2; i++) {
            stroke(find(root, cn.org.bjca.anysign.android.api.core.UI.SignatureView.class, null));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        tap(find(root, View.class, "确定"));
        assertEquals(2 * 100, core.getCommentImage(0).getWidth()); // two boxes of 100 dp

        // A data item with Cid 501 added directly. It later shows up among the request's Datas.
        DataObj data = new DataObj();
        data.Cid = 501;
        data.Data = "5aSH5rOo";
        data.Format = "text/plain";
        assertEquals(0, core.addDataObj(data));
        // An empty list of original contents is refused with 31000907. Two contents with Cids 11
        // and 12 are accepted.
        assertEquals(31000907, core.setOriginalContents(new ArrayList<OriginalContent>()));
        assertEquals(0, core.setOriginalContents(new ArrayList<>(Arrays.asList(
                new OriginalContent(11, "合同一".getBytes(), "r1"), new OriginalContent(12, "合同二".getBytes(), "r2")))));
        // The signature at position 0 is still unsigned, so no batch can be built yet.
        assertNull(core.getBatchUploadDataGram(new AnysignMemcacheR3()));
        Thread.sleep(1100); // one pad a second
        // Signing the session's signature completes it. The wait above is needed because
        // showComment opened a pad less than a second earlier.
        signAt(0);

        // One request holds three Datas, matching the data item and the two contents. It also
        // holds two DocDigests and the comment, whose Cid is 300 because position 0 was moved into
        // the comment range.
        JSONObject request = new JSONObject((String) core.getMSPSUploadDataGram());
        assertEquals(3, request.getJSONArray("Datas").length());
        assertEquals(2, request.getJSONArray("DocDigests").length());
        assertEquals(300, request.getJSONArray("Comments").getJSONObject(0).getInt("Cid"));
        // The batch gives one request per original content. The second request starts its Datas
        // with content 12 and carries only its own DocDigest.
        List<String> batch = core.getBatchUploadDataGram(new AnysignMemcacheR3());
        assertEquals(2, batch.size());
        JSONObject second = new JSONObject(batch.get(1));
        assertEquals(12, second.getJSONArray("Datas").getJSONObject(0).getInt("Cid"));
        assertEquals(1, second.getJSONArray("DocDigests").length());
    }

    /**
     * Adds a comment at position 0 with the given commitment and the below-keyword rule, and fails
     * the test unless setComment returns 0.
     */
    private void addComment(String commitment) {
        SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        rule.setKWRule(new SignRule.KWRule("抄写", SigAlignMethod.below_keyword, 20, 1, 1));
        CommentObj comment = new CommentObj(0, rule, signer);
        comment.commitment = commitment;
        assertEquals(0, core.setComment(comment));
    }

    @Test
    public void charactersWrittenBetweenOthersKeepTheirPlaces() throws Exception {
        addComment("本人已阅读");
        core.showComment(0);
        SignPadView pad = find(nextScreen(activity).getWindow().getDecorView(), SignPadView.class, null);
        // The commitment has five characters, of which the loop writes four.
        for (int cursor : new int[]{-1, -1, 0, 8}) { // at the end twice, then first, then third
            if (cursor >= 0) {
                pad.inputView.setSelection(cursor);
            }
            stroke(pad.signatureView);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        android.text.Editable text = pad.inputView.getEditableText();
        for (cn.org.bjca.anysign.core.UI.SignatureSpan span : text.getSpans(0, text.length(), cn.org.bjca.anysign.core.UI.SignatureSpan.class)) {
            // Each written character is a SignatureSpan four characters wide, so start / 4 must
            // equal the slot index it holds even after inserts before it. For example, the first
            // character starts at 0 and must carry index 1 once another is inserted at cursor 0
            // and pushes it to 4.
            assertEquals(text.getSpanStart(span) / 4, span.index);
        }
    }

    @Test
    public void commentScreenOpensFromTheApplicationContext() {
        // Built on the Application, so showComment has no activity to start its screen from.
        core = new SignatureCore(activity.getApplication());
        startSession();
        addComment("同意");
        assertEquals(0, core.showComment(0));
        // outside an activity, a device starts a screen only in a new task
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void commentLettersGoToTheRecognitionServicePunctuationDoesNot() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            BJCAAnySignOCRCapture capture = new BJCAAnySignOCRCapture();
            // Recognition requests go to the hwr path of the local server that TestSupport
            // started.
            capture.IPAddress = server.baseUrl() + "hwr";
            assertEquals(0, core.setOCRCapture(capture));
            SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
            rule.setKWRule(new SignRule.KWRule("抄写", SigAlignMethod.below_keyword, 20, 1, 1));
            CommentObj comment = new CommentObj(0, rule, signer);
            // A full-width comma followed by a letter, with isdistinguish asking for what is
            // written to be recognised.
            comment.commitment = "，a";
            comment.isdistinguish = true;
            core.setComment(comment);
            core.showComment(0);
            SignPadView pad = find(nextScreen(activity).getWindow().getDecorView(), SignPadView.class, null);
            stroke(pad.signatureView);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(pad.distinguishResult); // the comma is taken without asking the service
            // The comma's stroke fills one slot four characters wide.
            assertEquals(4, pad.inputView.length());
            stroke(pad.signatureView);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // the letter's strokes reach the stand-in, which recognises nothing; its answer clears the pad
            TestSupport.waitFor(() -> "10100".equals(pad.distinguishResult) && pad.signatureView.getTrace().length() == 0);
            // The answer cleared the pad without adding the letter, so the input still holds only
            // the comma's four characters.
            assertEquals(4, pad.inputView.length());
        } finally {
            // Stopped in finally so that a failing assertion does not leave the server running.
            server.stop();
        }
    }
}
