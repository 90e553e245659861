/*
 * Defines what the live-class manager needs from an RTC engine, and turns engine events into
 * manager and listener calls. A caller creates the engine with get, then passes it the manager,
 * listener, views and flags through the setters. The abstract methods do the media work in the
 * subclass. The concrete methods forward results, mostly to the OperationListener. Volumes are
 * gathered in volumeMap and sent as one JSON object by sendVolume.
 */
package com.briretix.plasoliveclassandroidsdk.access;

import android.app.Activity;
import android.view.View;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;
import com.briretix.plasoliveclassandroidsdk.RtcStreamInfo;
import com.briretix.plasoliveclassandroidsdk.com.tencent.liteav.demo.trtc.customcapture.TestRenderVideoFrame;
import com.briretix.plasoliveclassandroidsdk.view.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The RTC engine as the manager sees it. TencentOperation is the only engine; what it reports goes
 * back to the manager and its OperationListener through the base methods.
 */
public abstract class AVBase {
    public Object userId;
    protected BriretixVideoLiveClassManager manager;
    protected BriretixVideoLiveClassManager.OperationListener listener;
    protected ArrayList<VideoView> viewList;
    protected boolean isCast, isSpeaker, showStar, onlineMode;
    protected String upimeRole;
    protected TestRenderVideoFrame customRender;
    /**
     * Keyed by user id; a later put for the same uid replaces its level, so sendVolume sends one
     * entry per uid.
     */
    protected Map<String, Integer> volumeMap = new HashMap<>();
    protected Map<String, Integer> volumeMapCopy = new HashMap<>();
    protected int cpuUsageRate, networkDelay, packageLostRate;

    /**
     * roomInfo must be the text of a JSON array; anything else throws JSONException before an
     * engine is built.
     */
    public static AVBase get(Activity activity, String roomInfo) throws JSONException {
        return new TencentOperation(activity, new JSONArray(roomInfo));
    }

    public void setManager(BriretixVideoLiveClassManager manager) { this.manager = manager; }

    public void setCast(boolean cast) { isCast = cast; }

    public void setSpeaker(boolean speaker) { isSpeaker = speaker; }

    public void setViewList(ArrayList<VideoView> viewList) { this.viewList = viewList; }

    public void setShowStar(boolean showStar) { this.showStar = showStar; }

    public void setUpimeRole(String upimeRole) { this.upimeRole = upimeRole; }

    public void setOperationListener(BriretixVideoLiveClassManager.OperationListener listener) { this.listener = listener; }

    public void setOnlineMode(boolean onlineMode) { this.onlineMode = onlineMode; }

    public abstract void init();

    public abstract Object getUserId();

    public abstract void enableAudio(boolean enable);

    public abstract void enableVideo(boolean enable);

    public abstract View getLocalView();

    public abstract void setBigStream(VideoView v);

    public abstract void setSmallStream(VideoView v);

    public abstract void close();

    public abstract String getBase64();

    public abstract void changeCamera();

    public abstract void enableVideo();

    public abstract void disableVideo();

    public abstract void setClientRole(int roleType);

    public abstract void setMirror(VideoView videoView, boolean mirror);

    public abstract String getWebJS(Object userId);

    protected abstract void setRemoteVedio(Object userId);

    /**
     * Reads the manager's field directly, so setManager must have been called first.
     */
    public int getStatus() {
        return manager.status;
    }

    /**
     * This method and the forwarding methods below go through listener, so setOperationListener
     * must come before the first engine event.
     */
    public VideoView getVideoView(Object uid) {
        return listener.getVideoView(uid);
    }

    public void getUserInfo(Object uid) {
        listener.getUserInfo(uid);
    }

    //the window is made here and filled once the page tells who the user is
    public void playRtcStream(RtcStreamInfo info, String role) {
        setRemoteVedio(info.uid);
        listener.getUserInfo(info.uid, info.video);
    }

    public void showVolume(VideoView v, int volume) {
        listener.showVolume(v, volume);
    }

    //{uid: volume 0..100}
    public void sendVolume() {
        // Serialises the whole map: a map holding u1 with 40 and u2 with 0 becomes
        // {"u1":40,"u2":0}, and an empty map sends {}.
        listener.processVolume(new JSONObject(volumeMap).toString());
    }

    public void updateUserVideoStatus(Object uid, boolean isMuteMicrophone) {
        listener.updateUserVideoStatus(uid, isMuteMicrophone);
    }

    public void userOffLine(String uid) {
        listener.userOffLine(uid);
    }

    public void sendNetworkData(int quality, int delay, int cpu, int lost) {
        // The listener takes the same values in the order delay, lost, cpu, quality, not in this
        // method's order.
        listener.sendNetworkData(delay, lost, cpu, quality);
    }
}
