/*
 * Adapts the Tencent TRTC SDK to the AVBase interface for a live class. The constructor only
 * stores credentials, and init() later takes the shared TRTCCloud, sets the encoder, starts
 * preview and mic, then joins the room. ListenerImp turns SDK callbacks into the inherited
 * reporting helpers; arriving remote users get a view through setRemoteVedio, which hooks a custom
 * I420 renderer. trtcCloud is static, so all instances share it, and close() nulls it. Most
 * methods use it without a null check, so they need init() to have run and close() not yet.
 */
package com.briretix.plasoliveclassandroidsdk.access;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;
import com.briretix.plasoliveclassandroidsdk.RtcStreamInfo;
import com.briretix.plasoliveclassandroidsdk.com.tencent.liteav.demo.trtc.customcapture.TestRenderVideoFrame;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.view.VideoView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

public class TencentOperation extends AVBase {

    /**
     * Static and shared by every instance; close() sets it back to null after destroying the SDK's
     * shared instance.
     */
    static TRTCCloud trtcCloud;
    static Logger logger = Logger.getLogger(TencentOperation.class);

    int sdkAppId;

    TRTCCloudDef.TRTCParams trtcParams;
    TXCloudVideoView cloudVideoView;
    ListenerImp imp;
    Activity mActivity;
    /**
     * Sent to setLocalViewMirror and flipped between 1 and 2 on each setMirror call for the local
     * view.
     */
    int tencent_mirror_label = 1;

    String userSig;

    int roomId;


    /**
     * Reads index 2 as the user id (kept as an Object), 3 as the signature string, 4 as the room
     * id and 5 as the app id; a missing or non-integer entry throws JSONException. No SDK call
     * happens here, so init() must follow.
     */
    public TencentOperation(Activity activity, JSONArray jsonArr) throws JSONException {
        this.mActivity = activity;

        sdkAppId = jsonArr.getInt(5);

        userId = jsonArr.get(2);

        userSig = jsonArr.get(3).toString();

        roomId = jsonArr.getInt(4);

    }


    @Override
    public void init() {
        // Passes manager.mActivity to the SDK and listener, while the preview view is built from
        // mActivity taken in the constructor.
        initTencent(manager.mActivity);
    }

    @Override
    public Object getUserId() {
        return userId;
    }

    @Override
    public void enableAudio(boolean enable) {
        logger.debug("call enableAudio:" + enable);
        if (enable) {
            trtcCloud.startLocalAudio();
        } else {
            trtcCloud.stopLocalAudio();
        }
    }

    @Override
    public void enableVideo(boolean enable) {
        logger.debug("call enableVideo:" + enable);
        // Only mutes the upload and leaves the preview running; the no-argument enableVideo() also
        // restarts the preview.
        trtcCloud.muteLocalVideo(!enable);
    }

    @Override
    public View getLocalView() {
        return cloudVideoView;
    }


