/*
 * Checks that QrCodeUtil.encodeBlackWhite returns a 210-pixel-wide bitmap of pure black and white
 * that starts the code at its edge, with no quiet zone.
 */
package com.welsabex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilTest {

    @Test
    public void encodesTextAsABlackOnWhiteCodeFillingTheSize() {
        Bitmap qr = QrCodeUtil.encodeBlackWhite("http://127.0.0.1/account", 210);

        assertNotNull(qr);
        assertEquals(210, qr.getWidth());
        // With margin 0 the finder pattern in the corner begins within one module of the edge
        // (a quiet zone of four modules would put it 30 px in).
        int firstDark = 0;
        // Walks the diagonal from the top-left corner. Every pixel before the first black one must
        // be pure white, and the first black one must fall within 10 px.
        while (qr.getPixel(firstDark, firstDark) != 0xff000000) {
            assertEquals(0xffffffff, qr.getPixel(firstDark, firstDark));
            firstDark++;
        }
        assertTrue(firstDark < 10);
    }
}
