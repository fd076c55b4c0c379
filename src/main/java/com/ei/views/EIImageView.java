/*
 * ImageView that reads a boolean imageIsStatic attribute from its XML attributes or default style
 * and exposes it through isImageStatic.
 */
package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ei.R;

public class EIImageView extends ImageView {

	private boolean isImageStatic = false;

	public EIImageView(Context context) {
		super(context);
	}

	public EIImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(attrs, 0);
	}

	public EIImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		parseAttributes(attrs, defStyleAttr);
	}

	/**
	 * Called only by the attribute-taking constructors, so the context-only constructor leaves the
	 * flag false. The TypedArray is recycled right after the single read.
	 */
	private void parseAttributes(AttributeSet attrs, int defStyleAttr) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EIImageView, defStyleAttr, 0);
		isImageStatic = a.getBoolean(R.styleable.EIImageView_imageIsStatic, false);
		a.recycle();
	}

	public boolean isImageStatic() {
		return isImageStatic;
	}


}
