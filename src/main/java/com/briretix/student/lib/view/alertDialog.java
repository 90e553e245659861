/*
 * A one-button message built on confirmDialog: the same text id goes to both buttons, OK
 * dismisses, and onCreate hides cancel once the parent has built the layout.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.briretix.student.lib.R;

/**
 * A message with one button that closes it: confirmDialog with its cancel button hidden.
 */
public class alertDialog extends confirmDialog {

    public alertDialog(Context context, int title, int content, int ok) {
        super(context, title, content, ok, ok);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onOk(confirmDialog dialog) {
                dismiss();
            }

            @Override
            public void onCancel(confirmDialog dialog) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first, because the cancel button exists only once super.onCreate has set the
        // content view.
        super.onCreate(savedInstanceState);
        findViewById(R.id.confirm_cancel).setVisibility(View.GONE);
    }
}