    @Override
    public void setBigStream(VideoView castFloatView) {
        // The view's tag must hold the remote user id, which setRemoteVedio sets at its end.
        trtcCloud.setRemoteVideoStreamType(castFloatView.getTag().toString(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);

    }


    @Override
    public void setSmallStream(VideoView castFloatView) {
        trtcCloud.setRemoteVideoStreamType(castFloatView.getTag().toString(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL);
    }


    @Override
    public void playRtcStream(RtcStreamInfo rtcStreamInfo, String userId) {
        super.playRtcStream(rtcStreamInfo, userId);
        // The stream flags say what to play, so each is negated to get the mute argument.
        trtcCloud.muteRemoteVideoStream(rtcStreamInfo.uid, !rtcStreamInfo.video);
        trtcCloud.muteRemoteAudio(rtcStreamInfo.uid, !rtcStreamInfo.audio);
    }


    @Override
    public void close() {
        // The null check lets a second close() do nothing. The room is left first, and the
        // listener is detached before the shared instance is destroyed.
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
            trtcCloud.setListener(null);
            trtcCloud = null;
            TRTCCloud.destroySharedInstance();
        }
    }

    @Override
    public String getBase64() {
        // Encodes the current frame of the local preview's TextureView, so it needs init() to have
        // created cloudVideoView.
        return Res.bitmap2String(cloudVideoView.getVideoView().getBitmap());
    }

    @Override
    public void changeCamera() {
        trtcCloud.switchCamera();
    }

    @Override
    public void enableVideo() {
        trtcCloud.muteLocalVideo(false);
        trtcCloud.startLocalPreview(true, cloudVideoView);
    }

    @Override
    public void disableVideo() {
        trtcCloud.muteLocalVideo(true);
        trtcCloud.stopLocalPreview();
    }

    @Override
    public void setClientRole(int roleType) {

    }


    @Override
    public void setMirror(VideoView videoView, boolean mirror) {
        logger.debug("tencentMirror--" + videoView.getTag() + "--" + "Tencent");
        // A view tagged with the local user id counts as the local preview, and its mirror state
        // goes through the SDK label, giving 1, 2, 1 on successive calls. Any other view flips the
        // static flag that the custom renderer reads.
        if (videoView.getTag().equals(userId)) {
            trtcCloud.setLocalViewMirror(tencent_mirror_label);
            if (tencent_mirror_label == 1) {
                tencent_mirror_label = 2;
            } else {
                tencent_mirror_label = 1;
            }
        } else {
            // remote frames are mirrored by the custom renderer
            TestRenderVideoFrame.isMirror = !TestRenderVideoFrame.isMirror;
        }
    }

    @Override
    public String getWebJS(Object userId) {
        // userId is formatted with %s, so any object works through its string form, e.g. 42 gives
        // window.getUserInfoByMediaId('42');.
        return String.format("window.getUserInfoByMediaId('%s');", userId);
    }


    /**
     * Builds the join parameters from the constructor's fields, turning the Object user id into a
     * string, and joins in the video-call scene.
     */
    private void enterRoom() {
        trtcParams = new TRTCCloudDef.TRTCParams();    // 初始化 TRTCParams
        trtcParams.sdkAppId = sdkAppId;
        trtcParams.userId = userId.toString();
        trtcParams.userSig = userSig;
        trtcParams.roomId = roomId;
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }


    /**
     * The first block gets the shared instance and sets the encoder: speakers whose upimeRole is
     * "speaker" get resolution value 56, others 52, both at 15 fps and bitrate 200. An exception
     * is only printed, so the second block still runs.
     */
    private void initTencent(Activity activity) {
        imp = new ListenerImp(activity);
        logger.debug("initTencent");
        try {
            trtcCloud = TRTCCloud.sharedInstance(activity);  // 获取 TRTCCloud 实例
            trtcCloud.setListener(imp);                  // 设置回调
            TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();  // 视频编码参数
            if (isSpeaker && TextUtils.equals(upimeRole,"speaker")){
                encParam.videoFps = 15;
                encParam.videoResolution = 56;
                encParam.videoBitrate = 200;

            }else {
                encParam.videoFps = 15;
                encParam.videoResolution = 52;
                encParam.videoBitrate = 200;
            }
            trtcCloud.setVideoEncoderParam(encParam);            // 设置视频编码参数
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reports the camera as off, then starts preview and mic, and calls enableAudio and
        // enableVideo with isSpeaker so that non-speakers stop the mic and mute video. The room is
        // entered last, after encoder and preview are set. Volume callbacks come every 300 ms.
        try {
            if (trtcCloud != null) {
                manager.cameraStatusChanged("[false]");
            }
            cloudVideoView = new TXCloudVideoView(mActivity);
            cloudVideoView.setMirror(false);
            trtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
            trtcCloud.startLocalPreview(true, cloudVideoView);
            trtcCloud.enableAudioVolumeEvaluation(300);        // 开启声音回调
            trtcCloud.startLocalAudio();                     // 开启mic
            trtcCloud.setLocalViewMirror(2);
            trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
            trtcCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
            enableAudio(isSpeaker);
            enableVideo(isSpeaker);
            enterRoom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the activity weakly so the SDK listener does not keep it alive; callbacks that use it
     * check it for null.
     */
    class ListenerImp extends TRTCCloudListener {
        private WeakReference<Activity> mContext;

        public ListenerImp(Activity context) {
            mContext = new WeakReference<Activity>(context);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            logger.debug("onError--" + errCode + "--" + errMsg);
            Activity activity = mContext.get();
            if (activity != null) {
                Log.e("zzzzz", "onError: " + errMsg + "[" + errCode + "]");

            }
        }

        @Override
        public void onEnterRoom(long result) {
            logger.debug("onEnterRoom");
            Activity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity, "加入房间成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onUserVideoAvailable(final String userId, boolean available) {
            Log.e("zzzzz", "拉取远端流");
            logger.debug("onUserVideoAvailable");
            Activity activity = mContext.get();
            if (activity != null) {
                // Only a stream becoming available builds or rebinds a view; a false value is
                // ignored here.
                if (available) {
                    setRemoteVedio(userId);
                }
            }
        }


        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            super.onFirstVideoFrame(userId, streamType, width, height);


        }

        @Override
        public void onRemoteUserEnterRoom(String s) {
            super.onRemoteUserEnterRoom(s);
            logger.debug("onRemoteUserEnterRoom:" + s);
            // setRemoteVedio creates Android views, so it is posted to the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRemoteVedio(s);

                }
            });
        }

        @Override
        public void onRemoteUserLeaveRoom(String s, int i) {
            super.onRemoteUserLeaveRoom(s, i);
            logger.debug("onRemoteUserLeaveRoom:" + s + "," + i);
            // A reason above 2 keeps the user and marks their video status through
            // updateUserVideoStatus; reasons 0 to 2 remove the user through userOffLine.
            if (i > 2) {
                updateUserVideoStatus(s, true);
            } else {
                userOffLine(s);
            }
        }


        @Override
        public void onMicDidReady() {
            super.onMicDidReady();
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            super.onNetworkQuality(trtcQuality, arrayList);
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            super.onUserAudioAvailable(userId, available);
            int currentStatus = getStatus();
            logger.debug("onUserMuteAudio:" + userId + "," + available + ",status:" + currentStatus);
            // Only the local user's audio is checked; reports for remote users end here.
            if (!userId.equals(TencentOperation.this.userId)) {
                return;
            }
            // A negative status skips the check. Audio reported unavailable while the status's mic
            // bit is clear stops local audio and uploads the log.
            if (currentStatus > -1) {
                if (!available && (currentStatus & BriretixVideoLiveClassManager.STATUS_MIC) != BriretixVideoLiveClassManager.STATUS_MIC) {
                    logger.error("onUserMuteAudio:" + available + " but status:" + currentStatus);
                    enableAudio(false);
                    Logger.upload("");
                }
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            super.onUserVoiceVolume(userVolumes, totalVolume);
            int length = userVolumes.size();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    String userId = userVolumes.get(i).userId;
                    // Scales from 0–255 to 0–100 with integer division, e.g. 128 gives 12800 / 255
                    // = 50.
                    int volume = userVolumes.get(i).volume * 100 / 255;
                    // a null userId stands for the local user
                    if (userId == null) {
                        userId = (String) TencentOperation.this.userId;
                    }
                    VideoView videoView = getVideoView(userId);
                    if (videoView != null) {
                        showVolume(videoView, volume);
                    }
                    // Each entry updates volumeMap and is copied into volumeMapCopy, but
                    // sendVolume runs only after the last entry, so one batch is sent per
                    // callback.
                    volumeMap.put(userId, volume);
                    volumeMapCopy.putAll(volumeMap);
                    if (i == (length - 1)) {
                        sendVolume();
                    }
                }
            }
        }

