package com.welsabex.support;

import java.io.InputStream;
import java.net.Socket;

/**
 * An open screen session (command 1): the socket it runs on, the remote screen's size, and the
 * token that the PC gave for the UDP input events (extra), sent to address:port.
 * serverId is the endpoint's id ("host:port"), by which a lost session finds its PC again.
 */
public class ServerSession {
    public Socket socket;
    public InputStream reader;
    public final String serverId;
    public final String address;
    public final int port;
    public final int width;
    public final int height;
    public final int reserved;
    /**
     * The array is stored as given, without a copy, so later changes to the caller's array show
     * through here.
     */
    public final byte[] extra;

    public ServerSession(String address, int port, int width, int height, int reserved, Socket socket, byte[] extra) {
        this.address = address;
        this.port = port;
        this.width = width;
        this.height = height;
        this.reserved = reserved;
        this.socket = socket;
        this.extra = extra;
        // The id is built from the address text, so a hostname and its IP give different ids for
        // the same PC.
        this.serverId = address + ":" + port;
    }
}
