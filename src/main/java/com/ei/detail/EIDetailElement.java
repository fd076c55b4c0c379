package com.ei.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;

/**
 * One row of a detail screen, inflated from its layout; title and value, when given, go into the
 * layout's title and value views.
 */
public class EIDetailElement {

    private final CharSequence title;
    private final int layoutId;
    private final CharSequence value;
    /**
     * Null until inflateAndFillView. setClickable and setOnClickListener need it, and each
     * inflation replaces it.
     */
    private View inflatedView;

    public EIDetailElement(final CharSequence title, final int layoutId, final CharSequence value) {
        this.title = title;
        this.layoutId = layoutId;
        this.value = value;
    }

    /**
     * Inflates against the parent without attaching: the caller adds the view.
     */
    public View inflateAndFillView(final LayoutInflater inflater, final ViewGroup parent) {
        inflatedView = inflater.inflate(layoutId, parent, false);
        // A null title or value leaves the layout's own text. An id that is missing or not a
        // TextView is skipped.
        setText(R.id.title, title);
        setText(R.id.value, value);
        return inflatedView;
    }

    private void setText(final int id, final CharSequence text) {
        if (text != null) {
            final View view = inflatedView.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    public View getInflatedView() {
        return inflatedView;
    }

    public void setClickable(final boolean clickable) {
        inflatedView.setClickable(clickable);
    }

    public void setOnClickListener(final View.OnClickListener listener) {
        inflatedView.setOnClickListener(listener);
    }
}
