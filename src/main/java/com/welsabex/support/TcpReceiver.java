package com.welsabex.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Reads the frames that the PC sends on the screen session's socket and hands each to the host.
 * A frame is float scale, int mouse x, int mouse y, int length, then that many bytes of records
 * (README, PC link protocol). When the stream breaks, the host's ReconnectListener is told.
 */
public class TcpReceiver extends Thread {

    private final EventHost host;
    private final Socket socket;
    /** The sender on the same socket, which closes it after its queued messages. */
    private final MessageSink sender;
    private volatile boolean stopped = false;

    public TcpReceiver(EventHost host, Socket socket) {
        this.host = host;
        this.socket = socket;
        this.sender = host.getSendTcpEvent();
        setName("TcpReceiver");
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (!stopped) {
                float scale = in.readFloat();
                int mouseX = in.readInt();
                int mouseY = in.readInt();
                byte[] block = new byte[in.readInt()];
                in.readFully(block);
                if (!stopped) host.receiveFrame(block, scale, mouseX, mouseY);
            }
        } catch (IOException e) {
            if (stopped) return;
            final Context context = host.getContext();
            if (context instanceof ReconnectListener) {
                new Handler(Looper.getMainLooper()).post(((ReconnectListener) context)::reconnect);
            }
        }
    }

    /** Stops reading and closes the session's socket. */
    public void stopReceive() {
        stopped = true;
        if (sender instanceof SocketSender) {
            ((SocketSender) sender).close();
        } else {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
