package com.ei.form.item;

/**
 * Marks a form item whose value the user edits.
 */
public interface EIFormItemEditableInterface {
}
