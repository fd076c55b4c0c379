/*
 * Checks that Date.parse accepts each supported pattern only when it matches the whole string, and
 * that the formatters and literal names produce the expected text in the French locale. It also
 * checks that setParser, addParser and restoreParsers change and then reset the parser list, and
 * that equal Dates act as one hash key. setUp switches the JVM default locale and tearDown
 * restores it, so month and day names are French only while these tests run.
 */
package com.ei.containers;

import android.util.Pair;

import com.ei.containers.common.Parser;
import com.ei.containers.date.parser.HHmmParser;
import com.ei.webservice.utils.WebServiceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Date: the parser of each pattern family (whole string only) and the formatters. */
public class DateTest {

    /**
     * Default locale saved before the test, because Locale.setDefault is JVM-wide and would
     * otherwise carry over into other test classes.
     */
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        // French is what makes the literal formatters give "mercredi", "janvier", "Aujourd'hui"
        // and "Hier".
        Locale.setDefault(Locale.FRANCE);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Formats with the full pattern so each case compares date and time together; a null parse
     * result throws a NullPointerException here instead of failing an assertion.
     */
    private static String parsed(String s) {
        return Date.parse(s).format("yyyy-MM-dd HH:mm:ss");
    }

    @Test
    public void eachPatternFamilyParsesItsWholeString() {
        // A year and month alone fill in day 1 at midnight, while time-only strings land on
        // 1970-01-01.
        assertEquals("2020-01-01 00:00:00", parsed("2020-01"));
        assertEquals("1970-01-01 14:30:00", parsed("1430"));
        assertEquals("1970-01-01 14:30:00", parsed("14:30"));
        assertEquals("1970-01-01 14:30:15", parsed("143015"));
        assertEquals("1970-01-01 14:30:15", parsed("14:30:15"));
        assertEquals("2020-01-15 00:00:00", parsed("20200115"));
        assertEquals("2020-01-15 00:00:00", parsed("2020-01-15"));
        assertEquals("2020-01-15 14:30:15", parsed("2020-01-15 14:30:15"));
        assertEquals("2020-01-15 14:30:15", parsed("2020-01-15T14:30:15"));
        assertEquals("2020-01-15 14:30:15", parsed("15-01-2020 14:30:15"));
    }

    @Test
    public void stringMatchingNoPatternGivesNull() {
        // A trailing character, month 13, a seven-digit run and an unknown word all give null, so
        // a partial match or an out-of-range field is not accepted.
        assertNull(Date.parse("2020-01-15x"));
        assertNull(Date.parse("2020-13-01"));
        assertNull(Date.parse("2020115"));
        assertNull(Date.parse("14h30"));
        assertNull(Date.parse("demain"));
    }

    @Test
    public void formattersWriteTheirPatterns() {
        Date date = Date.parse("2020-01-15 14:30:05");
        assertEquals("15-01-2020 14:30:05", date.format(Date.CLASSIC_WS_DATE_FORMATTER));
        // Round trip: the classic format keeps seconds, so parsing its own output gives back an
        // equal Date.
        assertEquals(date, Date.parse(date.format(Date.CLASSIC_WS_DATE_FORMATTER)));
        assertEquals("15/01/2020", date.format(Date.SHORT_WS_DATE_FORMATTER));
        assertEquals("mercredi 15 janvier 2020", date.getFullDate());
        assertEquals("janvier 20", date.format(Date.LITERAL_MONTH_SHORT_YEAR_DATE_FORMATTER));
        assertEquals("15 janvier", date.format(Date.LITERAL_DAY_MONTH_DATE_FORMATTER));
        assertEquals("15/01/2020", date.format(Date.NUMERICAL_SEPARATED_DAY_MONTH_YEAR_DATE_FORMATTER));
        assertEquals("01/20", date.format(Date.NUMERICAL_SEPARATED_MONTH_SHORT_YEAR_DATE_FORMATTER));
        assertEquals("01/2020", date.format(Date.NUMERICAL_MONTH_YEAR_DATE_FORMATTER));
        assertEquals("2020", date.format(Date.NUMERICAL_YEAR_DATE_FORMATTER));
        assertEquals("14h30m05", date.format(Date.NUMERICAL_HOUR_MINUTE_SECOND_TIME_FORMATTER));
        assertEquals("14h30", date.format(Date.NUMERICAL_HOUR_MINUTE_TIME_FORMATTER));
        assertEquals("14:30", date.format(Date.NUMERICAL_SEPARATED_HOUR_MINUTE_TIME_FORMATTER));
        // A Date wrapping a null java.util.Date formats to null instead of throwing.
        assertNull(new Date((java.util.Date) null).format(Date.SHORT_WS_DATE_FORMATTER));

        // web service parameters carry dates in the classic format
        List<Pair<String, String>> parameters = new ArrayList<>();
        // A Date added as a parameter is stored as the pair's second value, written in the classic
        // format.
        WebServiceUtils.addParameter(parameters, "date", date);
        assertEquals("15-01-2020 14:30:05", parameters.get(0).second);
    }

    @Test
    public void todayAndYesterdayAreNamed() {
        Calendar day = Calendar.getInstance();
        assertEquals("Aujourd'hui", new Date(day).format(Date.LITERAL_WITH_TODAY_YESTERDAY_FULL_DATE_FORMATTER));
        // Stepping back one day of the year still counts as yesterday across a month or year
        // boundary, because Calendar carries the change over.
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("Hier", new Date(day).format(Date.LITERAL_WITH_TODAY_YESTERDAY_FULL_DATE_FORMATTER));
        // Any day other than today or yesterday falls back to the full literal date.
        assertEquals("mercredi 15 janvier 2020",
                Date.parse("2020-01-15").format(Date.LITERAL_WITH_TODAY_YESTERDAY_FULL_DATE_FORMATTER));
    }

    @Test
    public void restoreParsersUndoesSetParserAndAddParser() {
        // setParser replaces the list with a single hour-minute parser, so a full date then gives
        // null.
        Date.setParser(new HHmmParser());
        assertNull(Date.parse("2020-01-15"));
        Date.restoreParsers();
        assertEquals("2020-01-15 00:00:00", parsed("2020-01-15"));

        // Matches only "demain" and returns null for every other string.
        Parser tomorrow = s -> "demain".equals(s) ? new Date(0) : null;
        Date.addParser(new ArrayList<>(Arrays.asList(tomorrow)));
        assertNotNull(Date.parse("demain"));
        // restoreParsers drops the added parser as well as undoing setParser, and the default
        // patterns work again.
        Date.restoreParsers();
        assertNull(Date.parse("demain"));
        assertEquals("2020-01-15 00:00:00", parsed("2020-01-15"));
    }

    @Test
    public void equalDatesAreOneKey() {
        // Two Dates with the same milliseconds must be equal and share a hash code, or the set
        // would hold two entries.
        assertEquals(1, new HashSet<>(Arrays.asList(new Date(5000L), new Date(5000L))).size());
    }
}
