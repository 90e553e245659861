/*
 * Installs Tinker for the given application entry point and does nothing when Tinker is already
 * installed, so repeated calls are harmless.
 */
package com.briretix.student.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

public class TinkerManager {

    public static void installTinker(ApplicationLike appLike) {
        if (Tinker.isTinkerInstalled()) {
            return;
        }
        TinkerInstaller.install(appLike);
    }
}
