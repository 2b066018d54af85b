/*
 * Checks the number formatting and whole-number check helpers of NumberUtil.
 */
package skt.tmall.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberUtilTest {

    @Test
    public void pricesAndCountsGetThousandsSeparators() {
        assertEquals("1,234,567", NumberUtil.commaInEvery3Digit("1234567"));
        assertEquals("123,456", NumberUtil.commaInEvery3Digit("123456"));
        assertEquals("123", NumberUtil.commaInEvery3Digit("123"));
        // The minus sign stays in front and takes no comma: "-1000" gives "-1,000".
        assertEquals("-1,000", NumberUtil.commaInEvery3Digit("-1000"));
        // Input that already has commas comes back unchanged, not grouped again.
        assertEquals("1,000", NumberUtil.commaInEvery3Digit("1,000"));
        // null input gives null, not an exception.
        assertNull(NumberUtil.commaInEvery3Digit(null));

        assertEquals("12,345", NumberUtil.getCommaString("12345"));
        // Only the integer part is grouped; ".5" is kept as written.
        assertEquals("1,234.5", NumberUtil.getCommaString("1234.5"));
        // Text that is not a number is returned as it is.
        assertEquals("many", NumberUtil.getCommaString("many"));
    }

    @Test
    public void onlyWholeNumbersCountAsNumbers() {
        assertTrue(NumberUtil.isNumber("35"));
        assertTrue(NumberUtil.isNumber("-2"));
        // A decimal point makes it not a whole number, so isNumber is false.
        assertFalse(NumberUtil.isNumber("3.5"));
        assertFalse(NumberUtil.isNumber(""));
        // Empty and null both give false rather than throwing.
        assertFalse(NumberUtil.isNumber(null));
    }
}
