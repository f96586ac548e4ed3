/*
 * A single callback with no arguments, for a broken screen stream.
 */
package com.welsabex.support;

/**
 * Told when the screen stream breaks; TcpReceiver calls it, on the main thread, through the
 * context of its EventHost.
 */
public interface ReconnectListener {
    void reconnect();
}
