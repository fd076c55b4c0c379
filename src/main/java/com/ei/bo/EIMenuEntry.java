package com.ei.bo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A menu entry: title, icon, and the activity it opens with its extras and flags.
 */
public class EIMenuEntry {

    public interface EIMenuEntryListener {
        void onIntentToBeFired(EIMenuEntry entry, Intent intent);
    }

    private final String title;
    private final Drawable icon;
    private final Class<?> activityClass;
    private final HashMap<String, Serializable> extras = new HashMap<>();
    private int flags;
    private boolean selected;
    private EIMenuEntryListener listener;

    public EIMenuEntry(final String title, final Drawable icon, final Class<?> activityClass) {
        this.title = title;
        this.icon = icon;
        this.activityClass = activityClass;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void addExtra(final String key, final Serializable value) {
        extras.put(key, value);
    }

    public HashMap<String, Serializable> getExtras() {
        return extras;
    }

    public void addFlags(final int flags) {
        this.flags |= flags;
    }

    public void setListener(final EIMenuEntryListener listener) {
        this.listener = listener;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /**
     * The intent opening the entry's activity; the listener sees it before it is returned.
     */
    public Intent getIntent(final Context context) {
        final Intent intent = new Intent(context, activityClass);
        for (final Map.Entry<String, Serializable> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        intent.addFlags(flags);
        if (listener != null) {
            listener.onIntentToBeFired(this, intent);
        }
        return intent;
    }
}
