// Stand-in for the TRTC engine's definitions (com.tencent.trtc): the real SDK is native Android
// code that cannot load on the JVM; these are its plain data types and constants.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_SMALL = 1;
    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;
    public static final int TRTC_VIDEO_ROTATION_0 = 0;
    public static final int TRTC_VIDEO_PIXEL_FORMAT_I420 = 1;
    public static final int TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY = 2;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoFps;
        public int videoBitrate;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    public static class TRTCVideoFrame {
        public int pixelFormat;
        public int bufferType;
        public byte[] data;
        public int width;
        public int height;
    }
}
