/*
 * Maps a numeric channel type to a channel name string, with null for every type the switch does
 * not list.
 */
package com.pritatix.sdk.util;

public class ChannelUtil {

    /**
     * 渠道类型对应的渠道名（ChannelService 中渠道表的键）：1 Googleplay，2 Facebook，4 Twitter。
     */
    public static String getChannelName(int channelType) {
        switch (channelType) {
            case 1:
                return "Googleplay";
            case 2:
                return "Facebook";
            case 4:
                return "Twitter";
            // Type 3, 0 and any other unlisted value land here, so callers must handle null.
            default:
                return null;
        }
    }
}
