package com.briretix.student.lib.util;

public class JumpToMini {
    /** False on the dev, test and b servers (AppLike.initxx). */
    public static boolean releaseLabel = true;
}
