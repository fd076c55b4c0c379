package com.ei.spidengine.controls.templates.common;

/**
 * Implemented by the Spid templates: false makes a template behave as its plain parent.
 */
public interface SpidInheritanceInterface {

	boolean willDisplayASpidView();
}
