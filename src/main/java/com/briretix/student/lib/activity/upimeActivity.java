/*
 * Hosts the class page in a full-screen WebView and builds the manager with the WebView's parent,
 * flags from the intent and this activity as its WebViewInterface. The manager's callbacks reach
 * the page through toPage, each as a window.function(value) script run on the UI thread. The
 * manager tears the screen down through webViewDestroy. Back and destroy both go to manager.close.
 */
package com.briretix.student.lib.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * The live classroom: the class page in a WebView drives BriretixVideoLiveClassManager through
 * "upimeNative_"; the manager's notifications go back to the page.
 */
public class upimeActivity extends Activity implements BriretixVideoLiveClassManager.WebViewInterface {
    WebView webView;
    BriretixVideoLiveClassManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout parent = new RelativeLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Lets the page start audio and video without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        parent.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(parent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from Android 6.0 on; earlier versions grant them at
            // install.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
        }

        manager = new BriretixVideoLiveClassManager(this, this, parent,
                getIntent().getBooleanExtra("extra_is_speaker", false),
                getIntent().getBooleanExtra("extra_is_pad", false),
                !getIntent().getBooleanExtra("extra_hide_star", false),
                getIntent().getBooleanExtra("extra_support_cast", false));
        manager.setEnableClassIconTag(getIntent().getBooleanExtra("extra_enable_class_icon_tag", false));
        // Loaded after the manager is built, because an interface added with
        // addJavascriptInterface reaches the page only from the next load on.
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity itself; closing is left to the
        // manager.
        manager.close();
    }

    @Override
    protected void onDestroy() {
        manager.close();
        super.onDestroy();
    }

    private void toPage(String function, Object value) {
        // value is pasted in as text, so numbers and booleans work as they are and strings must
        // already be quoted; toPage("updateStatus", 2) runs window.updateStatus(2).
        webViewEvaluateJavascript("javascript:window." + function + "(" + value + ")", null);
    }

    @Override
    public void webViewAddJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public View getWebView() {
        return webView;
    }

    //bridge calls come on the page's thread; the WebView takes scripts on the UI thread
    @Override
    public void webViewEvaluateJavascript(String javascript, ValueCallback<String> callback) {
        runOnUiThread(() -> webView.evaluateJavascript(javascript, callback));
    }

    @Override
    public void webViewDestroy() {
        // Destroys the WebView before finishing, so the page stops before the activity goes.
        webView.destroy();
        finish();
    }

    @Override
    public void showTimer(int errorCode) {
        toPage("showTimer", errorCode);
    }

    @Override
    public void recvTestCmd(String cmd) {
        // JSONObject.quote turns cmd into a quoted, escaped JavaScript string literal.
        toPage("recvTestCmd", JSONObject.quote(cmd));
    }

    @Override
    public void openScreenShare(boolean isOpenScreenShare) {
        toPage("openScreenShare", isOpenScreenShare);
    }

    @Override
    public void updateStatus(int status) {
        toPage("updateStatus", status);
    }

    @Override
    public void updateUserScore(int score) {
        toPage("updateUserScore", score);
    }

    @Override
    public void updateThemeMode(int colorMode) {
        toPage("updateThemeMode", colorMode);
    }

    @Override
    public void uploadLiveClassLog(String meetingId) {
        // Goes to Logger.upload rather than to the page.
        Logger.upload(meetingId);
    }

    @Override
    public void showingDialog(boolean isShow) {
        toPage("showingDialog", isShow);
    }

    @Override
    public void pptPlaying(boolean isFullScreen) {
        toPage("pptPlaying", isFullScreen);
    }
}
