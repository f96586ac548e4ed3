/*
 * Checks that `ImageLoader.display` fetches an image over HTTP and sets it on an `ImageView`. A
 * 20×10 bitmap is encoded as PNG and served by a JDK `HttpServer` on a free loopback port. The
 * test then polls until the view holds a `BitmapDrawable` with the same size.
 */
package com.welsabex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void displayLoadsAnImageFromItsUrlIntoTheView() throws Exception {
        // The 20×10 size is what the final assertions compare against.
        Bitmap source = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 picks a free port; the URL below reads it back from the server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // The length is sent up front, so the body is written with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            ImageLoader.getInstance().display(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png", view);
            // Polls at most 200 times with 50 ms sleeps (about 10 s), idling the main looper so a
            // result posted from the loading thread reaches the view.
            for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(view.getDrawable());
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // A 20 by 10 size shows the decoded bitmap is the served image.
            assertEquals(20, shown.getWidth());
            assertEquals(10, shown.getHeight());
        } finally {
            // Stopped in `finally` with no delay, so the port is freed even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
