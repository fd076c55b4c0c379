package com.ei.smm.ui;

import com.ei.spidengine.bo.SpidView;

/**
 * SMM processing of every Spid view the engine receives.
 */
public class SMMUIProcessing {

    /**
     * Static helpers only, so there are no instances.
     */
    private SMMUIProcessing() {
    }

    /**
     * Nothing to change on the view itself: icon templates and colours are applied when the
     * outputs are mapped (SMMTemplateMappingConfig).
     */
    public static void processSpidView(SpidView spidView) {
        // nothing to do
    }
}
