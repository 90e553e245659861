// Stand-in for a device hook no registry serves: it widens a Huawei Android 5.1 receiver whitelist,
// which no other device has, so there is nothing to do here.
package com.llew.huawei.verifier;

import android.content.Context;

public class LoadedApkHuaWei {
    public static void hookHuaWeiVerifier(Context context) {
    }
}
