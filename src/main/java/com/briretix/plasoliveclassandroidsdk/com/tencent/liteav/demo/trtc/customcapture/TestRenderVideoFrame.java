/*
 * Turns each I420 frame from a TRTC renderer into ARGB pixels and paints it, stretched to fill,
 * onto the TextureView given to start. A frame is dropped if it arrives before start, before the
 * surface is ready or without data.
 */
package com.briretix.plasoliveclassandroidsdk.com.tencent.liteav.demo.trtc.customcapture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.TextureView;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * Draws a remote user's I420 frames into a TextureView, mirrored while isMirror is set.
 */
public class TestRenderVideoFrame implements TRTCCloudListener.TRTCVideoRenderListener {
    /**
     * Static, so one setting applies to every renderer at once.
     */
    public static boolean isMirror = false;

    TextureView textureView;

    // one renderer per remote user and stream
    public TestRenderVideoFrame(String userId, int streamType) {
    }

    public void start(TextureView view) {
        textureView = view;
    }

    @Override
    public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        TextureView view = textureView;
        if (view == null || !view.isAvailable() || frame.data == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(i420ToArgb(frame.data, frame.width, frame.height),
                frame.width, frame.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = view.lockCanvas();
        if (canvas == null) {
            return;
        }
        Matrix m = new Matrix();
        // Each axis is scaled separately, so a 640x480 frame in a 1280x720 view scales by 2 and
        // 1.5 and the aspect ratio is not kept.
        m.setScale((float) view.getWidth() / frame.width, (float) view.getHeight() / frame.height);
        if (isMirror) {
            // Flips horizontally about the view's vertical centre line after scaling.
            m.postScale(-1, 1, view.getWidth() / 2f, 0);
        }
        canvas.drawBitmap(bitmap, m, null);
        view.unlockCanvasAndPost(canvas);
    }

    /**
     * Expects the full Y plane, then the quarter-size U plane, then V; for width 8 the pixel (3,5)
     * reads chroma sample (5/2)*4+3/2 = 9. The integer BT.601 limited-range formula maps Y 16 to
     * 0, and maps Y 235 with neutral chroma to (298*219+128)>>8 = 255.
     */
    static int[] i420ToArgb(byte[] data, int width, int height) {
        int[] argb = new int[width * height];
        int uStart = width * height;
        int vStart = uStart + uStart / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (y / 2) * (width / 2) + x / 2;
                int yy = (data[y * width + x] & 0xff) - 16;
                int u = (data[uStart + c] & 0xff) - 128;
                int v = (data[vStart + c] & 0xff) - 128;
                int r = clamp((298 * yy + 409 * v + 128) >> 8);
                int g = clamp((298 * yy - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * yy + 516 * u + 128) >> 8);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }
}
