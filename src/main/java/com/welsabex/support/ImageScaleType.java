package com.welsabex.support;

import android.widget.ImageView;

/**
 * How an image is fitted into its view: fully inside or cropped.
 */
public enum ImageScaleType {

    FIT_INSIDE, CROP;

    /**
     * The FIT_* types and CENTER_INSIDE map to FIT_INSIDE. Every other scale type, such as CENTER,
     * CENTER_CROP or MATRIX, maps to CROP.
     */
    public static ImageScaleType fromView(ImageView imageView) {
        ImageView.ScaleType scaleType = imageView.getScaleType();
        switch (scaleType) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
        }

        return CROP;
    }
}
