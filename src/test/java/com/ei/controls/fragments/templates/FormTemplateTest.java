/*
 * Drives the form fragment template through a Host activity showing ContactForm, whose view setup
 * adds two text inputs with requirements, a spinner and a validate/cancel button holder. The tests
 * find buttons by their text and click them. The template's callbacks then store what they
 * received in ContactForm's fields, and the assertions read those fields. setUp drains the main
 * looper before reading the displayed fragment, so work posted by adding it has run first.
 * Singletons are reset after each test.
 */
package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.ei.R;
import com.ei.TestSupport;
import com.ei.controls.activities.EIActivity;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.form.requirements.EILengthRequirement;
import com.ei.form.requirements.EIStandardRequirements;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The form template through a form written as the app's screens write theirs. */
@RunWith(RobolectricTestRunner.class)
public class FormTemplateTest {

    /**
     * Minimal host with the single-fragment layout; getPreferences throws
     * NullPreferencesException, so the template runs with no preferences object available.
     */
    public static class Host extends EIActivity {
        @Override
        public int getLayoutId() {
            return R.layout.activity_layout_single_fragment;
        }

        @Override
        public EIPreferences getPreferences() throws NullPreferencesException {
            throw new NullPreferencesException();
        }
    }

    /**
     * validated counts calls to formWasValidated; failed stays null until a validation fails and
     * then holds that call's error list; clicked keeps the last button type passed to
     * buttonClicked.
     */
    public static class ContactForm extends EIFormFragmentTemplate {
        EITextInputFormItem name;
        EITextInputFormItem comment;
        EISpinnerFormItem<String> subject;
        final ArrayList<String> subjects = new ArrayList<>();
        int validated;
        ArrayList<EIFormError> failed;
        EIButtonType clicked;

        @Override
        public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
            super.onViewCreatedWithCache(view, savedInstanceState);
            // Items are added in the order name, comment, subject, and validation errors come back
            // in that same order. getItems counts these three, not the buttons.
            name = addTextInput(R.layout.material_formitem_textinput, "Nom", null);
            name.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement(), "Nom obligatoire");
            comment = addTextInput(R.layout.material_formitem_textinput, "Commentaire", null);
            // A negative minimum is not checked, so an empty comment passes and only texts longer
            // than 10 characters fail: "Bonjour" (7) passes, "Beaucoup trop long" (18) fails.
            comment.addRequirement(new EILengthRequirement(-1, 10), "10 caractères au plus");
            // The listener appends every entry it is given to subjects, which is how the second
            // test sees the initial selection and later ones.
            subject = addSpinner(R.layout.material_formitem_spinner, "Sujet",
                    new ArrayAdapter<>(getEIResourcesContext(), android.R.layout.simple_list_item_1, Arrays.asList("Compte", "Carte")),
                    new EISpinnerFormItem.OnItemSelectedListener<String>() {
                        @Override
                        public void onItemSelected(String item) {
                            subjects.add(item);
                        }
                    });
            // Both buttons share one holder layout; the button helper checks that holder has
            // exactly two children.
            addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation, "Valider", "Annuler", null);
        }

        @Override
        public void formWasValidated() {
            validated++;
        }

        @Override
        public void formValidationFailed(ArrayList<EIFormError> errors) {
            // Records the errors, then calls super so the template's own failure handling still
            // runs; the first test checks the item error states that follow.
            failed = errors;
            super.formValidationFailed(errors);
        }

        @Override
        public void buttonClicked(Button button, EIButtonType buttonType) {
            clicked = buttonType;
        }
    }

    private ContactForm form;

    @Before
    public void setUp() {
        // setup() takes the activity through creation to resumed before the fragment is added.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.addOrReplaceSingleFragment(ContactForm.class, false);
        // Runs tasks posted to the main looper so the fragment and its view exist before the cast
        // to ContactForm.
        shadowOf(Looper.getMainLooper()).idle();
        form = (ContactForm) host.getCurrentDisplayedFragment();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private Button button(String text) {
        // If no button has this text, findButton returns null and getParent throws, failing the
        // test at the lookup.
        ViewGroup holder = (ViewGroup) ((Button) findButton(form.getView(), text)).getParent();
        assertEquals("one holder for both buttons", 2, holder.getChildCount());
        return (Button) findButton(form.getView(), text);
    }

    /**
     * Depth-first search: a view is checked before its children, children in index order, and the
     * first Button whose text equals text exactly is returned; null when none matches.
     */
    private static View findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void goodValuesPassAndAnEmptyRequiredFieldAndATooLongOneEachReportTheirError() {
        assertEquals(3, form.getEiForm().getItems().size());
        form.name.setInputText("Dupont");
        form.comment.setInputText("Bonjour");
        // "Dupont" and "Bonjour" meet both requirements, so formWasValidated runs once and
        // formValidationFailed is never called, leaving failed null.
        button("Valider").performClick();
        assertEquals(1, form.validated);
        assertNull(form.failed);

        // An empty name fails the not-null length rule and the 18-character comment exceeds 10,
        // giving two errors in item order while validated stays at 1.
        form.name.setInputText("");
        form.comment.setInputText("Beaucoup trop long");
        button("Valider").performClick();
        assertEquals(1, form.validated);
        assertEquals(2, form.failed.size());
        assertSame(form.name, form.failed.get(0).getItem());
        assertEquals("Nom obligatoire", form.failed.get(0).getErrorMessage());
        assertSame(form.comment, form.failed.get(1).getItem());
        assertEquals("10 caractères au plus", form.failed.get(1).getErrorMessage());
        assertTrue(form.name.isInError());
        assertEquals("10 caractères au plus", form.comment.getErrorMessage().toString());

        // The cancel button reaches buttonClicked with CANCEL rather than going through
        // validation.
        button("Annuler").performClick();
        assertSame(EIButtonType.CANCEL, form.clicked);
    }

    @Test
    public void spinnerGivesItsFirstSelectionAndTheChosenEntryToTheListener() {
        // Right after setup the listener has received only the initial entry "Compte", once.
        assertEquals(Arrays.asList("Compte"), form.subjects);
        form.subject.getWidget().setSelection(1);
        // The new selection is delivered through the main looper, so it is drained before reading
        // the value and the last reported entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Carte", form.subject.getValue());
        assertEquals("Carte", form.subjects.get(form.subjects.size() - 1));
    }
}
