package com.ei.cache;

/**
 * Base of the caches held by activities: EICommonImpl saves and restores their fields through
 * their getters and setters.
 */
public abstract class EICache {
}
