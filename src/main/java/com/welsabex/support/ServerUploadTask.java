/*
 * Runs the upload on its own thread. start spawns upload, which connects, answers the PC's
 * challenge, streams the list and waits for one acknowledgement byte. failure tracks the stage
 * reached: 1 until login or while the list is written, 3 on a refused password, and 2 while
 * awaiting the acknowledgement. cancel and upload share the socket and the cancelled flag. Closing
 * the socket makes the blocked read throw, and the flag then suppresses onFailed.
 */
package com.welsabex.support;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the phone's saved PCs to a PC whose program is older than the app takes (the "go solve"
 * of the version dialog), over command 4 on the PC's TCP port (README, "PC link protocol"). The
 * handshake is the usual one, but any program version is accepted, since the PC is known to be
 * outdated. The app sends `i32 count` and per PC `str host | str port | str name`; the PC
 * answers `u8` 1 once it has them all. Callbacks run on the task's thread.
 */
public class ServerUploadTask {
    /** Failure codes: 1 the PC could not be reached, 2 the PC refused, 3 wrong password. */
    public interface UploadCallback {
        void onProgress(long scanCount, long totalCount);

        void onFailed(int errorCode);

        void onSuccess();
    }

    private final ConnectionEndpoint endpoint;
    private final List<ConnectionEndpoint> servers;
    private final UploadCallback callback;
    /**
     * A Socket connects only once, so each task supports a single start.
     */
    private final Socket socket = new Socket();
    /**
     * The field is volatile because cancel runs on the caller's thread while upload reads it on
     * the task thread.
     */
    private volatile boolean cancelled;

    public ServerUploadTask(ConnectionEndpoint endpoint, List<ConnectionEndpoint> servers, UploadCallback callback) {
        this.endpoint = endpoint;
        // The list is copied under its own lock, so holders of that lock cannot change it
        // mid-copy, and later edits do not affect the upload.
        synchronized (servers) {
            this.servers = new ArrayList<>(servers);
        }
        this.callback = callback;
    }

    public void start() {
        new Thread(this::upload, "ServerUploadTask").start();
    }

    /** Closes the connection; no callback follows. */
    public void cancel() {
        cancelled = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void upload() {
        int failure = 1;
        try {
            // The port is stored as text; a non-numeric port throws NumberFormatException, which
            // the catch handles as a RuntimeException and reports as code 1.
            socket.connect(new InetSocketAddress(endpoint.getHost(), Integer.parseInt(endpoint.getPort())), 10 * 1000);
            // After this, a PC silent for 10 s makes the next read fail, so the task ends in
            // onFailed instead of blocking forever.
            socket.setSoTimeout(10 * 1000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The challenge arrives as an i32 length followed by that many bytes; readFully blocks
            // until all of them arrive or the timeout fires.
            byte[] challenge = new byte[in.readInt()];
            in.readFully(challenge);
            in.readInt(); // the PC program's version
            // The password with the challenge appended, decoded by new String in the platform
            // default charset, passes through TextCodec.encode and is sent length-prefixed.
            writeString(out, TextCodec.encode(endpoint.getPassword() + new String(challenge)));
            // Any byte other than 1 counts as a refusal.
            if (in.readByte() != 1) {
                failure = 3;
                throw new IOException("password refused");
            }
            out.writeByte(4);
            out.writeInt(servers.size());
            for (int i = 0; i < servers.size(); i++) {
                ConnectionEndpoint server = servers.get(i);
                writeString(out, server.getHost());
                writeString(out, server.getPort());
                writeString(out, server.getName() == null ? "" : server.getName());
                // The output is flushed per entry, so progress follows what was handed to the
                // socket, e.g. 3 servers give onProgress(1,3), (2,3), (3,3).
                out.flush();
                callback.onProgress(i + 1, servers.size());
            }
            failure = 2;
            if (in.readByte() != 1) {
                throw new IOException("refused");
            }
            // cancelled is set before onSuccess, so an exception thrown from onSuccess is
            // swallowed rather than also triggering onFailed.
            cancel();
            callback.onSuccess();
        } catch (IOException | RuntimeException e) {
            if (!cancelled) {
                cancel();
                callback.onFailed(failure);
            }
        }
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        // Each string is written as a big-endian i32 byte count, then its UTF-8 bytes, e.g. "PC"
        // becomes 00 00 00 02 50 43.
        byte[] bytes = text.getBytes("UTF-8");
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}
