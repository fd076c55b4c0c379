/*
 * Detail page fragment that builds its view through the template's cache, adds the shared
 * first-subheader margin, then restyles large cards as they are added. Each added element's layout
 * name is compared with the resource entry name of item_detail_card_large, and on a match its
 * title gets a translucent accent background and white text.
 */
package com.ei.smm.controls.fragments.spid;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.detail.EIDetailElement;
import com.ei.smm.R;
import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.smm.controls.fragments.template.SMMDetailTemplate;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class SMMDetailFragment extends SMMDetailTemplate {

    private static final boolean USE_PALETTE = false;

    private static final int PALETTE_ALPHA = 200;

    private ArrayList<Target> picassoTargets = new ArrayList();

    public SMMDetailFragment() {
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);

        SMMFragCommonImpl.addFirstSubHeaderMargin(getSpidView(), view);
        return view;
    }

    @Override
    public void onDetailElementAdded(SpidItem spidItem, EIDetailElement detailElement) {
        // The resource entry name is the bare layout name, such as "item_detail_card_large", which
        // is the form the item's layout string is compared in.
        String layoutTypeName = getResources().getResourceEntryName(R.layout.item_detail_card_large);
        if (layoutTypeName.equals(spidItem.getLayout())) {
            // Large cards get a translucent accent-coloured title band
            TextView title = (TextView) detailElement.getInflatedView().findViewById(R.id.title);

            int color_acc = getEIResources().getColor(R.color.accent);
            int color_w = getEIResources().getColor(R.color.white);
            // Alpha 200 of 255 keeps the accent about 78% opaque, so the card content shows
            // faintly through the band.
            title.setBackgroundColor(Color.argb(PALETTE_ALPHA, Color.red(color_acc), Color.green(color_acc), Color.blue(color_acc)));
            title.setTextColor(color_w);
        }
    }

    @Override
    public boolean willDisplayASpidView() {
        return true;
    }

}
