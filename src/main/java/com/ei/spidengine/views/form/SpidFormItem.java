package com.ei.spidengine.views.form;

import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * Form item built from a Spid input: gives back the item that holds the input.
 */
public interface SpidFormItem {

	SpidItem getSpidItem();
}
