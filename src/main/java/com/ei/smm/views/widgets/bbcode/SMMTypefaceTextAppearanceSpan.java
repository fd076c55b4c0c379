/*
 * Extends TextAppearanceSpan so that measuring also swaps in the SMM font for the appearance's
 * style, found through SMMTextView's style-to-font lookup. While that lookup returns null, the
 * paint keeps the typeface the superclass set.
 */
package com.ei.smm.views.widgets.bbcode;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import com.ei.smm.views.widgets.SMMTextView;

/**
 * Text appearance span that also applies the SMM font of the style's weight, when there is one.
 */
public class SMMTypefaceTextAppearanceSpan extends TextAppearanceSpan {

    /**
     * Kept from the constructor's context, so the span needs no Context when measuring.
     */
    private final AssetManager assets;

    public SMMTypefaceTextAppearanceSpan(Context context, int appearance) {
        super(context, appearance);
        assets = context.getAssets();
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        super.updateMeasureState(ds);
        String font = SMMTextView.getSpidsterCustomFont(SMMTextView.getTypefaceType(getTextStyle()));
        if (font != null) {
            ds.setTypeface(Typeface.create(Typeface.createFromAsset(assets, font), getTextStyle()));
        }
    }
}
