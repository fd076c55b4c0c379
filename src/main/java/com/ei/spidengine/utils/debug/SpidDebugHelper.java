/*
 * Walks a parsed Spid response in debuggable builds and logs its grammar problems. checkAndLog
 * visits the main view and each tab's source view. checkView visits the header, the footer, each
 * section header and each section item. checkItem lets each item append to the shared error and
 * warning lists. Every item gets a path such as /view/sections[1]/items[3], so a log line points
 * into the response. All errors are logged before any warning.
 */
package com.ei.spidengine.utils.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ei.EIApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.utils.Log;

import java.util.ArrayList;

/**
 * Debug helpers: checks the grammar of received pages and logs what is wrong.
 */
public class SpidDebugHelper {

    /**
     * @return true if a layout resource with this entry name exists in the app
     */
    public static boolean isLayoutAvailable(String layoutName) {
        Context ctx = EIApplication.getResourcesContext();
        // getIdentifier returns 0 when the app package has no layout with that entry name; a null
        // name is refused before the lookup.
        return layoutName != null && ctx.getResources().getIdentifier(layoutName, "layout", ctx.getPackageName()) != 0;
    }

    /**
     * In debuggable builds only, checks every item of the response and logs errors and warnings.
     */
    public static void checkAndLog(SpidResponse response) {
        Context ctx = EIApplication.getResourcesContext();
        // The FLAG_DEBUGGABLE bit of the running app decides, so non-debuggable builds skip the
        // whole walk, as does a null response.
        if (response == null || (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }
        ArrayList<SpidDebugError> errors = new ArrayList<>();
        ArrayList<SpidDebugWarning> warnings = new ArrayList<>();
        checkView(response.getView(), errors, warnings, "/view");
        // Tabs without a tab view list, and tab views without a source, are skipped. Index i keeps
        // each path matching the tab's place in the list.
        if (response.getTabs() != null && response.getTabs().getTabViews() != null) {
            ArrayList<SpidTabView> tabViews = response.getTabs().getTabViews();
            for (int i = 0; i < tabViews.size(); i++) {
                if (tabViews.get(i).getSource() != null) {
                    checkView(tabViews.get(i).getSource().getView(), errors, warnings, "/tabs/tabViews[" + i + "]/source/view");
                }
            }
        }
        for (SpidDebugError error : errors) {
            Log.e("SPID error " + error);
        }
        for (SpidDebugWarning warning : warnings) {
            Log.w("SPID warning " + warning);
        }
    }

    private static void checkView(SpidView view, ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path) {
        // A response without a main view, or a tab source without one, simply adds nothing.
        if (view == null) {
            return;
        }
        checkItem(view.getHeaderItem(), errors, warnings, path + "/headerItem");
        checkItem(view.getFooterItem(), errors, warnings, path + "/footerItem");
        if (view.getSections() != null) {
            for (int i = 0; i < view.getSections().size(); i++) {
                SpidSection section = view.getSections().get(i);
                checkItem(section.getSectionHeaderItem(), errors, warnings, path + "/sections[" + i + "]/sectionHeaderItem");
                if (section.getItems() != null) {
                    for (int j = 0; j < section.getItems().size(); j++) {
                        checkItem(section.getItems().get(j), errors, warnings, path + "/sections[" + i + "]/items[" + j + "]");
                    }
                }
            }
        }
    }

    private static void checkItem(SpidItem item, ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path) {
        if (item != null) {
            // The item decides what is wrong and may add several entries; its boolean result is
            // not used here.
            item.checkSpidValidity(errors, warnings, path);
        }
    }
}
