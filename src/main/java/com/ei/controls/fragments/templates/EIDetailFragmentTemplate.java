package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;

/**
 * Detail screen: the detail layout (by default a scrolling holder_VG); a "no data" text when
 * there is no data.
 */
public abstract class EIDetailFragmentTemplate extends EIFragment {

    public int getDetailLayout() {
        return R.layout.holder_detail_default;
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; EIFragment adds the returned view to its holder.
        return inflater.inflate(getDetailLayout(), container, false);
    }

    @Override
    public View getEmptyView() {
        // A new TextView on each call, so it has no parent and the holder can add it.
        final TextView text = new TextView(getEIResourcesContext());
        text.setText(R.string.ei_no_data);
        return text;
    }
}
