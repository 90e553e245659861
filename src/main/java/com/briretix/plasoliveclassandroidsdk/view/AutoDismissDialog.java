package com.briretix.plasoliveclassandroidsdk.view;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog that closes itself a short while after it is shown.
 */
public class AutoDismissDialog extends Dialog {
    static final long SHOW_TIME = 2000;

    public AutoDismissDialog(Activity activity, int style, int layout) {
        super(activity, style);
        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
        getWindow().getDecorView().postDelayed(this::dismiss, SHOW_TIME);
    }
}
