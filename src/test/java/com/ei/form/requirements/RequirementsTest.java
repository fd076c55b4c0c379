/*
 * Checks each requirement rule alone through isObjectValid, then how an item with several
 * requirements reports its errors through isValid. ValueItem holds a plain, mutable value, so the
 * last test reuses one item and only changes that value between checks. Date cases are built from
 * the current day with a chosen hour, so they are relative to when the test runs.
 */
package com.ei.form.requirements;

import com.ei.TestSupport;
import com.ei.containers.Date;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.requirements.message.EIRequirementErrorMessageEmptyOrBad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Each requirement's rule, and the message a failing item reports for it. */
@RunWith(RobolectricTestRunner.class)
public class RequirementsTest {

    /** A form item holding a plain value. */
    static class ValueItem extends EIGenericFormItem {
        Object value;

        ValueItem(Object value) {
            super(null);
            this.value = value;
        }

        @Override public Object getObject() { return value; }
        @Override public Object getValue() { return value; }
        /**
         * Empty means null or a value whose text is empty.
         */
        @Override public boolean isEmpty() { return value == null || value.toString().isEmpty(); }
        @Override public void saveValue() { }
        @Override public void setValueFrom(EIGenericFormItem item) { }
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Runs one requirement on value, giving it a new EIFormError with a null item that is dropped
     * afterwards.
     */
    private static boolean ok(EIRequirement requirement, Object value) {
        return requirement.isObjectValid(value, new EIFormError(null));
    }

    /**
     * Shifts today by days and sets the hour; minutes and seconds keep the current values.
     */
    private static Calendar dayFromToday(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c;
    }

    @Test
    public void lengthBoundsAreInclusiveAndANegativeBoundIsNotChecked() {
        // Both bounds are inclusive: 1 character fails, 2 and 4 pass, 5 fails. Null fails once a
        // minimum is set, and 12345 counts as the 5-character text "12345".
        EILengthRequirement twoToFour = new EILengthRequirement(2, 4);
        assertFalse(ok(twoToFour, "a"));
        assertTrue(ok(twoToFour, "ab"));
        assertTrue(ok(twoToFour, "abcd"));
        assertFalse(ok(twoToFour, "abcde"));
        assertFalse(ok(twoToFour, null));
        assertFalse("a number is measured by its text", ok(twoToFour, 12345));

        // A negative minimum lets null pass; a negative maximum removes the upper limit.
        EILengthRequirement atMostThree = new EILengthRequirement(-1, 3);
        assertTrue(ok(atMostThree, null));
        assertFalse(ok(atMostThree, "abcd"));
        assertTrue(ok(new EILengthRequirement(2, -1), "a very long text indeed"));
    }

    @Test
    public void notNullLengthRequirementRejectsNullAndEmptyOnly() {
        EIRequirement notNull = EIStandardRequirements.getNotNullEILengthRequirement();
        assertFalse(ok(notNull, null));
        assertFalse(ok(notNull, ""));
        assertTrue(ok(notNull, "x"));
    }

    @Test
    public void dateMustBeOnOrAfterTodayPlusTheOffsetInDays() {
        // With offset 0, any time today passes whatever the hour, and yesterday at 23h fails; a
        // Calendar, the app's Date and a java.util.Date are all accepted.
        EIDateChooserRequirement notPast = new EIDateChooserRequirement(0);
        assertTrue("today, early", ok(notPast, dayFromToday(0, 0)));
        assertTrue(ok(notPast, new Date(dayFromToday(0, 12))));
        assertFalse("yesterday, late", ok(notPast, dayFromToday(-1, 23).getTime()));

        EIDateChooserRequirement twoDaysBack = new EIDateChooserRequirement(-2);
        assertTrue(ok(twoDaysBack, dayFromToday(-2, 1)));
        assertFalse(ok(twoDaysBack, dayFromToday(-3, 22)));

        // Tomorrow at 00h passes while today at 23h fails, so dates are compared by day, not by
        // 24-hour distance from now.
        EIDateChooserRequirement fromTomorrow = new EIDateChooserRequirement(1);
        assertFalse(ok(fromTomorrow, dayFromToday(0, 23)));
        assertTrue(ok(fromTomorrow, dayFromToday(1, 0)));

        assertFalse("no date", ok(notPast, null));
        assertFalse("empty text", ok(notPast, ""));
    }

    @Test
    public void checkedRequirementComparesBooleansAndBooleanTexts() {
        // Booleans are compared directly and texts as booleans, so "TRUE" counts as true and "oui"
        // fails; null passes.
        EICheckedRequirement mustBeChecked = new EICheckedRequirement(true);
        assertTrue(ok(mustBeChecked, Boolean.TRUE));
        assertFalse(ok(mustBeChecked, Boolean.FALSE));
        assertTrue(ok(mustBeChecked, "TRUE"));
        assertFalse(ok(mustBeChecked, "oui"));
        assertTrue("other values pass", ok(mustBeChecked, null));
        assertTrue(ok(new EICheckedRequirement(false), "false"));
    }

    @Test
    public void eachFailedRequirementGivesItsOwnErrorAndMessage() {
        // "abcdef" (6 characters) passes not-null but fails max 4, max 5 and checked-true, giving
        // three errors in the order the requirements were added.
        ValueItem item = new ValueItem("abcdef");
        item.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement(), "Champ obligatoire");
        item.addRequirement(new EILengthRequirement(-1, 4), "4 caractères au plus");
        item.addRequirement(new EILengthRequirement(-1, 5));
        item.addRequirement(new EICheckedRequirement(true), new EIRequirementErrorMessageEmptyOrBad("Cochez la case", "Valeur refusée"));

        ArrayList<EIFormError> errors = new ArrayList<>();
        assertFalse(item.isValid(errors));
        assertEquals(3, errors.size());
        assertSame(item, errors.get(0).getItem());
        assertEquals("4 caractères au plus", errors.get(0).getErrorMessage());
        assertNull("a requirement added without message", errors.get(1).getErrorMessage());
        assertEquals("Valeur refusée", errors.get(2).getErrorMessage());

        // An empty value fails not-null and checked-true (the empty message is used), while the
        // length maximum accepts 0 characters.
        item.value = "";
        errors.clear();
        item.isValid(errors);
        assertEquals("Champ obligatoire", errors.get(0).getErrorMessage());
        assertEquals("Cochez la case", errors.get(1).getErrorMessage());

        // "true" has 4 characters and reads as checked, so every requirement passes and no error
        // is added.
        item.value = "true";
        errors.clear();
        assertTrue(item.isValid(errors));
        assertTrue(errors.isEmpty());
    }
}
