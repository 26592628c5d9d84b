// Stand-in for the Pili camera streaming SDK's StreamStatusCallback interface.
package com.pili.pldroid.streaming;

public interface StreamStatusCallback {
    void notifyStreamStatusChanged(StreamingProfile.StreamStatus status);
}
