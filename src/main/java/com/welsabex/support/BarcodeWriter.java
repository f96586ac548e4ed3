package com.welsabex.support;

import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a barcode through zxing. Hint values are handed on as they are: zxing reads
 * each one through its toString, so ErrorCorrectionLevel.M stands for zxing's level M.
 */
public final class BarcodeWriter {

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, Object> hints) throws WriterException {
        Map<com.google.zxing.EncodeHintType, Object> zxingHints =
                new EnumMap<>(com.google.zxing.EncodeHintType.class);
        for (Map.Entry<EncodeHintType, Object> hint : hints.entrySet()) {
            zxingHints.put(com.google.zxing.EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
        }
        return new BitMatrix(new MultiFormatWriter().encode(contents,
                com.google.zxing.BarcodeFormat.valueOf(format.name()), width, height, zxingHints));
    }
}
