package com.ei.views.typeface;

/**
 * A view that may use a font of the app's assets for each text style.
 */
public interface EITypefaceInterface {

	enum EITypefaceType {
		/**
		 * Order matches Typeface style values 0 to 3; EITypefacedEditText indexes values() by
		 * style.
		 */
		NORMAL, BOLD, ITALIC, BOLD_ITALIC
	}

	/**
	 * Asset path of the font for the style, or null to keep the system font.
	 */
	String getCustomFont(EITypefaceType type);
}
