/*
 * Tests two form validators: isDoor rejects a door number made only of digits, and isSame holds
 * for a string that repeats one character.
 */
package com.brileza.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Input checks as a form applies them. */
public class CheckUtilTest {

    @Test
    public void doorNumberMustHoldANonDigit() {
        assertFalse(CheckUtil.isDoor("12345"));
        assertFalse(CheckUtil.isDoor("12390"));
        assertTrue(CheckUtil.isDoor("3栋101室"));
        assertTrue(CheckUtil.isDoor("9-901"));
    }

    @Test
    public void sameCharacterRepeated() {
        assertTrue(CheckUtil.isSame("aaaa"));
        assertTrue(CheckUtil.isSame("****"));
        assertFalse(CheckUtil.isSame("a.b."));
        assertFalse(CheckUtil.isSame(".abc"));
        // An empty string does not count as one repeated character.
        assertFalse(CheckUtil.isSame(""));
    }
}
