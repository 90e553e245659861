package com.briretix.student.lib.util;

public class JumpToMini {
    /** False on the dev/test servers (AppLike.initxx), where the release mini program is not the target. */
    public static boolean releaseLabel = true;
}
