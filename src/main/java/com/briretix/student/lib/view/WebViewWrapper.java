/*
 * Puts the X5 web view and the system web view behind one set of calls. init must run first: it
 * creates only one of the two, based on AppLike's isInitX5Succ at that moment. Every later method
 * checks x5WebView to decide which view to drive, so calling them before init fails on a null
 * view. Listener gets onCompleted at the end of init and onPageFinished after each load, so set it
 * before init to receive onCompleted.
 */
package com.briretix.student.lib.view;

import android.app.Activity;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briretix.student.lib.AppLike;

/**
 * One web view behind one set of calls: the X5 web view where X5 started
 * (AppLike.isInitX5Succ), else the system web view.
 */
public class WebViewWrapper {

    /** Told when init has made the web view and when a page has finished loading. */
    public static class Listener {
        /**
         * Empty default bodies let callers override only the callbacks they need.
         */
        public void onCompleted() {
        }

        public void onPageFinished() {
        }
    }

    /**
     * Starts as a do-nothing listener, so the callbacks have a target before setListener is
     * called.
     */
    private Listener listener = new Listener();

    private com.tencent.smtt.sdk.WebView x5WebView;

    private WebView webView;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void init(Activity activity) {
        // Read only here; a later change to isInitX5Succ does not switch the view already made.
        if (AppLike.getAppLike().isInitX5Succ) {
            x5WebView = new com.tencent.smtt.sdk.WebView(activity);
            x5WebView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                    super.onPageFinished(view, url);
                    listener.onPageFinished();
                }
            });
        } else {
            webView = new WebView(activity);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    listener.onPageFinished();
                }
            });
            // The page's camera and microphone, once the app holds their permissions.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // Grants every requested resource at once, without asking the user.
                    request.grant(request.getResources());
                }
            });
        }
        // Called synchronously, before any page has loaded.
        listener.onCompleted();
    }

    public View getWebView() {
        // Returned as a plain View, so callers can add it to a layout without knowing which kind
        // it is.
        return x5WebView != null ? x5WebView : webView;
    }

    public void setWebContentsDebuggingEnabled(boolean enabled) {
        // Both branches call a static method, so the setting applies to every web view of that
        // kind in the process.
        if (x5WebView != null) {
            com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(enabled);
        } else {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    public void setJavaScriptEnabled(boolean enabled) {
        if (x5WebView != null) {
            x5WebView.getSettings().setJavaScriptEnabled(enabled);
        } else {
            webView.getSettings().setJavaScriptEnabled(enabled);
        }
    }

    /** What the single pages need: local storage and media that plays without a tap. */
    public void setProperty() {
        if (x5WebView != null) {
            com.tencent.smtt.sdk.WebSettings settings = x5WebView.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
        } else {
            WebSettings settings = webView.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    public void loadUrl(String url) {
        if (x5WebView != null) {
            x5WebView.loadUrl(url);
        } else {
            webView.loadUrl(url);
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        if (x5WebView != null) {
            x5WebView.addJavascriptInterface(object, name);
        } else {
            webView.addJavascriptInterface(object, name);
        }
    }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        if (x5WebView != null) {
            // X5 has its own ValueCallback type, so the caller's callback is wrapped; a null
            // callback stays null and the result is dropped.
            x5WebView.evaluateJavascript(script, callback == null ? null : new com.tencent.smtt.sdk.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    callback.onReceiveValue(value);
                }
            });
        } else {
            webView.evaluateJavascript(script, callback);
        }
    }
}
