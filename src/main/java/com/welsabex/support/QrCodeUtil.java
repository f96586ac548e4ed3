/*
 * Renders text as a square QR code bitmap in chosen foreground and background colors, optionally
 * with a logo drawn over its center. The shared hints, passed to every encode, set UTF-8 text,
 * error correction level M and no margin.
 */
package com.welsabex.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.EnumMap;
import java.util.Map;

public final class QrCodeUtil {

    public static final Map<EncodeHintType, Object> hints =
            new EnumMap<>(EncodeHintType.class);

    static {
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 0);
    }



    /**
     * 创建二维码
     *
     * @param data  数据
     * @param size  尺寸
     * @param color 颜色
     * @param bgcolor 背景颜色
     * @param icon    中间的图标
     */
    public static Bitmap encode(String data, final int size, final int color, final int bgcolor, Bitmap icon) {
        try {
            final BarcodeWriter barcodeWriter = new BarcodeWriter();
            // The matrix is requested at size by size, so each bitmap pixel maps to exactly one
            // matrix cell.
            final BitMatrix matrix = barcodeWriter.encode(data, BarcodeFormat.QR_CODE, size, size,hints);

            final int[] pixels = new int[size * size];

            for (int y = 0; y < size; y++) {
                // Pixels are stored row by row, so pixel (x, y) is at index y * size + x.
                final int offset = y * size;
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        pixels[offset + x] = color;
                    } else {
                        pixels[offset + x] = bgcolor;
                    }
                }
            }

            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);

            return overlayLogo(bitmap,icon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /** 在二维码图片中间添加Logo图片 */
    private static Bitmap overlayLogo(Bitmap mBitQr,Bitmap mBitLogo){
        // If either bitmap is missing, the code bitmap is returned unchanged.
        if (mBitQr == null || mBitLogo == null) {
            return mBitQr;
        }

        int qrWidth = mBitQr.getWidth();
        int qrHeight = mBitQr.getHeight();

        int logoWidth = mBitLogo.getWidth();
        int logoHeight = mBitLogo.getHeight();

        // The logo is scaled to a fifth of the QR width. Example: a 500 px code and a 200 px logo
        // give a scale of 0.5. The logo, drawn at 150..350, then shrinks about the center 250 to
        // 200..300, which is 100 px wide.
        float scaleSize = 1.0f * qrWidth / 5f / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(mBitQr, 0, 0, null);
            canvas.scale(scaleSize, scaleSize, qrWidth / 2,qrHeight / 2);
            canvas.drawBitmap(mBitLogo, (qrWidth - logoWidth )/ 2, (qrHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // A drawing failure returns null rather than the plain code.
            bitmap = null;
            e.printStackTrace();
        }
            return bitmap;
    }


    public static Bitmap encodeBlackWhite(String data, final int size) {
        // Opaque black modules on opaque white, with no logo.
        return encode(data, size, 0xff000000, 0xffffffff,null);
    }
}
