/*
 * Checks two helper singletons under Robolectric without the server: ADDate's age and
 * relative-time rules and ADText's bold markup. The age and time cases sit just on either side of
 * each boundary. The bold cases check both the text with its brackets blanked and the spans laid
 * over it, and bolded reads each span's style and the text it covers.
 */
package com.dalmevo.sfriends.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    /**
     * Durations in milliseconds, kept as long so that products like 13 * 365 * DAY do not overflow
     * int.
     */
    private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /** Ages gate sign-up (13, EU 16) and lists (18); times label comments, visits, requests and "new" badges. */
    @Test
    public void ageIsWholeYearsOf365DaysAndTimesAreDescribedByAge() {
        ADDate date = ADDate.getInstance();
        long now = System.currentTimeMillis();
        // 10,000 days is about 27.4 years of 365 days, floored to 27.
        assertEquals(27, date.milliSecondToAge(now - 10_000 * DAY));
        // One minute short of 13 years of 365 days still counts as 12; one minute past counts as
        // 13.
        assertEquals(12, date.milliSecondToAge(now - 13 * 365 * DAY + MINUTE));
        assertEquals(13, date.milliSecondToAge(now - 13 * 365 * DAY - MINUTE));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Just Now", date.timeToDescription(context, now - 30 * SECOND));
        // A time in the future is also described as "Just Now".
        assertEquals("Just Now", date.timeToDescription(context, now + HOUR));
        // 5 minutes 10 seconds is floored to whole minutes; below, 7500 s (2 hours 5 minutes) is
        // floored to 2 hours.
        assertEquals("5 Minutes Ago", date.timeToDescription(context, now - 5 * MINUTE - 10 * SECOND));
        assertEquals("2 Hours Ago", date.timeToDescription(context, now - 7500 * SECOND));
        long twoDaysAgo = now - 2 * DAY;
        // Past a day the label is the date in the locale's short date format.
        assertEquals(DateFormat.getDateFormat(context).format(new Date(twoDaysAgo)), date.timeToDescription(context, twoDaysAgo));

        // Times less than 24 hours ago count as within one day, and so do future times.
        assertTrue(date.timeWithInOneDay(now - 23 * HOUR));
        assertTrue(date.timeWithInOneDay(now + HOUR));
        assertFalse(date.timeWithInOneDay(now - 25 * HOUR));
    }

    @Test
    public void boldMarksEachAngleBracketPairAndBlanksTheBrackets() {
        SpannableString text = ADText.getInstance().bold("I Agree with the<Terms of Service>\nand<Privacy Policy>");
        // Each "<" and ">" becomes a space, so the length is unchanged and span offsets line up
        // with the input string.
        assertEquals("I Agree with the Terms of Service \nand Privacy Policy ", text.toString());
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(2, spans.length);
        // Each span starts at the blanked "<" and ends before the blanked ">", so the bolded text
        // has a leading space but no trailing one.
        assertEquals(" Terms of Service", bolded(text, spans[0]));
        assertEquals(" Privacy Policy", bolded(text, spans[1]));

        SpannableString plain = ADText.getInstance().bold("You have 5 Coins");
        // Text without brackets gets no spans.
        assertEquals(0, plain.getSpans(0, plain.length(), StyleSpan.class).length);
    }

    private static String bolded(SpannableString text, StyleSpan span) {
        assertEquals(Typeface.BOLD, span.getStyle());
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }
}
