package net.evtatec.image.picturelib.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.evtatec.image.picturelib.R;

/**
 * Base of the picker screens: a title bar with a left action, a title and a right action, found
 * in the layout given to setContentView. The "orientation" extra fixes the screen orientation.
 */
public class BaseActivity extends Activity {

    protected TextView mActionLeft;

    TextView mTitle;

    TextView mActionRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mActionLeft = findViewById(R.id.pi_title_left);
        mTitle = findViewById(R.id.pi_title_text);
        mActionRight = findViewById(R.id.pi_title_right);
        mActionRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick(v);
            }
        });
    }

    public void setTitleText(int resId) {
        mTitle.setText(resId);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setLeftText(int resId) {
        mActionLeft.setText(resId);
    }

    public void setRightText(int resId) {
        mActionRight.setText(resId);
    }

    protected void onRightClick(View view) {
    }
}
