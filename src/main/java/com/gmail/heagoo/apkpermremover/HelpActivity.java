/*
 * Shows a help page from the app's assets in the user's language and offers buttons to open the
 * compression dialog or close the screen.
 */
package com.gmail.heagoo.apkpermremover;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

public class HelpActivity extends Activity implements View.OnClickListener {
    
    @Override
    public void onClick(View view) {
        if (view. getId() == R.id.btnCompression) {
            // A new dialog is built on every tap, and its constructor re-reads the saved level.
            CompressionDialog dialog = new CompressionDialog(this);
            dialog.show();
        } else if (view.getId() == R.id.btnExit) {
            finish();
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        
        // Show help content
        WebView webView = (WebView)findViewById(R.id.webContent);
        // Makes the Chinese and Russian pages decode as UTF-8 when they declare no encoding
        // themselves.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        String helpPage = "file:///android_asset/help.htm";
        Locale locale = Locale.getDefault();
        // Only the language code is checked, so any Chinese or Russian locale gets its page; every
        // other language falls back to help.htm.
        if ("zh".equals(locale.getLanguage())) {
            helpPage = "file:///android_asset/help_zh.htm";
        } else if ("ru".equals(locale.getLanguage())) {
            helpPage = "file:///android_asset/help_ru.htm";
        }
        webView.loadUrl(helpPage);
        
        // Button listener
        Button helpButton = (Button)findViewById(R.id.btnCompression);
        helpButton.setOnClickListener(this);
        Button exitButton = (Button)findViewById(R.id.btnExit);
        exitButton.setOnClickListener(this);
    }

}
