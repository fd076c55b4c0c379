package com.ei.form.item;

import android.view.View;

/**
 * A form item backed by one widget.
 */
public interface EIWidgetInterface<T extends View> {

    /**
     * The view the item reads its value from and writes it to.
     */
    T getWidget();
}
