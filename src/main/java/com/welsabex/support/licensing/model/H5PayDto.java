/*
 * Serializable holder for a url, payable amount and biz code; toString returns Json.toJson of the
 * object.
 */
package com.welsabex.support.licensing.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.welsabex.http.Json;

import java.io.Serializable;

@Keep
public class H5PayDto implements Serializable {

    public String url;
    public int needPayAmount;

    public int biz;

    @NonNull
    @Override
    public String toString() {
        return Json.toJson(this);
    }

}
