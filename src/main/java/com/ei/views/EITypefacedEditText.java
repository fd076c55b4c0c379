/*
 * Edit text that, when built with the boolean constructor and outside the layout editor, swaps its
 * font for an asset font chosen per text style. Subclasses choose the font by overriding
 * getCustomFont, which returns null here so the system font stays.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.ei.views.typeface.EITypefaceInterface;

import java.util.HashMap;

/**
 * EditText that can switch to the asset font getCustomFont gives for its text style.
 */
public class EITypefacedEditText extends AppCompatEditText implements EITypefaceInterface {

	/**
	 * Shared by every instance and keyed by asset path, so each font file is loaded from assets
	 * once.
	 */
	private static final HashMap<String, Typeface> TYPEFACES = new HashMap<>();

	public EITypefacedEditText(Context context) {
		super(context);
	}

	public EITypefacedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EITypefacedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public EITypefacedEditText(Context context, AttributeSet attrs, boolean applyCustomTypeface) {
		super(context, attrs);
		if (applyCustomTypeface && !isInEditMode()) {
			applyCustomTypeface();
		}
	}

	private void applyCustomTypeface() {
		// The Typeface style (0 normal up to 3 bold italic) indexes EITypefaceType, whose
		// constants follow the same order; no typeface counts as NORMAL.
		int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
		String path = getCustomFont(EITypefaceType.values()[style]);
		if (path != null) {
			Typeface typeface = TYPEFACES.get(path);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(getContext().getAssets(), path);
				TYPEFACES.put(path, typeface);
			}
			setTypeface(typeface);
		}
	}

	@Override
	public String getCustomFont(EITypefaceType type) {
		return null;
	}
}
