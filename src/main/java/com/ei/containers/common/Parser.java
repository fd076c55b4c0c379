package com.ei.containers.common;

/**
 * Reads a container from a string; null when the string does not match.
 */
public interface Parser {

    Container parse(String s);
}
