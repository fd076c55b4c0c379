package com.ei.views;

/**
 * A view that shows an error state of its own.
 */
public interface EIStateErrorInterface {

	/**
	 * Lets callers switch the error look without knowing the concrete view class.
	 */
	boolean isInError();

	void setInError(boolean inError);
}
