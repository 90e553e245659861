// Stand-in for TRTC's video view (com.tencent.rtmp.ui): the real one belongs to the native TRTC
// engine, which cannot load on the JVM. A plain FrameLayout holding the TextureView it is given.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.view.TextureView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private TextureView videoView;
    public boolean mirror;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public void addVideoView(TextureView view) {
        if (videoView != null) removeView(videoView);
        videoView = view;
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public TextureView getVideoView() { return videoView; }

    public void setMirror(boolean mirror) { this.mirror = mirror; }
}