        @Override
        public void onStatistics(TRTCStatistics statistics) {
            super.onStatistics(statistics);
            // The higher of app and system CPU, and later the higher of up and down loss, stand
            // for the whole device.
            cpuUsageRate = statistics.appCpu >= statistics.systemCpu ? statistics.appCpu : statistics.systemCpu;
            networkDelay = statistics.rtt;

            packageLostRate = statistics.upLoss >= statistics.downLoss ? statistics.upLoss : statistics.downLoss;
            // The score starts at 1. A delay above 50 makes it 2, and above 100 and above 150 each
            // add 1; loss above 10, 20 and 30 each add 1, up to 6. E.g. rtt 120 and loss 25 give 2
            // + 1 + 1 + 1 = 5.
            int networkQuality = 1;
            if (networkDelay > 50) {
                networkQuality = 2;
            }
            if (networkDelay > 100) {
                networkQuality++;
            }
            if (networkDelay > 150) {
                networkQuality++;
            }
            if (packageLostRate > 10) {
                networkQuality++;
            }
            if (packageLostRate > 20) {
                networkQuality++;
            }
            if (packageLostRate > 30) {
                networkQuality++;
            }

            // Only scores above 2 are logged, but every score is sent.
            if (networkQuality > 2) {
                logger.debug("networkQuality--" + networkQuality);
            }

            sendNetworkData(networkQuality, networkDelay, cpuUsageRate, packageLostRate);
        }

    }


    @Override
    protected void setRemoteVedio(Object userId) {
        String remoteUserId = (String) userId;
        VideoView videoView = getVideoView(remoteUserId);

        TXCloudVideoView txCloudVideoView;
        // A new VideoView is added to viewList only when none exists for this user. Otherwise the
        // existing surface and its TextureView are reused.
        if (videoView == null) {

            videoView = new VideoView(mActivity, manager, showStar);
            txCloudVideoView = new TXCloudVideoView(mActivity);
            // Every call creates a fresh renderer, which replaces the user's earlier one in TRTC; the
            // customRender field keeps only the latest one.
            customRender = new TestRenderVideoFrame(remoteUserId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            // The renderer draws onto this TextureView inside the TXCloudVideoView, and getBase64
            // and the else branch read it back through getVideoView().
            TextureView v = new TextureView(txCloudVideoView.getContext());
            txCloudVideoView.addVideoView(v);
            trtcCloud.setRemoteVideoRenderListener(remoteUserId, TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_I420, TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY, customRender);
            customRender.start(v);
            videoView.setSurfaceView(txCloudVideoView);
            viewList.add(videoView);
        } else {
            txCloudVideoView = (TXCloudVideoView) videoView.getSurfaceView();
            customRender = new TestRenderVideoFrame(remoteUserId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            TextureView v = txCloudVideoView.getVideoView();
            trtcCloud.setRemoteVideoRenderListener(remoteUserId, TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_I420, TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY, customRender);
            customRender.start(v);
        }
        // The TXCloudVideoView gets a prefixed tag, while the VideoView tag set last is the bare
        // id that setBigStream and setSmallStream pass to the SDK.
        txCloudVideoView.setTag("tag" + userId);
        txCloudVideoView.setMirror(false);
        if (trtcCloud != null) {
            trtcCloud.setRemoteViewFillMode(remoteUserId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
            trtcCloud.startRemoteView(remoteUserId, txCloudVideoView);
            // Remote video starts on the small stream; setBigStream switches a chosen user to the
            // big one.
            trtcCloud.setRemoteVideoStreamType(remoteUserId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL);
        }

        videoView.setTag(remoteUserId);
    }
}
