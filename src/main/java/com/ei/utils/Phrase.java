package com.ei.utils;

import com.ei.EIApplication;

/**
 * A string resource whose {key} tokens are replaced by values: Phrase.from(R.string.x).put("key", value).toString().
 * Unknown tokens are left as they are.
 */
public final class Phrase {

	private String text;

	private Phrase(String text) {
		this.text = text;
	}

	public static Phrase from(int stringResId) {
		return new Phrase(EIApplication.getResourcesContext().getString(stringResId));
	}

	public Phrase put(String key, CharSequence value) {
		// Every occurrence of the token is replaced. A null value removes it, e.g. "Hi {name}"
		// with null gives "Hi ".
		text = text.replace("{" + key + "}", value != null ? value : "");
		return this;
	}

	@Override
	public String toString() {
		return text;
	}
}
