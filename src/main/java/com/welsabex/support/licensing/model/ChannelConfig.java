/*
 * Gson-mapped pair of strings, read from the JSON keys chs and apps.
 */
package com.welsabex.support.licensing.model;

import com.google.gson.annotations.SerializedName;

public class ChannelConfig {

    @SerializedName("chs")
    public String channels;
    @SerializedName("apps")
    public String apps;

}
