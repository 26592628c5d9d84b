// Stand-in for the Pili player SDK's AVOptions: decoder options, ignored since nothing decodes
// video (see widget.VideoView).
package com.pili.pldroid.player;

public class AVOptions {

    public void setInteger(String key, int value) {
    }

    public void setString(String key, String value) {
    }
}
