/*
 * Reads and writes saved PCs in SQLite and mirrors the whole table into the shared
 * ServerRegistry.servers list, which serves as a read cache. Every write (add, update, save) ends
 * by calling getAll, which queries the table again and replaces the registry's contents, so
 * getEndpoints can hand out copies without touching the database. Lookups by name or id always go
 * to the database.
 */
package com.welsabex.support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pw.pccontrol.ServerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved PCs, table t_user_address of DatabaseHelper. A PC is known by its ip and port.
 */
public class EndpointRepository {
    /**
     * Created lazily by getInstance; there is one repository for the whole process.
     */
    private static EndpointRepository instance;
    /**
     * Set once the registry holds a full read; volatile because getEndpoints checks it without the
     * repository lock.
     */
    private volatile boolean loaded;

    public static synchronized EndpointRepository getInstance() {
        if (instance == null) {
            instance = new EndpointRepository();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.getExistingInstance().getWritableDatabase();
    }

    private List<ConnectionEndpoint> query(String where, String... args) {
        List<ConnectionEndpoint> list = new ArrayList<>();
        // The column order here fixes the getString indexes below, and ordering by _id returns PCs
        // in the order they were saved.
        Cursor c = db().query("t_user_address", new String[]{"ip", "port", "name", "password"}, where, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                ConnectionEndpoint endpoint = new ConnectionEndpoint();
                endpoint.setHost(c.getString(0));
                endpoint.setPort(c.getString(1));
                endpoint.setName(c.getString(2));
                endpoint.setPassword(c.getString(3));
                endpoint.setLabel(endpoint.getHost());
                list.add(endpoint);
            }
        } finally {
            // Closed in finally, so a row that fails still releases the cursor.
            c.close();
        }
        return list;
    }

    public synchronized List<ConnectionEndpoint> getAll() {
        List<ConnectionEndpoint> all = query(null);
        // Clearing and refilling under the registry's own lock keeps getEndpoints from copying a
        // half-filled list.
        synchronized (ServerRegistry.servers) {
            ServerRegistry.servers.clear();
            ServerRegistry.servers.addAll(all);
            loaded = true;
        }
        return all;
    }

    /** The saved PCs as last read (the online check asks for them ten times a second). */
    public List<ConnectionEndpoint> getEndpoints() {
        if (!loaded) {
            getAll();
        }
        synchronized (ServerRegistry.servers) {
            return new ArrayList<>(ServerRegistry.servers);
        }
    }

    public ConnectionEndpoint findByName(String name) {
        // A null name is searched as the empty string, which is what add stores for a missing
        // name; with duplicates the earliest row wins.
        List<ConnectionEndpoint> found = query("name=?", name == null ? "" : name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Finds the saved PC with the id of {@link ConnectionEndpoint#getId()}, "host:port". */
    public ConnectionEndpoint findById(String id) {
        // Compares against host and port joined in SQL, so host "pc" with port "9000" matches id
        // "pc:9000"; String.valueOf keeps a null id from throwing.
        List<ConnectionEndpoint> found = query("ip || ':' || port=?", String.valueOf(id));
        return found.isEmpty() ? null : found.get(0);
    }

    public ConnectionEndpoint findEndpoint(String serverId) {
        return findById(serverId);
    }

    /**
     * Saves a PC found on the network or added by address (no name): a known one gets the name it
     * announced, or the password typed, a new one is added.
     */
    public synchronized void save(ConnectionEndpoint endpoint) {
        // Needs a non-null endpoint; add is called while this lock is held and re-enters it, since
        // both methods are synchronized.
        if (findById(endpoint.getId()) == null) {
            add(endpoint);
        } else {
            ContentValues values = new ContentValues();
            if (endpoint.getName() == null) {
                values.put("password", endpoint.getPassword());
            } else {
                values.put("name", endpoint.getName());
            }
            // Matches the two columns separately; only the chosen column changes, and no row is
            // inserted.
            db().update("t_user_address", values, "ip=? AND port=?", new String[]{endpoint.getHost(), endpoint.getPort()});
            getAll();
        }
    }

    public synchronized void add(ConnectionEndpoint endpoint) {
        ContentValues values = new ContentValues();
        values.put("ip", nz(endpoint.getHost()));
        values.put("port", nz(endpoint.getPort()));
        values.put("name", nz(endpoint.getName()));
        values.put("password", nz(endpoint.getPassword()));
        db().insert("t_user_address", null, values);
        getAll();
    }

    public synchronized void update(ConnectionEndpoint endpoint) {
        ContentValues values = new ContentValues();
        values.put("name", nz(endpoint.getName()));
        values.put("password", nz(endpoint.getPassword()));
        // Overwrites both name and password, storing empty text for null; an unknown host and port
        // changes nothing.
        db().update("t_user_address", values, "ip=? AND port=?", new String[]{endpoint.getHost(), endpoint.getPort()});
        getAll();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
