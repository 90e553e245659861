// Stand-in for Umeng push: a push service that can't be had here (see UMConfigure). With no push
// server, enable and register report failure.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void enable(IUmengCallback callback) {
        callback.onFailure("-1", "no push server");
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", "no push server");
    }
}
