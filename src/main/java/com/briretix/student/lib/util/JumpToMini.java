package com.briretix.student.lib.util;

public class JumpToMini {
    /** False on the dev, test and b servers (AppLike.initServer). */
    public static boolean releaseLabel = true;
}
