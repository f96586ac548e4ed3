/*
 * Mutable bean for one PC, with alias accessors over the same fields: setLabel sets alias, setType
 * and getMode use timeType, and getTime returns time. Identity uses only host and port, so equal
 * endpoints may differ in name, password or schedule. Changing host or port after using an
 * endpoint as a hash key leaves it under its old hash.
 */
package com.welsabex.support;

/**
 * A PC running the PC program: a row of t_user_address (ip, port, name, password), or a reply
 * to discovery (name, type and time of the PC's power schedule, extra). Two endpoints are the
 * same PC when host and port match; getId() is that pair, "host:port".
 */
public class ConnectionEndpoint {
    private String host;
    private String port;
    private String name;
    /**
     * Never null: it starts empty, and setPassword turns null into an empty string.
     */
    private String password = "";
    private String alias;
    private String extra;
    private boolean online;
    private byte timeType;
    private long time;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The password, put before the challenge in the handshake. */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setLabel(String label) {
        setAlias(label);
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Power schedule: 1 shutdown, 2 sleep, 3 reboot. */
    public byte getTimeType() {
        return timeType;
    }

    public void setTimeType(byte timeType) {
        this.timeType = timeType;
    }

    public void setType(byte type) {
        setTimeType(type);
    }

    public byte getMode() {
        return getTimeType();
    }

    /** When the scheduled action runs, in epoch milliseconds. */
    public long getLastTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return getLastTime();
    }

    public String getId() {
        // Null parts print as "null", so an endpoint with neither field set has the id "null:null"
        // and equals any other such endpoint.
        return host + ":" + port;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof returns false for null and also accepts subclasses.
        return o instanceof ConnectionEndpoint && getId().equals(((ConnectionEndpoint) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
