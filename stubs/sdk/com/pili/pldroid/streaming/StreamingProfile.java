// Stand-in for the Pili camera streaming SDK's StreamingProfile: keeps only the stream the
// server handed out (its publish host) and the resolver for that host, which CameraStreamingManager
// needs before it reports streaming. Encoder settings are accepted and ignored (nothing is encoded).
package com.pili.pldroid.streaming;

import com.qiniu.android.dns.DnsManager;

import org.json.JSONObject;

public class StreamingProfile {

    public enum EncoderRCModes {
        BITRATE_PRIORITY
    }

    public static class StreamStatusConfig {
        public StreamStatusConfig(int intervalSeconds) {
        }
    }

    public static class Stream {
        final String publishHost;

        public Stream(JSONObject json) {
            JSONObject hosts = json.optJSONObject("hosts");
            JSONObject publish = hosts != null ? hosts.optJSONObject("publish") : null;
            publishHost = publish != null ? publish.optString("rtmp") : "";
        }
    }

    public static class StreamStatus {
        public int audioFps;
        public int videoFps;
        public int totalAVBitrate;
    }

    Stream stream;
    DnsManager dnsManager;

    public StreamingProfile setVideoQuality(int quality) {
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        return this;
    }

    public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) {
        return this;
    }

    public StreamingProfile setStream(Stream stream) {
        this.stream = stream;
        return this;
    }

    public StreamingProfile setDnsManager(DnsManager dnsManager) {
        this.dnsManager = dnsManager;
        return this;
    }
}
