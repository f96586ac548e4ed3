/*
 * Plain holder with public fields and no logic; root and battery are ints, cpuTotalFreq is a long,
 * and the rest are strings, all left at Java defaults until set.
 */
package com.welsabex.support.licensing.model;

/** Facts about this device sent with a device-info request. */
public class AppDevice {
    public String channel;
    public String deviceId;
    public String carrier;
    public String imei;
    public String sn;
    public String mac;
    public String tel;
    public String model;
    public String resolution;
    public String osVersion;
    public String osInfo;
    public String language;
    public int root;
    public int battery;
    public long cpuTotalFreq;
    public String aid;
    public String cpu;
    public String abi;
}
