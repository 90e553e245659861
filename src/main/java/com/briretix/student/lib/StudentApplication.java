package com.briretix.student.lib;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The manifest's application: Tinker loads any patch, then hands every call on to AppLike.
 */
public class StudentApplication extends TinkerApplication {
    public StudentApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.briretix.student.lib.AppLike");
    }
}
