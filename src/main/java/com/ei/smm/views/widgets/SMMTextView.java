package com.ei.smm.views.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ei.views.typeface.EITypefaceInterface;

/**
 * TextView using the SMM font of its text style, when the app ships one.
 */
public class SMMTextView extends AppCompatTextView implements EITypefaceInterface {

    public SMMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor preview has no app assets, so fonts are loaded only at run time.
        if (!isInEditMode()) {
            // The style comes from the XML text style; without a typeface it is normal.
            int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
            String font = getCustomFont(getTypefaceType(style));
            if (font != null) {
                // Passing the style keeps bold or italic, faked by the platform when the font has
                // no such face.
                setTypeface(Typeface.createFromAsset(context.getAssets(), font), style);
            }
        }
    }

    @Override
    public String getCustomFont(EITypefaceInterface.EITypefaceType type) {
        // Same lookup as the span, so views and styled text pick the same font.
        return getSpidsterCustomFont(type);
    }

    /**
     * @return the asset path of the font for this weight, or null to keep the system font. No
     * font asset is shipped, so the system font is used for every weight.
     */
    public static String getSpidsterCustomFont(EITypefaceInterface.EITypefaceType type) {
        return null;
    }

    /**
     * Maps a Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC) to its typeface type.
     */
    public static EITypefaceInterface.EITypefaceType getTypefaceType(int style) {
        // Any other value falls back to NORMAL.
        switch (style) {
            case Typeface.BOLD:
                return EITypefaceInterface.EITypefaceType.BOLD;
            case Typeface.ITALIC:
                return EITypefaceInterface.EITypefaceType.ITALIC;
            case Typeface.BOLD_ITALIC:
                return EITypefaceInterface.EITypefaceType.BOLD_ITALIC;
            default:
                return EITypefaceInterface.EITypefaceType.NORMAL;
        }
    }
}
