// Stand-in for the TRTC engine (com.tencent.trtc): the real SDK is native Android code (RTC cloud,
// camera, renderer) that cannot load on the JVM. It keeps what the calls set; the cloud's events
// are delivered by calling the set listener (getListener()).
package com.tencent.trtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Records each call's arguments in public fields and per-user maps for tests to read back; no call
 * reaches a camera, the network or the set listener.
 */
public class TRTCCloud {
    private static TRTCCloud instance;

    private TRTCCloudListener listener;
    public TRTCCloudDef.TRTCParams params;
    public int scene = -1;
    public TRTCCloudDef.TRTCVideoEncParam encParam;
    public boolean inRoom, localAudio, localVideoMuted, frontCamera = true;
    public TXCloudVideoView localView;
    public int localMirror, localFillMode, localRotation, encoderRotation, volumeInterval;
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public final Map<String, Integer> streamTypes = new HashMap<>();
    public final Map<String, Integer> remoteFillModes = new HashMap<>();
    public final Map<String, Boolean> remoteVideoMuted = new HashMap<>();
    public final Map<String, Boolean> remoteAudioMuted = new HashMap<>();
    public final Map<String, TRTCCloudListener.TRTCVideoRenderListener> renderListeners = new HashMap<>();

    /**
     * The context is ignored in this stub, while the real engine is created with it.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) { this.listener = listener; }

    public TRTCCloudListener getListener() { return listener; }

    /**
     * Unlike the real engine, which joins asynchronously and reports the result through
     * onEnterRoom, this stub marks the room entered at once and calls no listener.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        this.params = params;
        this.scene = scene;
        inRoom = true;
    }

    public void exitRoom() {
        inRoom = false;
        remoteViews.clear();
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) { encParam = param; }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localView = view;
    }

    public void stopLocalPreview() { localView = null; }

    public void muteLocalVideo(boolean mute) { localVideoMuted = mute; }

    public void startLocalAudio() { localAudio = true; }

    public void stopLocalAudio() { localAudio = false; }

    public void switchCamera() { frontCamera = !frontCamera; }

    public void setLocalViewFillMode(int mode) { localFillMode = mode; }

    public void setLocalViewMirror(int mirrorType) { localMirror = mirrorType; }

    public void setLocalViewRotation(int rotation) { localRotation = rotation; }

    public void setVideoEncoderRotation(int rotation) { encoderRotation = rotation; }

    public void enableAudioVolumeEvaluation(int intervalMs) { volumeInterval = intervalMs; }

    public void startRemoteView(String userId, TXCloudVideoView view) { remoteViews.put(userId, view); }

    public void setRemoteViewFillMode(String userId, int mode) { remoteFillModes.put(userId, mode); }

    public int setRemoteVideoStreamType(String userId, int streamType) {
        streamTypes.put(userId, streamType);
        return 0;
    }

    public void muteRemoteVideoStream(String userId, boolean mute) { remoteVideoMuted.put(userId, mute); }

    public void muteRemoteAudio(String userId, boolean mute) { remoteAudioMuted.put(userId, mute); }

    public int setRemoteVideoRenderListener(String userId, int pixelFormat, int bufferType,
                                            TRTCCloudListener.TRTCVideoRenderListener listener) {
        renderListeners.put(userId, listener);
        return 0;
    }
}
