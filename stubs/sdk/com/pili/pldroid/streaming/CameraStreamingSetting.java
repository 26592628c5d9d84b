// Stand-in for the Pili camera streaming SDK's CameraStreamingSetting: holds no camera setting,
// since no camera is opened (see CameraStreamingManager).
package com.pili.pldroid.streaming;

public class CameraStreamingSetting {

    public enum PREVIEW_SIZE_RATIO {
        RATIO_16_9
    }

    public enum PREVIEW_SIZE_LEVEL {
        MEDIUM
    }

    public CameraStreamingSetting setCameraId(int id) {
        return this;
    }

    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        return this;
    }
}
