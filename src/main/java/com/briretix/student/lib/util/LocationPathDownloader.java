package com.briretix.student.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.urlimageviewhelper.UrlDownloader;

/**
 * Lets UrlImageViewHelper load images from plain local paths ("/sdcard/a.png"): the helper reads
 * the file itself when it gets its name.
 */
public class LocationPathDownloader implements UrlDownloader {

    @Override
    public void download(Context context, String url, String filename, UrlDownloaderCallback callback, Runnable completion) {
        new Thread(() -> {
            callback.onDownloadComplete(this, null, url);
            new Handler(Looper.getMainLooper()).post(completion);
        }).start();
    }

    @Override
    public boolean allowCache() {
        return false;
    }

    @Override
    public boolean canDownloadUrl(String url) {
        return url.startsWith("/");
    }
}
