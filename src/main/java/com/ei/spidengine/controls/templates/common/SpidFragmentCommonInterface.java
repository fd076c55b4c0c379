package com.ei.spidengine.controls.templates.common;

import com.ei.detail.EIDetailElement;
import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * Divider policy and detail element hook shared by the Spid templates.
 */
public interface SpidFragmentCommonInterface {

	boolean drawDividers();

	/**
	 * Whether the last item of a section also gets a divider.
	 */
	boolean drawDividerForLastItemInSection();

	void onDetailElementAdded(SpidItem spidItem, EIDetailElement detailElement);
}
