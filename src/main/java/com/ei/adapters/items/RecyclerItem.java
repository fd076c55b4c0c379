package com.ei.adapters.items;

import java.io.Serializable;

/**
 * One row of a recycler list: its view type, its data and whether it can be clicked.
 */
public class RecyclerItem implements Serializable {

    private final int type;
    private final Object data;
    private boolean clickable;

    public RecyclerItem(int type, Object data, boolean clickable) {
        this.type = type;
        this.data = data;
        this.clickable = clickable;
    }

    public RecyclerItem(int type, Object data) {
        this(type, data, true);
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
