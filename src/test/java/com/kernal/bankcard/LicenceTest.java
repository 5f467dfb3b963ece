/*
 * Feeds ModeAuthFileOperate a hand-written licence, first with an invented sign line and then with
 * none, and expects an empty devcode both times. CDKey.checkjhm must also reject a code built with
 * Common.digest over "SN1,M1".
 */
package com.kernal.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.kernal.bankcard.lisence.CDKey;
import com.kernal.bankcard.lisence.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Only the licence issuer's signature passes: a licence or activation code written by anyone else is refused. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Test
    public void handWrittenLicenceAndActivationCodeAreRefused() {
        String licence = "prjmode_type=14\nprjmode_closingdate=2099-12-31\nprjmode_packagename=cn.zendatec.a\ndevtype=14\ndevcode=ABC\nsign=AAAA";
        assertEquals("", new ModeAuthFileOperate().ReadAuthFile(licence).devcode);
        // Cutting at "\nsign=" removes the signature line entirely.
        assertEquals("", new ModeAuthFileOperate().ReadAuthFile(licence.substring(0, licence.indexOf("\nsign="))).devcode);
        assertFalse(new CDKey().checkjhm(Common.digest("SN1,M1"), "M1", "SN1"));
    }
}
