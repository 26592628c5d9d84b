// Stand-in for the Pili player SDK's Util: tells a live stream (RTMP) from other addresses.
package com.pili.pldroid.player.common;

public class Util {

    public static boolean isLiveStreaming(String url) {
        return url != null && url.startsWith("rtmp://");
    }
}
