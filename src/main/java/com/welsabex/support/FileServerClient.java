/*
 * Runs client commands against a remote server over TCP using big-endian binary framing, where a
 * string or blob is an int length followed by its bytes. Each public call opens its own socket
 * with a 10-second connect and read timeout and runs authenticate before anything else. It then
 * writes a command byte, usually followed by a sub-command byte and arguments, and reads a
 * one-byte status plus any payload. The short calls close everything in finally, while
 * openConnection keeps the socket for the returned ServerSession. Checked IOExceptions are
 * rethrown wrapped in IoException.
 */
package com.welsabex.support;

import com.pw.pccontrol.WpApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileServerClient {
    /**
     * Sends command 1 and reads a length-prefixed storage key, then three ints in a fixed order:
     * total chunks, file permission and folder permission. On success the socket stays open and
     * belongs to the returned session.
     */
    public static ServerSession openConnection(ConnectionEndpoint endpoint) throws ErrorCodeException, AccessException, IoException {
        Socket socket = new Socket();
        DataInputStream inputStream = null;
        DataOutputStream outputStream = null;
        try {
            // The port is held as a string, so a non-numeric value throws NumberFormatException,
            // which the IOException catch below does not handle.
            socket.connect(new InetSocketAddress(endpoint.getHost(), Integer.parseInt(endpoint.getPort())), 10 * 1000);
            socket.setSoTimeout(10 * 1000);
            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = new DataOutputStream(socket.getOutputStream());

            authenticate(endpoint, socket, inputStream, outputStream);

            outputStream.writeByte(1);
            byte[] storageKey = readLengthPrefixed(inputStream);
            int totalChunks = inputStream.readInt();
            int filePermission = inputStream.readInt();
            int folderPermission = inputStream.readInt();
            // A timeout of 0 makes later reads on the kept session block without limit instead of
            // failing after 10 seconds.
            socket.setSoTimeout(0);
            return new ServerSession(endpoint.getHost(), Integer.parseInt(endpoint.getPort()), totalChunks, filePermission, folderPermission, socket, storageKey);
        } catch (IOException e) {
            // Resources are closed only on failure, because on success they are handed to the
            // session. If authenticate throws, it has already closed them.
            closeAll(socket, inputStream, outputStream);
            throw new IoException(e);
        }
    }

    /**
     * Sends command 3 with sub-command 10 and the name as a UTF-8 length-prefixed string, and
     * returns true only if the reply byte is 1.
     */
    public static boolean sendNameCommand(ConnectionEndpoint endpoint, String name) throws ErrorCodeException, AccessException, IoException {
        Socket socket = new Socket();
        DataInputStream inputStream = null;
        DataOutputStream outputStream = null;
        try {
            socket.connect(new InetSocketAddress(endpoint.getHost(), Integer.parseInt(endpoint.getPort())), 10 * 1000);
            socket.setSoTimeout(10 * 1000);
            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = new DataOutputStream(socket.getOutputStream());

            authenticate(endpoint, socket, inputStream, outputStream);

            outputStream.writeByte(3);
            outputStream.writeByte(10);
            byte[] nameBytes = name.getBytes("UTF-8");
            outputStream.writeInt(nameBytes.length);
            outputStream.write(nameBytes);
            // 读取结果
            return inputStream.readByte() == 1;
        } catch (IOException e) {
            throw new IoException(e);
        } finally {
            closeAll(socket, inputStream, outputStream);
        }
    }

    /**
     * Sends command 2 with the endpoint's mode and returns true only if the reply byte is 1.
     */
    public static boolean sendModeCommand(ConnectionEndpoint endpoint) throws ErrorCodeException, AccessException, IoException {
        Socket socket = new Socket();
        DataInputStream inputStream = null;
        DataOutputStream outputStream = null;
        try {
            socket.connect(new InetSocketAddress(endpoint.getHost(), Integer.parseInt(endpoint.getPort())), 10 * 1000);
            socket.setSoTimeout(10 * 1000);
            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = new DataOutputStream(socket.getOutputStream());

            authenticate(endpoint, socket, inputStream, outputStream);

            outputStream.writeByte(2);
            // writeByte sends only the low eight bits of the mode.
            outputStream.writeByte(endpoint.getMode());
            // The time goes with every schedule (1 shutdown, 2 sleep, 3 reboot).
            if (endpoint.getMode() != 0) {
                outputStream.writeLong(endpoint.getTime());
            }

            // 读取结果
            return inputStream.readByte() == 1;
        } catch (IOException e) {
            throw new IoException(e);
        } finally {
            closeAll(socket, inputStream, outputStream);
        }
    }

    /**
     * Reads an int length and then exactly that many bytes, looping because read may return fewer
     * than asked. For example, a length of 20000 is filled by reads of up to 8192, 8192 and 3616
     * bytes. A length of 0 returns an empty array without reading, and a negative length fails.
     */
    private static byte[] readLengthPrefixed(DataInputStream inputStream) throws IOException {
        int length = inputStream.readInt();
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        // The capacity is capped at 8192 so a large declared length is not allocated before its
        // bytes arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            // Each read is limited to the bytes still owed, so it never consumes data belonging to
            // the next field.
            int n = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Skips null arguments, for example streams never opened because connect failed. It swallows
     * each close error so the later closes still run.
     */
    private static void closeAll(Socket socket, DataInputStream inputStream, DataOutputStream outputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sends command 3 with sub-command 1, the root name and the path. When TextCodec.isEmpty
     * reports the path empty, only a zero length is written.
     */
    public static List<FileEntry> listFiles(ConnectionEndpoint endpoint, String rootName, String path) throws ErrorCodeException, AccessException, FileRepository.FileRepositoryException, IoException {
        Socket socket = new Socket();
        DataInputStream inputStream = null;
        DataOutputStream outputStream = null;
        try {
            socket.connect(new InetSocketAddress(endpoint.getHost(), Integer.parseInt(endpoint.getPort())), 10 * 1000);
            socket.setSoTimeout(10 * 1000);
            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = new DataOutputStream(socket.getOutputStream());

            authenticate(endpoint, socket, inputStream, outputStream);

            outputStream.writeByte(3);
            outputStream.writeByte(1);
            byte[] rootNameBytes = rootName.getBytes("UTF-8");
            outputStream.writeInt(rootNameBytes.length);
            outputStream.write(rootNameBytes);
            if (TextCodec.isEmpty(path)) {
                outputStream.writeInt(0);
            } else {
                byte[] pathBytes = path.getBytes("UTF-8");
                outputStream.writeInt(pathBytes.length);
                outputStream.write(pathBytes);
            }
            // 读取结果
            byte result = inputStream.readByte();
            // On status 1, three length-prefixed fields follow in order: a prefix, a parent path
            // and a listing passed through ByteTransform.decode before it is parsed as a JSON
            // array. Any other status throws FileRepositoryException.
            if (result == 1) {
                byte[] prefix = readLengthPrefixed(inputStream);
                String rootPrefix = new String(prefix, "UTF-8");

                byte[] parentPath = readLengthPrefixed(inputStream);
                String parentPathStr = new String(parentPath, "UTF-8");

                byte[] json = readLengthPrefixed(inputStream);
                json = ByteTransform.decode(json);
                String contents = new String(json, "UTF-8");
                List<FileEntry> entries = new ArrayList<>();
                JSONArray array;
                try {
                    array = new JSONArray(contents);
                    for (int i = 0; i < array.length(); i++) {
                        // Each object must carry c_date, len, name, t_space, u_space and type,
                        // otherwise the getter throws and the whole listing fails.
                        JSONObject object = array.getJSONObject(i);
                        FileEntry fileEntry = new FileEntry();
                        fileEntry.setDate(object.getString("c_date"));
                        fileEntry.setLength(object.getLong("len"));
                        fileEntry.setName(object.getString("name"));
                        fileEntry.setParentPath(parentPathStr);
                        // The prefix from the reply, not the requested root name, decides the
                        // path. For example, prefix "docs" and name "a.txt" give "docs\a.txt",
                        // while prefix "root" gives just "a.txt".
                        if (rootPrefix.equals("root")) {
                            fileEntry.setPath(fileEntry.getName());
                        } else {
                            fileEntry.setPath(rootPrefix + "\\" + fileEntry.getName());
                        }
                        fileEntry.setTotalSpace(object.getLong("t_space"));
                        fileEntry.setUsedSpace(object.getLong("u_space"));
                        fileEntry.setType(object.getInt("type"));
                        entries.add(fileEntry);
                    }
                } catch (Exception e) {
                    // A listing that can't be read fails as a refused one does.
                    throw new FileRepository.FileRepositoryException();
                }
                // Entries of type 101 become type 1 and take their display name from an
                // application string resource. Their path was already built from the server's name
                // above, so it keeps that name.
                if ("root".equals(rootName)) {
                    for (FileEntry entry :
                            entries) {
                        if (entry.getType() == 101) {
                            entry.setType(1);
                            entry.setName(WpApplication.getInstance().getString(2131493119));
                        }
                    }
                }
                return entries;
            } else {
                throw new FileRepository.FileRepositoryException();
            }
        } catch (IOException e) {
            throw new IoException(e);
        } finally {
            closeAll(socket, inputStream, outputStream);
        }
    }

    /**
     * The server speaks first with a length-prefixed challenge, decoded in the platform default
     * charset, followed by an int version. On either failure below this method closes the socket
     * and streams before throwing, so callers get them already closed.
     */
    public static void authenticate(ConnectionEndpoint endpoint, Socket socket, DataInputStream inputStream, DataOutputStream outputStream) throws ErrorCodeException, AccessException, IOException {
        byte[] challengeBytes = readLengthPrefixed(inputStream);
        String challenge = new String(challengeBytes);
        int version = inputStream.readInt();
        if (!WpApplication.pcMatchVersions.contains(version)) {
            closeAll(socket, inputStream, outputStream);
            // A version outside pcMatchVersions maps to an error code. A version of 3 or less
            // gives 2, one below maxPcVersion gives 0, and any other gives 1.
            if (version <= 3) {
                throw new ErrorCodeException(2);
            } else if (version < WpApplication.maxPcVersion) {
                throw new ErrorCodeException(0);
            } else {
                throw new ErrorCodeException(1);
            }
        }

        // The reply is the password with the challenge appended, passed through TextCodec.encode
        // and sent as a length-prefixed string.
        challenge = endpoint.getPassword() + challenge;
        challenge = TextCodec.encode(challenge);
        byte[] passwordBytes = challenge.getBytes();
        // The length written is the byte count from getBytes, not the character count, so it
        // matches what is actually sent.
        outputStream.writeInt(passwordBytes.length);
        outputStream.write(passwordBytes);
        // 读取结果
        byte result = inputStream.readByte();
        // Any status other than 1 means the credentials were refused.
        if (result != 1) {
            closeAll(socket, inputStream, outputStream);
            throw new AccessException();
        }
    }
}
