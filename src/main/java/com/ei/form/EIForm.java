package com.ei.form;

import com.ei.form.item.EIGenericFormItem;

import java.util.ArrayList;

/**
 * The items of one form, in the order they were added.
 */
public class EIForm {

    private final ArrayList<EIGenericFormItem> items = new ArrayList<>();

    public ArrayList<EIGenericFormItem> getItems() {
        // The live list: changes made through it change the form.
        return items;
    }

    public void addItem(final EIGenericFormItem item) {
        // No check for null or duplicates.
        items.add(item);
    }
}
