package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.briretix.student.lib.R;

/**
 * A message with one button that closes it.
 */
public class alertDialog extends Dialog {
    private final int title, content, ok;

    public alertDialog(Context context, int title, int content, int ok) {
        super(context);
        this.title = title;
        this.content = content;
        this.ok = ok;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_title)).setText(title);
        ((TextView) findViewById(R.id.confirm_content)).setText(content);
        Button okButton = findViewById(R.id.confirm_ok);
        okButton.setText(ok);
        okButton.setOnClickListener(v -> dismiss());
        findViewById(R.id.confirm_cancel).setVisibility(View.GONE);
    }
}
