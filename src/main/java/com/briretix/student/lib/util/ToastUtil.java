/*
 * Shows short toasts from a text or a string resource; showNetErrorShort shows the shared
 * network-error message.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.widget.Toast;

import com.briretix.student.lib.R;

public class ToastUtil {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int resId) {
        // resId is a string resource id, not a number to display.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showNetErrorShort(Context context) {
        showShort(context, R.string.dialog_content_network_err);
    }
}
