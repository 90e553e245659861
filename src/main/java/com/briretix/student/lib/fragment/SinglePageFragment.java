package com.briretix.student.lib.fragment;

import android.Manifest;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.view.WebViewWrapper;

import net.evtatec.image.picturelib.PictureProcess;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A fragment showing one of the server's single pages: the page's web view, its bridge calls
 * (inmain, the video picker) and the handler that passes native results to the page.
 */
public class SinglePageFragment extends BaseFragment implements PictureProcess.ResultListener {

    protected PictureProcess mPictureProcess;

    protected WeakHandler handler;

    protected WebViewWrapper webView;

    /** Whether the page shows its main view, as the page last reported. */
    protected volatile boolean inmain = true;

    private View decorView;

    private ViewTreeObserver.OnGlobalLayoutListener keyBoardListener;

    /** Passes native results to the page: 4 punch-clock request result, 10 punch-clock data, 11 picture shared. */
    public static class WeakHandler extends Handler {

        private final WeakReference<SinglePageFragment> fragment;

        public WeakHandler(SinglePageFragment fragment) {
            super(Looper.getMainLooper());
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SinglePageFragment f = fragment.get();
            if (f == null) return;
            switch (msg.what) {
                case 4:
                    f.webView.evaluateJavascript("window.punchClockResult(" + JSONObject.quote((String) msg.obj) + ");", null);
                    break;
                case 10:
                    f.webView.evaluateJavascript("window.upimePunchClock(" + msg.obj + ");", null);
                    break;
                case 11:
                    f.webView.evaluateJavascript("window.sharePictureSuccess();", null);
                    break;
            }
        }
    }

    @JavascriptInterface
    public void setInMain(boolean inMain) {
        inmain = inMain;
    }

    @JavascriptInterface
    public void chooseVideo(final int maxCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mPictureProcess.startVideoChoose(maxCount);
            }
        });
    }

    @Override
    public void onPictureChoose(String chooseList) {
        webView.evaluateJavascript("window.videoChooseResult(" + chooseList + ");", null);
    }

    /** Tells the page the keyboard's height (in CSS pixels) each time it changes. */
    public void getKeyBoardHeight() {
        decorView = getActivity().getWindow().getDecorView();
        keyBoardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = (int) ((decorView.getRootView().getHeight() - rect.bottom) / decorView.getResources().getDisplayMetrics().density);
                if (height != lastHeight && webView != null) {
                    lastHeight = height;
                    webView.evaluateJavascript("window.updateKeyBoardHeight(" + height + ");", null);
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardListener);
    }

    /** Asks for what the page's camera, microphone and media use need. */
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onDestroyView() {
        if (keyBoardListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyBoardListener);
        }
        super.onDestroyView();
    }
}
