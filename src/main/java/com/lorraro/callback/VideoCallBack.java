/*
 * Callback that hands an int video type to the implementer for processing.
 */
package com.lorraro.callback;

public interface VideoCallBack {
	void processVideo(int type);
}
