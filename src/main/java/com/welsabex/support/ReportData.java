/*
 * Serializable analytics snapshot: device details plus a DataStore of grouped usage events, page
 * sessions, counters and request records. PageSession, UsageEvent and EventRecord implement
 * TaskEventListener and, when handed a ReportData, append themselves to the matching lists in its
 * store, skipping the step when that list is null. isValid gates on eight identity and version
 * fields of DeviceInfo being set.
 */
package com.welsabex.support;

import android.os.Build;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportData implements Serializable {

  public DeviceInfo deviceInfo = new DeviceInfo();
  public DataStore store = new DataStore();
  /**
   * Static, so it is shared by every instance and not written by Java serialization.
   */
  public static long lastSendTime = 0L;

  /**
   * Only null is rejected; empty strings in these eight fields still count as valid.
   */
  public boolean isValid() {
    return deviceInfo.packageName != null && deviceInfo.userId != null && deviceInfo.deviceId != null
        && deviceInfo.imei != null && deviceInfo.androidId != null && deviceInfo.appVersion != null
        && deviceInfo.serialNumber != null && deviceInfo.imsi != null;
  }

  public static class DataStore implements Serializable {
    /**
     * Lists start empty, so listeners normally find them non-null; being public, they can still be
     * replaced with null.
     */
    public List<EventGroup> pageGroups = new ArrayList();
    public List<EventGroup> eventGroups = new ArrayList();
    public List<PageSession> sessions = new ArrayList();
    public ReportData.Timestamp timeStamp = new ReportData.Timestamp();
    public ReportData.SessionState sessionState = new ReportData.SessionState();
    public Map<String, Integer> counters = new HashMap();
    public ReportData.NameValue nameValue = new ReportData.NameValue();
    public ReportData.RecordGroups records = new ReportData.RecordGroups();
    public List<ReportData.EventRecord> events = new ArrayList();
    public String sessionId = null;
  }

  /**
   * Build, wrapper and uuid fields are read once when the object is constructed; the rest start
   * null or zero until assigned.
   */
  public static class DeviceInfo implements Serializable {
    public String imei = null;
    public String androidId = null;
    public String macAddress = null;
    public String imsi = null;
    public String serialNumber = null;
    public String appVersion = null;
    public String channel = null;
    public int networkType = 0;
    public String wrapperType = AnalyticsConfig.mWrapperType;
    public String wrapperVersion = AnalyticsConfig.mWrapperVersion;
    public String osType = "Android";
    public String screenSize = null;
    public int screenOrientation = 0;
    public String carrier = null;
    public String uuid = DeviceIds.getUniqueId();
    public String platform = "Android";
    public String osVersion = Build.VERSION.RELEASE;
    public String deviceId = null;
    public String userId = null;
    public String packageName = null;
    public String model = Build.MODEL;
    public String board = Build.BOARD;
    public String brand = Build.BRAND;
    public long buildTime = Build.TIME;
    public String manufacturer = Build.MANUFACTURER;
    public String buildId = Build.ID;
    public String device = Build.DEVICE;
    public String cpuAbi = null;
    public String language = null;
    public long bufferSize = 8L;
    public String simOperator = null;
    public String region = null;
    public String timezone = null;
    public String networkOperator = null;
    public String cellId = null;
    public String wifiSsid = null;
    public long latitude = 0L;
    public long longitude = 0L;
    public long lastUpdateTime = 0L;
    public String ipAddress = null;
    public String apnName = null;
  }

  /**
   * A key plus the usage events that share it; UsageEvent matches groups by this key.
   */
  public static class EventGroup implements Serializable {
    public String key = null;
    public List<ReportData.UsageEvent> events = new ArrayList();

  }

  public static class PageSession implements Serializable, TaskEventListener {

    /**
     * Static map shared by all sessions and, being static, left out of serialization.
     */
    public static Map<String, ReportData.ActionRecord> recordMap = new HashMap();
    public int type = 0;
    public String name = null;
    public long startTime = 0L;
    public long endTime = 0L;
    public long duration = 0L;
    public boolean closed = false;
    public List<ReportData.ActionRecord> actions = new ArrayList();
    public ReportData.TimeRange timeRange = new ReportData.TimeRange();
    public ReportData.Location location = new ReportData.Location();

    @Override
    public void onTaskEvent(ReportData data) {
      // Appends this session without checking for duplicates, so delivering it twice lists it
      // twice.
      if (data.store.sessions != null) {
        data.store.sessions.add(this);
      }
    }
  }

  public static final class ActionRecord implements Serializable {
    public String name = null;
    public long startTime = 0L;
    public long endTime = 0L;
    public long duration = 0L;
  }

  public static final class TimeRange implements Serializable {

    public long start = 0L;
    public long end = 0L;
  }

  public static final class Location implements Serializable {

    public double latitude = 0.0D;
    public double longitude = 0.0D;
    public long time = 0L;
  }

  public static class UsageEvent implements Serializable, TaskEventListener {

    public int type = 0;
    public String key = null;
    public String value = null;
    public long startTime = 0L;
    public long endTime = 0L;
    public Map<String, Object> params = new HashMap();

    /**
     * Type 1 goes to pageGroups and type 2 to eventGroups; any other type only receives a key and
     * is stored nowhere.
     */
    @Override
    public void onTaskEvent(final ReportData data) {
      // Events without a key get a fresh one from UuidHelper, which starts a new group unless one
      // already uses it.
      if (this.key == null) {
        this.key = UuidHelper.getUuid();
      }

      if (data.store.pageGroups != null) {
        try {
          if (this.type == 1) {
            int pageGroupCount = data.store.pageGroups.size();
            if (pageGroupCount > 0) {
              for (int i = 0; i < pageGroupCount; i++) {
                EventGroup cacheGroup = data.store.pageGroups.get(i);
                // Groups with an empty key never match. A match is removed and re-added so it
                // moves to the end, e.g. [A(x), B(y)] with key x becomes [B, A].
                if (!TextUtils.isEmpty(cacheGroup.key) && cacheGroup.key.equals(this.key)) {
                  data.store.pageGroups.remove(cacheGroup);
                  cacheGroup.events.add(this);
                  data.store.pageGroups.add(cacheGroup);
                  // Stops at the first matching group, so only one group receives the event.
                  return;
                }
              }
              EventGroup pageGroup = new EventGroup();
              pageGroup.key = this.key;
              pageGroup.events.add(this);
              // EventGroup does not override equals, so this identity check cannot find the new
              // object and the group is always added.
              if (!data.store.pageGroups.contains(pageGroup)) {
                data.store.pageGroups.add(pageGroup);
              }
            } else {
              EventGroup pageGroup = new EventGroup();
              pageGroup.key = this.key;
              pageGroup.events.add(this);
              data.store.pageGroups.add(pageGroup);
            }
          }
        } catch (Throwable e) {
          // Any failure while grouping is logged and swallowed so it does not propagate to the
          // caller.
          Log.info(e);
        }
      }
      if (data.store.eventGroups != null) {
        try {
          if (this.type == 2) {
            int eventGroupCount = data.store.eventGroups.size();
            if (eventGroupCount > 0) {
              for (int i = 0; i < eventGroupCount; i++) {
                EventGroup eventGroup = data.store.eventGroups.get(i);
                if (!TextUtils.isEmpty(eventGroup.key) && eventGroup.key.equals(this.key)) {
                  // Same move-to-end rule as pageGroups: the updated group ends up last.
                  data.store.eventGroups.remove(eventGroup);
                  eventGroup.events.add(this);
                  data.store.eventGroups.add(eventGroup);
                  return;
                }
              }

              EventGroup eventGroup = new EventGroup();
              eventGroup.key = this.key;
              eventGroup.events.add(this);
              data.store.eventGroups.add(eventGroup);
            } else {
              EventGroup eventGroup = new EventGroup();
              eventGroup.key = this.key;
              eventGroup.events.add(this);
              data.store.eventGroups.add(eventGroup);
            }
          }
        } catch (Throwable e) {
          Log.info(e);
        }
      }
    }
  }

  public static class NameValue implements Serializable {
    public String name = null;
    public String value = null;
  }

  public static class SessionState implements Serializable {
    public Integer count = 0;
    public long startTime = 0L;
    public boolean active = false;
  }

  public static class Timestamp implements Serializable {

    public long time = 0L;
  }

  public static final class TimedEvent implements Serializable {
    public int kind = 0;
    public long time = 0L;
    public String name = null;
  }

  public static class EventRecord implements Serializable, TaskEventListener {

    public long startTime = 0L;
    public long endTime = 0L;
    public String name = null;

    @Override
    public void onTaskEvent(ReportData data) {
      // Appends this record to store.events; duplicates are not filtered.
      if (data.store.events != null) {
        data.store.events.add(this);
      }
    }
  }

  public static class RecordGroups implements Serializable {

    /**
     * Request records and timed events, each listed under a string key.
     */
    public Map<String, List<RequestRecord>> requests = new HashMap();
    public Map<String, List<TimedEvent>> events = new HashMap();
  }

  public static class RequestRecord implements Serializable {
    public long startTime = 0L;
    public long endTime = 0L;
    public int code = 0;
    public int count = 0;
    public List<String> urls = new ArrayList();
  }

}
