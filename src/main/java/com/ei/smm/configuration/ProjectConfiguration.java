package com.ei.smm.configuration;

/**
 * Project-wide switches of the SMM layer.
 */
public final class ProjectConfiguration {

	private ProjectConfiguration() {
	}

	/**
	 * Spid forms show their validate and cancel actions as buttons inside the form rather than
	 * in the toolbar.
	 */
	public static boolean useButtonsForValidation() {
		// Fixed at true for the whole project; there is no per-form setting.
		return true;
	}
}
