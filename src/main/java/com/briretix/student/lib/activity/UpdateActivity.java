/*
 * Shows a Version's name and update notes, and opens its apk url in whatever app handles the link.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.util.Version;

/**
 * Offers the newer version from the "version" extra; the button opens its apk url.
 */
public class UpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // The caller must put a Serializable Version under "version"; the lines below read it
        // directly.
        Version version = (Version) getIntent().getSerializableExtra("version");
        ((TextView) findViewById(R.id.update_title)).setText(version.getAppName());
        ((TextView) findViewById(R.id.update_content)).setText(version.getUpdateContent());
        findViewById(R.id.update_btn).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getApkUrl()))));
    }
}
