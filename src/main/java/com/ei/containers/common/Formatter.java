package com.ei.containers.common;

/**
 * Turns a container into text; null when the container is not of the expected type or is empty.
 */
public interface Formatter {

    String format(Container container, String... rootDoms);
}
