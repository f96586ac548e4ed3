package com.welsabex.support;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Sends mouse events to the PC as UDP datagrams, on the handler's thread. A datagram is byte 2,
 * the session key (short length, bytes), the event byte and three ints: button, x, y
 * (README, PC link protocol).
 */
public class UdpSender implements EventSender {

    static final int MOVE = 0, CLICK = 1, DOWN = 2, UP = 3, DOUBLE_CLICK = 4;

    private final InetAddress address;
    private final int port;
    private final Handler handler;
    private final byte[] key;
    private final DatagramSocket socket;

    public UdpSender(InetAddress address, int port, Handler handler, byte[] key) throws SocketException {
        this.address = address;
        this.port = port;
        this.handler = handler;
        this.key = key == null ? new byte[0] : key;
        this.socket = new DatagramSocket();
    }

    private void send(final int event, final int button, final int x, final int y) {
        handler.post(() -> {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeByte(2);
                out.writeShort(key.length);
                out.write(key);
                out.writeByte(event);
                out.writeInt(button);
                out.writeInt(x);
                out.writeInt(y);
                byte[] data = bytes.toByteArray();
                socket.send(new DatagramPacket(data, data.length, address, port));
            } catch (IOException e) {
                // A lost event is not resent; the next one carries the new position.
            }
        });
    }

    @Override
    public void move(int x, int y) {
        send(MOVE, 0, x, y);
    }

    @Override
    public void press(int button, int x, int y) {
        send(DOWN, button, x, y);
    }

    @Override
    public void release(int button, int x, int y) {
        send(DOUBLE_CLICK, button, x, y);
    }

    @Override
    public void tap(int button, int x, int y) {
        send(UP, button, x, y);
    }

    @Override
    public void longPress(int button, int x, int y) {
        send(CLICK, button, x, y);
    }

    @Override
    public void close() {
        handler.post(socket::close);
    }
}
