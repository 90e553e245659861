package com.briretix.student.lib.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

    /**
     * Removes the files the logged-out user left in the app's files folder.
     */
    public static void cleanFiles2(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if (files == null) return;
        for (File f : files) CmdsUtils.deleteFile(f);
    }
}
