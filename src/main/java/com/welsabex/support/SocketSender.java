package com.welsabex.support;

import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Writes MessageSink messages to the screen session's socket, in order, on the handler's thread.
 * Each message is one type byte and its fields, big-endian (README, PC link protocol).
 */
public class SocketSender implements MessageSink {

    static final int GESTURE = 1, TOGGLE = 2, QUALITY = 3, FLOAT = 4, KEY_DOWN = 5, KEY_UP = 6,
            TEXT = 7, MOUSE_DOWN = 8, MOUSE_UP = 9;

    private final Socket socket;
    private final Handler handler;
    private volatile boolean enabled;
    private DataOutputStream out;

    public SocketSender(Socket socket, Handler handler, boolean enabled) {
        this.socket = socket;
        this.handler = handler;
        this.enabled = enabled;
        try {
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException e) {
            out = null;
        }
    }

    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private void send(final int type, final Body body) {
        if (out == null) return;
        handler.post(() -> {
            try {
                out.writeByte(type);
                body.write(out);
                out.flush();
            } catch (IOException e) {
                // A broken link is seen and handled by the TcpReceiver of this socket.
            }
        });
    }

    private void sendInput(int type, final int value) {
        if (!enabled) return;
        send(type, out -> out.writeInt(value));
    }

    /** Closes the socket after the messages already queued. */
    public void close() {
        handler.post(() -> {
            try {
                socket.close();
            } catch (IOException e) {
            }
        });
    }

    @Override
    public void enable() {
        enabled = true;
    }

    @Override
    public void disable() {
        enabled = false;
    }

    @Override
    public void sendGesture(final int scalePercent, final int left, final int top, final int width, final int height) {
        send(GESTURE, out -> {
            out.writeInt(scalePercent);
            out.writeInt(left);
            out.writeInt(top);
            out.writeInt(width);
            out.writeInt(height);
        });
    }

    @Override
    public void sendToggle(final boolean lanModel) {
        send(TOGGLE, out -> out.writeBoolean(lanModel));
    }

    @Override
    public void sendQuality(final byte quality) {
        send(QUALITY, out -> out.writeByte(quality));
    }

    @Override
    public void sendFloat(final float value) {
        send(FLOAT, out -> out.writeFloat(value));
    }

    @Override
    public void pressKey(int keyCode) {
        sendInput(KEY_DOWN, keyCode);
    }

    @Override
    public void releaseKey(int keyCode) {
        sendInput(KEY_UP, keyCode);
    }

    @Override
    public void sendText(String text) {
        if (!enabled) return;
        final byte[] bytes = text.getBytes(java.nio.charset.Charset.forName("UTF-8"));
        send(TEXT, out -> {
            out.writeInt(bytes.length);
            out.write(bytes);
        });
    }

    @Override
    public void pressMouse(int button) {
        sendInput(MOUSE_DOWN, button);
    }

    @Override
    public void releaseMouse(int button) {
        sendInput(MOUSE_UP, button);
    }
}
