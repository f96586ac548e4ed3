/*
 * Turns a name, a flag and two arrays of "package/class" strings into ComponentName lists once, in
 * the constructor, and serves them unchanged through the ComponentProvider getters. The
 * no-argument constructor gives "generic", a false flag and two empty lists. Each getter returns
 * the same list object on every call.
 */
package com.welsabex.support;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keep-alive components of a ROM with no vendor screens: no auto-start or battery component, and
 * no locking in the recent-task list. Each brand subclass names its own vendor screens:
 * getDisabledComponents lists the auto-start managers, getEnabledComponents the battery managers.
 */
public class GenericPermission implements ComponentProvider {
    private final String name;
    private final boolean lockRecent;
    private final List<ComponentName> autoStart = new ArrayList<>();
    private final List<ComponentName> battery = new ArrayList<>();

    public GenericPermission() {
        this("generic", false, new String[0], new String[0]);
    }

    /** Components are given as "package/class"; an empty class matches the whole package. */
    protected GenericPermission(String name, boolean lockRecent, String[] autoStart, String[] battery) {
        this.name = name;
        this.lockRecent = lockRecent;
        // Order is kept: each list holds one component per string, in array order, duplicates
        // included.
        for (String c : autoStart) {
            this.autoStart.add(toComponent(c));
        }
        for (String c : battery) {
            this.battery.add(toComponent(c));
        }
    }

    private static ComponentName toComponent(String s) {
        // copyOf pads to two slots, so "com.a" gives ["com.a", null] and "com.a/b/c" is cut to
        // ["com.a", "b"]; split also drops a trailing empty part, so "com.a/" behaves like
        // "com.a".
        String[] parts = Arrays.copyOf(s.split("/"), 2);
        return new ComponentName(parts[0], parts[1] == null ? "" : parts[1]);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isSupported() {
        // Reports the lockRecent flag as passed in: false for the generic provider, true where a
        // subclass passes true.
        return lockRecent;
    }

    @Override
    public List<ComponentName> getEnabledComponents() {
        return battery;
    }

    @Override
    public List<ComponentName> getDisabledComponents() {
        return autoStart;
    }
}
