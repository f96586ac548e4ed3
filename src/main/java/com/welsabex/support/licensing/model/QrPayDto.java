/*
 * Serializable holder for QR payment data: the QR content, payable amount, whether the QR may be
 * saved, a timeout and a biz code.
 */
package com.welsabex.support.licensing.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.io.Serializable;

@Keep
public class QrPayDto implements Serializable {

    public String qrContent;
    public int needPayAmount;
    /**
     * 是否支持保存
     */
    public boolean supportSaveQr;
    /**
     * 支付超时时间
     */
    public int timeout;
    public int biz;

    @NonNull
    @Override
    public String toString() {
        // biz is left out of this text, while every other field is printed.
        return "QrPayDto{" +
                "qrContent='" + qrContent + '\'' +
                ", needPayAmount=" + needPayAmount +
                ", supportSaveQr=" + supportSaveQr +
                ", timeout=" + timeout +
                '}';
    }
}
