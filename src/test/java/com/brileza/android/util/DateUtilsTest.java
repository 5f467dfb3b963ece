/*
 * Checks how the three DateUtils converters rewrite the ID card's dotted validity range into the
 * whole range, its begin date and its end date.
 */
package com.brileza.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ID card's validity text from the OCR kit, as the page receives it. */
public class DateUtilsTest {

    @Test
    public void validityPeriodKeepsBothDates() throws Exception {
        assertEquals("20100701-20200701", DateUtils.tencentOCRDurationConvert("2010.07.01-2020.07.01"));
        assertEquals("2010-07-01", DateUtils.tencentOCRDurationBeginConvert("2010.07.01-2020.07.01"));
        assertEquals("2020-07-01", DateUtils.tencentOCRDurationEndConvert("2010.07.01-2020.07.01"));
    }

    @Test
    public void openEndedValidityIsLongTerm() throws Exception {
        // An open end keeps the begin date dashed instead of compacting it, and the end word
        // passes through unchanged.
        assertEquals("2010-07-01-长期", DateUtils.tencentOCRDurationConvert("2010.07.01-长期"));
        assertEquals("长期", DateUtils.tencentOCRDurationEndConvert("2010.07.01-长期"));
    }
}
