/*
 * Pins NumberFormatUtils' decimal, percent and display-time output to fixed expected strings. The
 * locale test changes the process-wide default locale and restores it in a finally block, so other
 * tests are unaffected.
 */
package com.telrazo.tougu.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class NumberFormatUtilsTest {

    @Test
    public void decimalsRoundHalfUpToTheGivenPlaces() {
        assertEquals("1.50", NumberFormatUtils.formatDecimal(1.5, 2));
        // 2.125 is exact in binary, so the expected 2.13 shows half-up rounding; half-even
        // rounding would give 2.12.
        assertEquals("2.13", NumberFormatUtils.formatDecimal(2.125, 2));
        assertEquals("3", NumberFormatUtils.formatDecimal(2.5, 0));
    }

    @Test
    public void smartDecimalsDropTheFractionOfWholeValues() {
        assertEquals("20", NumberFormatUtils.formatDecimalSmart(20.0, 2));
        assertEquals("19.90", NumberFormatUtils.formatDecimalSmart(19.9, 2));
        assertEquals("-1.50", NumberFormatUtils.formatDecimalSmart(-1.5, 2));
    }

    @Test
    public void roundingToFloatWorksUnderACommaLocale() {
        Locale before = Locale.getDefault();
        // Germany uses a comma decimal separator, and 1.6 must still come back whatever the
        // default locale is.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1.6f, NumberFormatUtils.roundToFloat(1.56, 1), 0f);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void percentScalesByAHundred() {
        assertEquals("12.34%", NumberFormatUtils.formatPercent(0.1234, 2));
        // NaN yields dashes before the percent sign instead of a number.
        assertEquals("--%", NumberFormatUtils.formatPercent(Double.NaN, 2));
    }

    @Test
    public void displayTimeKeepsMonthToMinute() {
        assertEquals("12-15 10:20", NumberFormatUtils.normalizeDisplay("2026-12-15 10:20:30"));
        assertEquals("10:20", NumberFormatUtils.normalizeDisplay("10:20"));
        assertEquals("暂无数据", NumberFormatUtils.normalizeDisplay(""));
    }
}
