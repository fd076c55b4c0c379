/*
 * Feeds a Spinner from a list and renders each entry as its String.valueOf text. The closed
 * spinner and the dropdown rows use different platform layouts, and both paths share getTextView.
 */
package com.ei.smm.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter over a list of objects, each shown with its toString().
 */
public class SMMSpinnerAdapter<T> extends BaseAdapter {

    private final List<T> items;

    public SMMSpinnerAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty spinner.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getTextView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getTextView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View getTextView(int position, View convertView, ViewGroup parent, int layoutId) {
        // Reuses the recycled row, or else inflates a new one without attaching it; the platform
        // spinner layouts have a TextView root, so the cast holds.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        // String.valueOf turns a null entry into the text "null".
        textView.setText(String.valueOf(getItem(position)));
        return textView;
    }
}
