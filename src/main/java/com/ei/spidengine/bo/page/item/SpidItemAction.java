/*
 * Adds a position to the inherited action fields and validates one item action. Icon problems add
 * warnings only and never make the action invalid, while a missing link or position adds errors.
 * The link is validated with the same path and its result is folded in.
 */
package com.ei.spidengine.bo.page.item;

import android.text.TextUtils;

import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

public class SpidItemAction extends SpidAction implements Serializable, SpidGrammarChecker {

    private String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path) {

        boolean valid = true;
        // The icon is checked only for warnings, so valid stays unchanged whatever the icon holds.
        if (getIcon() == null) {
            warnings.add(new SpidDebugWarning("Missing action icon", this, path));
        } else if (getIcon().trim().length() == 0) {
            warnings.add(new SpidDebugWarning("Empty action icon", this, path));
        }


        SpidLink link = getLink();
        if (link == null) {
            errors.add(new SpidDebugError("Missing action link", this, path));
            valid = false;
        } else {
            valid &= link.checkSpidValidity(errors, warnings, path);
        }

        // isEmpty rejects null and "" but lets a whitespace-only position such as " " pass, unlike
        // the trimmed icon check.
        if (TextUtils.isEmpty(getPosition())) {
            errors.add(new SpidDebugError("Missing or invalid position", this, path));
            valid = false;
        }

        return valid;
    }
}
