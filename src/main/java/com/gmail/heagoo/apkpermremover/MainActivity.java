package com.gmail.heagoo.apkpermremover;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher screen: opens the app list, the file browser and help; the exit button counts
 * taps for the rate prompt.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or the findViewById calls below find no buttons.
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_app_list).setOnClickListener(new OpenAppListListener(this));
        findViewById(R.id.btn_file_list).setOnClickListener(new OpenFileListListener(this));
        findViewById(R.id.btn_help).setOnClickListener(new OpenHelpListener(this));
        findViewById(R.id.btn_exit).setOnClickListener(new RateCounterListener(this));
    }
}
