package com.welsabex.support;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AddressUtils {
    public static InetAddress toAddress(String host) throws UnknownHostException {
        return NetworkUtil.toInetAddress(host);
    }
}
