package com.ei.smm.adapters;

import com.ei.adapters.items.RecyclerItem;

/**
 * Recycler item carrying the ARGB colour its cell paints behind the icon.
 */
public class ColoredRecyclerItem extends RecyclerItem {

    private final int color;

    public ColoredRecyclerItem(int type, Object data, boolean clickable, int color) {
        super(type, data, clickable);
        // Fixed at construction; the cell reads it through getColor.
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
