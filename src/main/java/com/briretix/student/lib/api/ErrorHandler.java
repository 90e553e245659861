/*
 * Turns an ErrorResp into a short toast: its obj when that is a non-empty String, otherwise the
 * server_error text filled with the code. The toast is posted to the main looper, so dealError can
 * be called from any thread.
 */
package com.briretix.student.lib.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.ErrorResp;

/**
 * Shows the user a server error: its message, or the code when it sent none.
 */
public class ErrorHandler {

    public void dealError(ErrorResp errorResp) {
        Context context = AppLike.getAppLike().getApplicationContext();
        String text = errorResp.getObj() instanceof String && !((String) errorResp.getObj()).isEmpty()
                ? (String) errorResp.getObj() : context.getString(R.string.server_error, errorResp.getCode());
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
