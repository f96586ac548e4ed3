package com.welsabex.support;

/**
 * Base of the one-dimensional barcode codecs.
 */
public abstract class BarcodeBase {
}
