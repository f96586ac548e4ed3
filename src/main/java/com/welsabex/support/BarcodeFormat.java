package com.welsabex.support;

/**
 * Barcode formats that BarcodeWriter makes; each maps to zxing's format of the same name.
 */
public enum BarcodeFormat {
    QR_CODE
}
