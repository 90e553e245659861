// Stand-in for Umeng's common SDK: a push and analytics service that can't be had here (its classes
// fail the JVM verifier and its threads crash the looper under Robolectric).
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
