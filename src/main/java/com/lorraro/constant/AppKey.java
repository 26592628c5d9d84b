/*
 * Shared constants: an HTTP log tag, an error code of -1, two long durations, and the string keys
 * under which room, gift, video and rank values pass between components.
 */
package com.lorraro.constant;

public class AppKey {

    public static final String HTTP_TAG = "http";
    public static final int HTTP_ERROR_CODE = -1;
    /**
     * 5 * 1000l is computed as a long, giving 5000. The next line's 20 * 1000 is int arithmetic
     * widened to 20000.
     */
    public static final long UPDATE_ONLINE_DURATION = 5 * 1000l;
    public static final long NETWORK_TIMEOUT = 20 * 1000;

    public final static String ROOM_ID = "room_id";
    public final static String FROM_TYPE = "from_type";
    public final static String SERVER_TIME = "server_time";
    public final static String IS_ARTIST = "is_artist";
    public final static String GIFT_FREE_NUM = "gift_free_num";
    public final static String GIFT_FREE_CONSUME_NUM = "gift_free_consume_num";
    public static final String VIDEO_TYPE = "video_type";
    public static final String LIVE_RANK_TYPE = "live_rank_type";
}
