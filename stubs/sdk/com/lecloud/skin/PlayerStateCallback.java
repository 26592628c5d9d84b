// Stand-in for the LeCloud skin's PlayerStateCallback interface (see vod.VODPlayCenter for the
// state numbers it reports).
package com.lecloud.skin;

public interface PlayerStateCallback {
    void onStateChange(int state, Object... extra);
}
