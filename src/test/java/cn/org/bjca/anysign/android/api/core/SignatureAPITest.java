/*
 * Checks the codes SignatureAPI returns as it checks its input: the channel string, signature and
 * comment objects, pad positions, the one-pad-per-second guard and title spans. Each test gets a
 * fresh API on a Robolectric activity after the shared AnySignMemcache is cleared. Tests that open
 * pads first set an eight-digit channel and add a signature whose keyword rule comes from keyWord.
 */
package cn.org.bjca.anysign.android.api.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import cn.org.bjca.anysign.android.api.core.SignRule.KWRule.SigAlignMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules SignatureCore applies to what SignatureAPI is given.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureAPITest {
    private SignatureAPI api;
    private final Signer signer = new Signer("张三", "110101199001011234", Signer.SignerCardType.TYPE_IDENTITY_CARD);

    @Before
    public void setUp() {
        // The memcache comes from a getInstance singleton, so it is emptied first; otherwise
        // objects added by an earlier test would still occupy positions here.
        AnySignMemcache.getInstance().clearAll();
        api = new SignatureAPI(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Builds a keyword rule that places the mark to the right of kw, with the same numbers 10, 0,
     * 0 for every object in these tests.
     */
    private static SignRule keyWord(String kw) {
        SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        rule.setKWRule(new SignRule.KWRule(kw, SigAlignMethod.to_right_of_keyword, 10, 0, 0));
        return rule;
    }

    @Test
    public void channelMustBeShortAndWithoutLetters() {
        // An empty channel gets 31000202, while a letter anywhere or a length of 21 gets 31000201.
        // Eight digits are accepted with 0.
        assertEquals(31000202, api.setChannel(""));
        assertEquals(31000201, api.setChannel("3001a320"));
        assertEquals(31000201, api.setChannel("123456789012345678901"));
        assertEquals(0, api.setChannel("30010320"));
    }

    @Test
    public void signatureNeedsSignerAndRuleWithKeyword() {
        // A null signer gives 31000401 and a null rule 31000402. A keyword-type rule whose KWRule
        // was never set gives 31000408. The comment call makes the same null-signer check.
        assertEquals(31000401, api.addSignatureObj(new SignatureObj(0, keyWord("签名"), null)));
        assertEquals(31000402, api.addSignatureObj(new SignatureObj(0, null, signer)));
        assertEquals(31000408, api.addSignatureObj(new SignatureObj(0, SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD), signer)));
        assertEquals(31000401, api.addCommentObj(new CommentObj(0, keyWord("签名"), null)));
    }

    @Test
    public void positionsAreShiftedIntoTheirRanges() {
        // Position 2 comes back as Cid 202 and comment position 1 as Cid 301. Signatures are thus
        // moved into the 200 range and comments into the 300 range. Adding the same signature
        // object again returns 31000405.
        SignatureObj sign = new SignatureObj(2, keyWord("签名"), signer);
        assertEquals(0, api.addSignatureObj(sign));
        assertEquals(202, sign.getCid());
        assertEquals(31000405, api.addSignatureObj(sign));
        CommentObj comment = new CommentObj(1, keyWord("抄写"), signer);
        assertEquals(0, api.addCommentObj(comment));
        assertEquals(301, comment.getCid());
        // Only position 2 holds a signature, so opening pad 0 returns 31000406. This is the same
        // code a missing comment gets in the next test.
        assertEquals(31000406, api.showSignatureDialog(0));
    }

    @Test
    public void padsOpenAtMostOncePerSecondAndRequestWaitsForTheSignature() throws Exception {
        api.setChannel("30010320");
        api.addSignatureObj(new SignatureObj(0, keyWord("签名"), signer));
        // The first pad opens with 0. Any second open within the same second returns 31000908,
        // whether for a signature pad or a comment pad.
        assertEquals(0, api.showSignatureDialog(0));
        assertEquals(31000908, api.showSignatureDialog(0));
        assertEquals(31000908, api.showCommentDialog(0));
        Thread.sleep(1100); // the guard reads the wall clock
        // Past the guard, the call fails on the next check instead: no comment was added, so it
        // returns 31000406.
        assertEquals(31000406, api.showCommentDialog(0));
        // The pad that opened was never signed, so no request can be built and genSignRequest
        // returns null.
        assertNull(api.genSignRequest());
    }

    @Test
    public void aWrongTitleSpanStopsOnlyItsOwnPad() throws Exception {
        api.setChannel("30010320");
        SignatureObj titled = new SignatureObj(0, keyWord("签名"), signer);
        // The title span ends before it starts (from 2 to 1), so opening this pad returns
        // 31000411. The check happens when the pad opens, not when the object is added.
        titled.title = "请签名";
        titled.titleSpanFromOffset = 2;
        titled.titleSpanToOffset = 1;
        api.addSignatureObj(titled);
        api.addSignatureObj(new SignatureObj(1, keyWord("签名"), signer));
        assertEquals(31000411, api.showSignatureDialog(0));
        Thread.sleep(1100); // the guard reads the wall clock
        // The other signature, added alongside the bad one, still opens once the guard's second
        // has passed.
        assertEquals(0, api.showSignatureDialog(1));
    }
}
