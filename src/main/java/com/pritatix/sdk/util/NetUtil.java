/*
 * Walks the network interfaces and their addresses in the order the system reports them, and
 * returns the first IPv4 address that is not loopback. Any exception is logged, and it, like
 * finding no match, gives an empty string.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {

    /**
     * @return 本机第一个非回环 IPv4 地址；没有时为 ""
     */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "getIp: " + e.getMessage());
        }
        return "";
    }
}
