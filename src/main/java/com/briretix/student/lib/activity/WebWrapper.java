/*
 * Loads the p403 player page with the login token plus either a direct url or a file id, dir id
 * and last progress taken from the intent. The page's progress reports come back through
 * refreshProgress and are sent on as a broadcast.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.fragment.detailListFragment;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;

/**
 * The course file player page. The page reports progress through window.p403.refreshProgress(json).
 */
public class WebWrapper extends Activity {
    WebView webView;

    public static void startP403Player(Context context, Intent intent) {
        // Keeps the caller's extras and only sets the target class.
        intent.setClass(context, WebWrapper.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("p403title"));
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // On API 17 and later, only @JavascriptInterface methods, here refreshProgress, can be
        // called from the page.
        webView.addJavascriptInterface(this, "p403");

        Uri.Builder page = Uri.parse(SingleUrlGetter.Builder().baseUrl().appType("p403").toString()).buildUpon()
                .appendQueryParameter("token", AppLike.getAppLike().getToken());
        String url = intent.getStringExtra("p403url");
        // A p403url takes precedence; the file parameters are sent only when it is absent.
        if (url != null) {
            page.appendQueryParameter("url", url);
        } else {
            page.appendQueryParameter("fileId", intent.getStringExtra("P403_COMMON_FILE_ID"));
            String dirId = intent.getStringExtra("P403_COMMON_FILE_DIRID");
            if (dirId != null) {
                page.appendQueryParameter("dirId", dirId);
            }
            // A missing extra sends 0, giving a query such as ...&fileId=F&lastProgress=0.
            page.appendQueryParameter("lastProgress", String.valueOf(intent.getIntExtra("P403_last_progress", 0)));
        }
        webView.loadUrl(page.build().toString());
    }

    @JavascriptInterface
    public void refreshProgress(String progress) {
        sendBroadcast(new Intent(detailListFragment.REFRESH_PROGRESS).putExtra("progress", progress), AppLike.BROADCAST_PERMISSION);
    }
}
