/*
 * Shows a title, a message and two buttons from string resource ids and passes each click, with
 * this dialog, to the listener. Texts are applied in onCreate, when the dialog is first shown, so
 * the ids wait in fields until then. Without a listener the buttons do nothing, and the dialog
 * closes only through back.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.briretix.student.lib.R;

/**
 * A question with an OK and a cancel button; the listener decides what each does (dismiss included).
 */
public class confirmDialog extends Dialog {

    public interface OnClickListener {
        void onOk(confirmDialog dialog);

        void onCancel(confirmDialog dialog);
    }

    private final int title, content, ok, cancel;
    private OnClickListener listener;

    public confirmDialog(Context context, int title, int content, int ok, int cancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.ok = ok;
        this.cancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws when a feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_title)).setText(title);
        ((TextView) findViewById(R.id.confirm_content)).setText(content);
        Button okButton = findViewById(R.id.confirm_ok);
        okButton.setText(ok);
        okButton.setOnClickListener(v -> {
            if (listener != null) listener.onOk(this);
        });
        Button cancelButton = findViewById(R.id.confirm_cancel);
        cancelButton.setText(cancel);
        cancelButton.setOnClickListener(v -> {
            if (listener != null) listener.onCancel(this);
        });
    }

    /**
     * Works before or after show, since the click handlers read the field only when clicked.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
