/*
 * Stand-in for the PC program that the app controls (it runs on each PC and can't be had).
 * It answers discovery on UDP with its configured name, runs the TCP handshake with the
 * password it is given, keeps and prints the power schedule it is sent (command 2; it shuts
 * nothing down), serves a real folder as drive C: (command 3), and opens screen sessions
 * (command 1, ScreenSession); it takes and prints the app's list of saved PCs (command 4).
 * Byte layouts: README, "PC link protocol".
 *
 * Start: PcServer <name> <password> <folder> [port (34343)] [address (127.0.0.1)]
 */
package pcserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PcServer {
    public final String name;
    public final String password;
    public final File folder;
    /** Version sent in the handshake; the app takes 5. */
    public volatile int version = 5;
    /** Answer discovery in the older form, without the extra text. */
    public volatile boolean olderReply;
    /** The kept power schedule: 0 none, 1 shutdown, 2 sleep, 3 reboot; time in epoch ms. */
    public volatile int scheduleType;
    public volatile long scheduleTime;

    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private volatile boolean running = true;

    public PcServer(String name, String password, File folder, int port, String address) throws IOException {
        this.name = name;
        this.password = password;
        this.folder = folder;
        InetAddress bind = InetAddress.getByName(address);
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(bind, port));
        try {
            udp = new DatagramSocket(new InetSocketAddress(bind, tcp.getLocalPort()));
        } catch (IOException e) {
            tcp.close();
            throw e;
        }
        thread("udp", this::serveUdp);
        thread("tcp", this::serveTcp);
    }

    public String getAddress() {
        return tcp.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return tcp.getLocalPort();
    }

    public void stop() {
        running = false;
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, "pcserver-" + name);
        t.setDaemon(true);
        t.start();
    }

    private void serveUdp() {
        byte[] buf = new byte[1500];
        while (running) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(in);
                if (in.getLength() == 1 && buf[0] == 1) {
                    byte[] reply = discoveryReply();
                    udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                } else {
                    ScreenSession.datagram(buf, in.getLength());
                }
            } catch (IOException e) {
                // socket closed by stop(), or one bad datagram
            }
        }
    }

    private byte[] discoveryReply() throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        out.writeShort(n.length);
        out.write(n);
        if (!olderReply) {
            byte[] extra = System.getProperty("os.name", "").getBytes(StandardCharsets.UTF_8);
            out.writeShort(extra.length);
            out.write(extra);
        }
        out.writeByte(scheduleType);
        if (scheduleType == 2 || scheduleType == 3) {
            out.writeLong(scheduleTime);
        }
        return bytes.toByteArray();
    }

    private void serveTcp() {
        while (running) {
            try {
                final Socket socket = tcp.accept();
                thread("conn", () -> serve(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            String challenge = new BigInteger(64, new SecureRandom()).toString(16);
            writeString(out, challenge);
            out.writeInt(version);
            out.flush();
            String answer = readString(in);
            if (!answer.equals(md5(password + challenge))) {
                System.out.println("pcserver: wrong password");
                out.writeByte(0);
                out.flush();
                return;
            }
            out.writeByte(1);
            int command = in.readUnsignedByte();
            if (command == 1) {
                new ScreenSession(this, socket, in, out).run();
            } else if (command == 2) {
                schedule(in, out);
            } else if (command == 3) {
                int sub = in.readUnsignedByte();
                if (sub == 1) {
                    list(in, out);
                } else if (sub == 10) {
                    String path = readString(in);
                    System.out.println("pcserver: open " + path);
                    out.writeByte(FileService.resolve(folder, path) != null ? 1 : 0);
                } else {
                    new FileService(folder).serve(sub, in, out);
                }
            } else if (command == 4) {
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    System.out.println("pcserver: saved PC " + readString(in) + ":" + readString(in) + " " + readString(in));
                }
                out.writeByte(1);
            } else {
                System.out.println("pcserver: refused command " + command);
                out.writeByte(0);
            }
            out.flush();
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void schedule(DataInputStream in, DataOutputStream out) throws IOException {
        int mode = in.readUnsignedByte();
        long time = mode != 0 ? in.readLong() : 0;
        if (mode < 1 || mode > 3) {
            System.out.println("pcserver: refused schedule mode " + mode);
            out.writeByte(0);
            return;
        }
        scheduleTime = time;
        scheduleType = mode;
        String[] names = {"", "shutdown", "sleep", "reboot"};
        System.out.println("pcserver: schedule " + names[mode] + " at "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
        out.writeByte(1);
    }

    /** 3/1: the drive list for "root", else the folder's entries as a JSON array. */
    private void list(DataInputStream in, DataOutputStream out) throws IOException {
        String dir = readString(in);
        readString(in);
        File[] files;
        if ("root".equals(dir)) {
            files = new File[]{folder};
        } else {
            File f = FileService.resolve(folder, dir);
            files = f == null ? null : f.listFiles();
        }
        if (files == null) {
            out.writeByte(0);
            return;
        }
        StringBuilder json = new StringBuilder("[");
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (File f : files) {
            long len, total, used;
            int type;
            String[] children = f.list();
            if (f == folder) {
                type = 1;
                len = 0;
                total = f.getTotalSpace();
                used = total - f.getFreeSpace();
            } else if (f.isDirectory()) {
                type = 3;
                len = children == null ? 0 : children.length;
                total = 0;
                used = 0;
                for (File c : f.listFiles()) {
                    if (c.isDirectory()) used++; else total++;
                }
            } else {
                type = 2;
                len = f.length();
                total = 0;
                used = 0;
            }
            if (json.length() > 1) json.append(',');
            json.append("{\"name\":\"").append(escape(f == folder ? "C:" : f.getName()))
                    .append("\",\"type\":").append(type).append(",\"len\":").append(len)
                    .append(",\"c_date\":\"").append(date.format(new Date(f.lastModified())))
                    .append("\",\"t_space\":").append(total).append(",\"u_space\":").append(used).append('}');
        }
        json.append(']');
        out.writeByte(1);
        writeString(out, dir);
        writeString(out, name);
        writeString(out, json.toString());
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: PcServer <name> <password> <folder> [port] [address]");
            System.exit(2);
        }
        PcServer server = new PcServer(args[0], args[1], new File(args[2]),
                args.length > 3 ? Integer.parseInt(args[3]) : 34343, args.length > 4 ? args[4] : "127.0.0.1");
        System.out.println("pcserver: " + server.name + " on port " + server.getPort() + ", drive C: = " + server.folder);
        Thread.currentThread().join();
    }
}
