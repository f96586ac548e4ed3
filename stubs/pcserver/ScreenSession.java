/*
 * Stand-in for the PC program's screen session (command 1 of PcServer): it sends the session's
 * token and screen size, then keeps the connection open until the app closes it.
 * Input datagrams that reach the UDP port are printed.
 */
package pcserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class ScreenSession {
    static final int WIDTH = 1280;
    static final int HEIGHT = 720;

    private final PcServer server;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    ScreenSession(PcServer server, Socket socket, DataInputStream in, DataOutputStream out) {
        this.server = server;
        this.socket = socket;
        this.in = in;
        this.out = out;
    }

    void run() throws IOException {
        PcServer.writeString(out, Long.toHexString(System.nanoTime()));
        out.writeInt(WIDTH);
        out.writeInt(HEIGHT);
        out.writeInt(0);
        out.flush();
        System.out.println("pcserver: screen session opened for " + socket.getRemoteSocketAddress());
        socket.setSoTimeout(0);
        byte[] buf = new byte[4096];
        while (in.read(buf) >= 0) {
            // the session's messages are read and dropped
        }
        System.out.println("pcserver: screen session closed");
    }

    static void datagram(byte[] data, int length) {
        System.out.println("pcserver: input datagram of " + length + " bytes: "
                + new String(data, 0, length, StandardCharsets.ISO_8859_1).trim());
    }
}
