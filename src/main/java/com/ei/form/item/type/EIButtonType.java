package com.ei.form.item.type;

/**
 * The buttons a form can show under its items.
 */
public enum EIButtonType {
    /**
     * Reordering the constants changes their ordinal() values.
     */
    VALIDATE, MODIFY, CANCEL
}
