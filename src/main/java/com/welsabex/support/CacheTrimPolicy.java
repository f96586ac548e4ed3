/*
 * Holds one shared trim mode from 0 to 3, read from the trim-mode setting on first access and
 * updated through onSettingChanged, and uses it to cut cached report data down and to choose a
 * trim interval. Mode 0 leaves the data untouched, reports an interval of zero and makes isEnabled
 * false, while modes 1 to 3 clear more of the store and return longer intervals.
 */
package com.welsabex.support;

import android.content.Context;

public class CacheTrimPolicy implements PrefListener {
    private static CacheTrimPolicy instance;
    private final long intervalMs = 60000;
    private int mode = 0;

    private CacheTrimPolicy() {
    }

    public static synchronized CacheTrimPolicy getInstance(Context context) {
        synchronized (CacheTrimPolicy.class) {
            if (instance == null) {
                instance = new CacheTrimPolicy();
                // The stored value goes through setMode, so a stored value outside 0..3 leaves a
                // new instance at mode 0.
                instance.setMode(SettingsManager.getInstance(context).getTrimModeSetting().getInt(0));
            }
            return instance;
        }
    }

    @Override // com.welsabex.support.PrefListener
    public void onSettingChanged(SettingsManager.IntSetting setting) {
        setMode(setting.getInt(0));
    }

    public void setMode(int mode) {
        // Out-of-range values are ignored and the previous mode is kept, e.g. setMode(5) after
        // mode 2 leaves mode 2.
        if (mode >= 0 && mode <= 3) {
            this.mode = mode;
        }
    }

    public void trimCache(ReportData data, Context context) {
        if (this.mode == 1) {
            data.store.events = null;
            data.store.pageGroups = null;
            data.store.eventGroups = null;
            data.store.records = null;
        } else if (this.mode == 2) {
            // Mode 2 keeps the sessions list but replaces its contents with one synthetic record,
            // while mode 3 drops the list itself.
            data.store.sessions.clear();
            data.store.sessions.add(createRecord(context));
            data.store.events = null;
            data.store.pageGroups = null;
            data.store.eventGroups = null;
            data.store.records = null;
        } else if (this.mode == 3) {
            data.store.sessions = null;
            data.store.events = null;
            data.store.pageGroups = null;
            data.store.eventGroups = null;
            data.store.records = null;
        }
    }

    public long getInterval() {
        if (this.mode == 1) {
            // Intervals are in milliseconds: 14400000 is 4 hours, 28800000 is 8 hours and 86400000
            // is 24 hours.
            return 14400000;
        }
        if (this.mode == 2) {
            return 28800000;
        }
        return this.mode == 3 ? 86400000 : 0;
    }

    public ReportData.PageSession createRecord(Context context) {
        ReportData.PageSession record = new ReportData.PageSession();
        record.name = DeviceInfo.getDeviceName(context);
        record.endTime = System.currentTimeMillis();
        // Start is the current time and end is one minute later, which matches the 60000 ms
        // duration.
        record.startTime = record.endTime;
        record.endTime += 60000;
        record.duration = 60000;
        return record;
    }

    public boolean isEnabled() {
        return this.mode != 0;
    }
}
