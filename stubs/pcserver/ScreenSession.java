/*
 * Stand-in for the PC program's screen session (command 1 of PcServer). It sends the session's
 * token and screen size, then streams frames that it renders from its own state: the part of its
 * screen that the app shows, a plain image whose colour changes with each input event it gets,
 * with a white square where its cursor is. It applies the app's gesture, quality and LAN-mode
 * messages, and prints and keeps every key, text and mouse event (mouse events come by UDP,
 * tagged with the session's token). Byte layouts: README, "PC link protocol".
 */
package pcserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class ScreenSession {
    static final int WIDTH = 1280;
    static final int HEIGHT = 720;
    private static final Map<String, ScreenSession> OPEN = new ConcurrentHashMap<>();
    private static final String[] MOUSE = {"move", "click", "down", "up", "double-click"};

    /** Every event and message received, in order, as printed. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final String token = Long.toHexString(System.nanoTime());
    public volatile int scalePercent = 100, left, top, width = WIDTH, height = HEIGHT;
    public volatile int quality = 2, mouseX, mouseY, framesSent;
    public volatile boolean lanMode = true, closed;

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    ScreenSession(PcServer server, Socket socket, DataInputStream in, DataOutputStream out) {
        this.socket = socket;
        this.in = in;
        this.out = out;
    }

    /** The open session with this token, or null. */
    public static ScreenSession get(String token) {
        return OPEN.get(token);
    }

    /** The last event received, or null. */
    public String last() {
        synchronized (events) {
            return events.isEmpty() ? null : events.get(events.size() - 1);
        }
    }

    void run() throws IOException {
        PcServer.writeString(out, token);
        out.writeInt(WIDTH);
        out.writeInt(HEIGHT);
        out.writeInt(0);
        out.flush();
        OPEN.put(token, this);
        System.out.println("pcserver: screen session opened for " + socket.getRemoteSocketAddress());
        socket.setSoTimeout(0);
        Thread frames = new Thread(this::sendFrames, "pcserver-frames");
        frames.setDaemon(true);
        frames.start();
        try {
            while (true) {
                int type = in.read();
                if (type < 0) break;
                message(type);
            }
        } finally {
            closed = true;
            OPEN.remove(token);
            System.out.println("pcserver: screen session closed");
        }
    }

    private void message(int type) throws IOException {
        switch (type) {
            case 1:
                int s = in.readInt(), l = in.readInt(), t = in.readInt(), w = in.readInt(), h = in.readInt();
                width = Math.max(1, Math.min(w, WIDTH));
                height = Math.max(1, Math.min(h, HEIGHT));
                left = Math.max(0, Math.min(l, WIDTH - width));
                top = Math.max(0, Math.min(t, HEIGHT - height));
                scalePercent = s;
                keep("gesture " + s + " " + l + " " + t + " " + w + " " + h);
                break;
            case 2:
                lanMode = in.readBoolean();
                keep("lan " + lanMode);
                break;
            case 3:
                quality = in.readByte();
                keep("quality " + quality);
                break;
            case 4:
                keep("rate " + in.readFloat());
                break;
            case 5:
            case 6:
                keep("key " + (type == 5 ? "down " : "up ") + in.readInt());
                break;
            case 7:
                keep("text " + PcServer.readString(in));
                break;
            case 8:
            case 9:
                keep("mouse " + (type == 8 ? "down " : "up ") + in.readInt());
                break;
            default:
                throw new IOException("unknown message " + type);
        }
    }

    private void keep(String event) {
        events.add(event);
        System.out.println("pcserver: " + event);
    }

    /** A mouse datagram: 2 | u16 length, token | u8 event | i32 button | i32 x | i32 y. */
    static void datagram(byte[] data, int length) {
        ByteBuffer b = ByteBuffer.wrap(data, 0, length);
        if (length < 3 || b.get() != 2) {
            System.out.println("pcserver: unknown datagram of " + length + " bytes");
            return;
        }
        byte[] key = new byte[b.getShort() & 0xffff];
        if (key.length > b.remaining() - 13) return;
        b.get(key);
        ScreenSession session = OPEN.get(new String(key, StandardCharsets.UTF_8));
        int event = b.get(), button = b.getInt(), x = b.getInt(), y = b.getInt();
        if (session == null || event < 0 || event >= MOUSE.length) {
            System.out.println("pcserver: mouse datagram for no open session");
            return;
        }
        session.mouseX = x;
        session.mouseY = y;
        session.keep(MOUSE[event] + (event == 0 ? "" : " " + button) + " " + x + " " + y);
    }

    /** Frames: f32 scale | i32 mouse x | i32 mouse y | i32 length | records; one record here. */
    private void sendFrames() {
        try {
            while (!closed) {
                int l = left, t = top, w = width, h = height;
                int shrink = quality == 3 ? 2 : quality == 2 ? 4 : 8;
                byte[] png = render(Math.max(1, w / shrink), Math.max(1, h / shrink),
                        (mouseX - l) / shrink, (mouseY - t) / shrink, 6, events.size());
                ByteArrayOutputStream block = new ByteArrayOutputStream();
                DataOutputStream rec = new DataOutputStream(block);
                rec.writeShort(l);
                rec.writeShort(t);
                rec.writeShort(w);
                rec.writeShort(h);
                rec.writeInt(png.length);
                rec.write(png);
                out.writeFloat(scalePercent / 100f);
                out.writeInt(mouseX);
                out.writeInt(mouseY);
                out.writeInt(block.size());
                block.writeTo(out);
                out.flush();
                framesSent++;
                Thread.sleep(lanMode ? 100 : 300);
            }
        } catch (IOException | InterruptedException e) {
            // the session ended
        }
    }

    /** A PNG of w x h in a colour picked by n, with a white square of side d at (cx, cy). */
    public static byte[] render(int w, int h, int cx, int cy, int d, int n) throws IOException {
        int rgb = 0x203040 + (n * 0x1f3d5b & 0x7f7f7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean cursor = x >= cx && x < cx + d && y >= cy && y < cy + d;
                int c = cursor ? 0xffffff : rgb;
                raw.write(c >> 16);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream def = new DeflaterOutputStream(z, new Deflater(9))) {
            raw.writeTo(def);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(png);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", ihdr.array());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
