package com.ei.spidengine.controls.templates.common;

/**
 * Marker for the templates whose items open links (list and detail).
 */
public interface SpidMainLinkInterface {
}
