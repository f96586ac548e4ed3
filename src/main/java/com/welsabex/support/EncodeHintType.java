/*
 * Three option keys for barcode encoding: character set, error correction and margin.
 */
package com.welsabex.support;

/**
 * Hints for BarcodeWriter; each maps to zxing's hint of the same name.
 */
public enum EncodeHintType {
    CHARACTER_SET,
    ERROR_CORRECTION,
    MARGIN
}
