/*
 * Gson-mapped user record whose JSON keys come from the SerializedName annotations, plus a local
 * cached flag and a lazily built set of pay types. supportsPayType parses the comma-separated
 * payTypes once and answers from that set. getRemainingDays combines trialMillis, clientTime and
 * the current clock, and also depends on isBlocked and LicenseManager2.isLicenseValid. isBlocked
 * is true only for status 1.
 */
package com.welsabex.support.licensing.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welsabex.support.LicenseManager2;

import java.util.HashSet;
import java.util.Set;

public class UserInfo {
    @SerializedName("id")
    public long userId;
    @SerializedName("local_id")
    public String localId;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("device_model")
    public String deviceModel;
    @SerializedName("app_id")
    public String appId;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("status")
    public int status = 0;
    @SerializedName("client_time")
    public long clientTime;
    @SerializedName("data_millis")
    public long dataMillis;
    @SerializedName("trial_millis")
    public long trialMillis;
    @SerializedName("display_id")
    public String displayId;
    @SerializedName("pay_types")
    public String payTypes;
    @SerializedName("contact")
    public String contact;
    @SerializedName("sell_price")
    public int sellPrice;
    @SerializedName("sell_price_cd")
    public int sellPriceCd;
    @SerializedName("fb")
    public int feedbackFlag;

    @SerializedName("change_device")
    public boolean changeDevice;

    public boolean cached = false;

    /**
     * Built on the first supportsPayType call with a non-empty payTypes and reused afterwards, so
     * later changes to payTypes are not seen.
     */
    private Set<Integer> payTypeSet;



    @Override
    public String toString() {
        return "UserInfo{" +
                "id=" + userId +
                ", localId='" + localId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", appId='" + appId + '\'' +
                ", createTime=" + createTime +
                ", status=" + status +
                ", clientTime=" + clientTime +
                ", dataMillis=" + dataMillis +
                ", trialMillis=" + trialMillis +
                ", displayId='" + displayId + '\'' +
                ", payTypes='" + payTypes + '\'' +
                ", sellPrice=" + sellPrice +
                ", sellPriceCd=" + sellPriceCd +
                ", isCache=" + cached +
                ", payTypeSet=" + payTypeSet +
                '}';
    }

    /**
     * @return 是否支持某种付款方式
     */
    public boolean supportsPayType(int type) {
        if (TextUtils.isEmpty(this.payTypes)) {
            return false;
        }
        if (this.payTypeSet == null) {
            this.payTypeSet = new HashSet<>();
            String[] tempTypes = this.payTypes.split(",");
            for (String t : tempTypes) {
                try {
                    // Entries that are not integers after trimming are dropped, so "1, 3,x" yields
                    // the set {1, 3}.
                    int i = Integer.valueOf(t.trim());
                    this.payTypeSet.add(i);
                } catch (Exception e) {
                    // 忽略无法解析的类型
                }
            }
        }
        return this.payTypeSet.contains(type);
    }

    /**
     * @return 剩余有效(试用权限)天数
     */
    public int getRemainingDays() {
        // 用户被封禁，以及没有试用时长
        if (isBlocked() || trialMillis <= 0) {
            return 0;
        }
        // 客户端时间晚于当前时间时（可能改过系统时间）不计算
        if (clientTime > System.currentTimeMillis()) {
            return 0;
        }
        // 已经付费了，直接返回，不计算数据了
        if (LicenseManager2.isLicenseValid()) {
            return 0;
        }
        // Time left is the trial length minus the time elapsed since clientTime.
        long time = trialMillis - System.currentTimeMillis() + clientTime;
        // 减少 5 秒
        time = time - 5 * 1000;
        if (time > 0) {
            // Integer division drops the partial day and +1 counts it as a whole day; for a 3-day
            // trial started 1 day ago, 172795000 ms remain, 172795000 / 86400000 = 1, and the
            // result is 2.
            int days = (int) (time / (24L * 60L * 60L * 1000L)) + 1;
            return days;
        }
        return 0;
    }

    /**
     * @return 用户是否已封禁
     */
    public boolean isBlocked() {
        return this.status == 1;
    }

}
