/*
 * Passed with each bitmap to the displayer in LoadAndDisplayTask.
 */
package com.welsabex.support;

/**
 * Where a shown bitmap came from.
 */
public enum ImageSource {
    NETWORK, DISC_CACHE, MEMORY_CACHE
}
