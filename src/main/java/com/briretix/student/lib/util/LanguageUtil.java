/*
 * Switches the context's resources to the given language code by setting a new Locale on their
 * configuration; texts loaded afterwards use it.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtil {

    public static void initAppLanguage(Context context, String language) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(new Locale(language));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
