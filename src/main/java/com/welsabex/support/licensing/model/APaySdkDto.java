/*
 * Holds payment fields as public members; toString hands the whole object to Json.toJson, so its
 * text is that JSON form.
 */
package com.welsabex.support.licensing.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.welsabex.http.Json;

@Keep
public class APaySdkDto {
    public String asdk;
    public String order;
    public String mName;
    public String cName;
    public int needPayAmount;

    @NonNull
    @Override
    public String toString() {
        return Json.toJson(this);
    }

}
