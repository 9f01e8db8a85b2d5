package com.fenvezo.kurayangu.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class UtilityTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private static String postedAgo(long millis) {
        return Utility.getTimePostString(new Date().getTime() - millis);
    }

    private static String format(String pattern, long millisAgo) {
        return new SimpleDateFormat(pattern).format(new Date(new Date().getTime() - millisAgo));
    }

    @Test
    public void postTimeNamesEachRange() {
        assertEquals("Sasa", postedAgo(0));
        assertEquals(format("HH:mm", 30 * 1000L), postedAgo(30 * 1000L));
        assertEquals("Dakika 1", postedAgo(MINUTE));
        assertEquals("Dakika 59", postedAgo(60 * MINUTE - 1000));
        assertEquals("Saa 1", postedAgo(60 * MINUTE));
        assertEquals("Saa 23", postedAgo(DAY - MINUTE));
        assertEquals("Siku 1", postedAgo(DAY));
        assertEquals("Siku 29", postedAgo(30 * DAY - MINUTE));
        assertEquals(format("MMM dd", 30 * DAY), postedAgo(30 * DAY));
        assertEquals(format("MMM dd", 359 * DAY), postedAgo(359 * DAY));
        assertEquals(format("MM/dd/yyyy", 360 * DAY), postedAgo(360 * DAY));
    }

    @Test
    public void namesAreCapitalizedWordByWord() {
        assertEquals("Amina Juma Hamisi ", Utility.capitalizeFirstLetter("  AMINA   juma hAMISI "));
        String ndugu = Utility.capitalizeFirstLetter("NDUGU BARAKA");
        assertTrue(ndugu, ndugu.startsWith("Ndg ") && ndugu.endsWith("Baraka "));
    }
}
