package com.ei.style;

import android.content.Context;

public class EIStyle {

	private static EIStyle eiStyle;
	private boolean isValidateButtonOnLeft = true;

	private EIStyle(Context context) {

	}

	/**
	 * Used to retrieve the single instance of EIStyle object in the application.
	 * @return The {@link EIStyle} singleton instance.
	 */
	public static EIStyle getInstance(Context context) {
		// Lazily created without synchronization; the context passed after the first call is
		// ignored.
		if (eiStyle == null) {
			eiStyle = new EIStyle(context);
		}
		return eiStyle;
	}

	public boolean isValidateButtonOnLeft() {
		return isValidateButtonOnLeft;
	}

	public void setValidateButtonOnLeft(Boolean validateButtonOnLeft) {
		isValidateButtonOnLeft = validateButtonOnLeft;
	}
}
