/*
 * Tints every icon in a menu with one color, including the image inside an action view's
 * expand_activities_button. Each drawable is wrapped with DrawableCompat and mutated before the
 * tint is applied, and the wrapper is then set back on the item or image view.
 */
package com.ei.smm.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.ei.smm.R;

public class MenuTintUtils {

    public static void tintAllIcons(Menu menu, int color) {
        // Items are handled one at a time. An item with neither an icon nor a matching action view
        // is left unchanged.
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            tintMenuItemIcon(color, item);
            tintShareIconIfPresent(color, item);
        }
    }

    private static void tintMenuItemIcon(int color, MenuItem item) {
        final Drawable drawable = item.getIcon();
        if (drawable != null) {
            final Drawable wrapped = DrawableCompat.wrap(drawable);
            // Mutating gives the drawable its own state, so the tint does not spread to other
            // places that load the same drawable.
            drawable.mutate();
            DrawableCompat.setTint(wrapped, color);
            // The wrapper is set back; tinting goes through it so it also works on older platform
            // versions, where it is a separate drawable.
            item.setIcon(wrapped);
        }
    }

    /**
     * Only runs when the item has an action view that contains expand_activities_button with an
     * image child. Any missing view along the way ends it without changes.
     */
    private static void tintShareIconIfPresent(int color, MenuItem item) {
        if (item.getActionView() != null) {
            View view = item.getActionView().findViewById(R.id.expand_activities_button);
            if (view != null) {
                ImageView image = (ImageView) view.findViewById(R.id.image);
                if (image != null) {
                    final Drawable drawable = image.getDrawable();
                    final Drawable wrapped = DrawableCompat.wrap(drawable);
                    drawable.mutate();
                    DrawableCompat.setTint(wrapped, color);
                    image.setImageDrawable(wrapped);
                }
            }
        }
    }
}
