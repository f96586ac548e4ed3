/*
 * Package-visible immutable pair of a URI and the loader configuration that displays it.
 */
package com.welsabex.support;

/**
 * The URI being shown and the configuration that shows it.
 */
public class DisplayInfo {

    final String uri;
    final ImageLoaderConfig configuration;

    public DisplayInfo(String uri, ImageLoaderConfig configuration) {
        this.uri = uri;
        this.configuration = configuration;
    }
}
