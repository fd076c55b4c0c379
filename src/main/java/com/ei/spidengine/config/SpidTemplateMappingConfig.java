package com.ei.spidengine.config;

import android.view.View;
import android.widget.ImageView;

import com.ei.EIApplication;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.utils.ResourcesUtils;

/**
 * Hooks of the output mapping; the app subclasses it to map some outputs itself.
 */
public class SpidTemplateMappingConfig {

    /**
     * @param imageView view the image goes to
     * @param imageId   drawable name, without its "local://" prefix
     * @return the drawable id, or 0 if there is none with this name
     */
    public int getDrawableIdForLocalImage(ImageView imageView, String imageId) {
        // Resource ids are never 0, so 0 can mean "not found". The default ignores imageView;
        // subclasses may use it.
        return ResourcesUtils.getDrawableId(EIApplication.getResourcesContext(), imageId);
    }

    /**
     * Called before an output is mapped into its view.
     *
     * @param itemRootView root view of the item
     * @param output       output about to be mapped
     * @param mappedItem   item owning the output, may be null
     * @return true if the output was handled here and the default mapping must be skipped
     */
    public boolean onOutputWillBeMapped(View itemRootView, SpidOutput output, SpidItem mappedItem) {
        // By default nothing is handled, so every output gets the default mapping unless a
        // subclass returns true.
        return false;
    }
}
