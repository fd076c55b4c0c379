package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.form.item.EISeekBarFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

/**
 * SLIDER inputs. Only the user's moves notify the listeners, so a value set by a dynamic refresh
 * does not start another refresh.
 */
public class SpidSeekBarFormItem extends EISeekBarFormItem implements SpidFormItem {

	private final SpidItem spidItem;

	public SpidSeekBarFormItem(SeekBar seekBar, TextView title, TextView valueTV, View layout, int max, int min, int step, SpidItem spidItem, SpidInput spidInput) {
		super(seekBar, title, valueTV, layout, max, min, step);
		this.spidItem = spidItem;
		// Without this, setting the value in code would notify the listeners, and each refresh
		// result would start a new refresh.
		setIgnoreNonUserUpdate(true);
	}

	@Override
	public Object getValue() {
		// Posted as the decimal text of the current value, e.g. 15 gives "15".
		return String.valueOf(getCurrentSeekbarValue());
	}

	@Override
	public SpidItem getSpidItem() {
		return spidItem;
	}
}
