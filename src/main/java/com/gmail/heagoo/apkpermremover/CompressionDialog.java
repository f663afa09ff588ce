/*
 * Lets the user edit a compression level stored as the "compression_level" integer in the default
 * shared preferences. The constructor builds an untitled dialog, pre-fills the field with the
 * saved value (0 when none is saved) and wires both buttons to onClick. onClick either closes the
 * dialog or validates and saves the entry.
 */
package com.gmail.heagoo.apkpermremover;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public final class CompressionDialog extends Dialog implements android.view.View.OnClickListener {
    private Activity activity;
    private EditText levelInput;
    
    public CompressionDialog(Activity a) {
        super(a);
        activity = a;
        
        // requestWindowFeature must run before setContentView, which comes at the end of the
        // constructor.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutinflater = a.getLayoutInflater();
        View view = layoutinflater.inflate(R.layout.compression_dialog, null);
        
        // Text for editing compression level
        levelInput = (EditText)view.findViewById(R.id.compressLevel);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int currentLevel = prefs.getInt("compression_level", 0);
        levelInput.setText("" + currentLevel);
        
        Button endButton = (Button)view.findViewById(R.id.btnDone);
        endButton.setOnClickListener(this);
        Button closeButton = (Button)view.findViewById(R.id.btnExit);
        closeButton.setOnClickListener(this);
        super.setContentView(view);
        
        // A transparent window background leaves only the inflated layout visible.
        super.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public final void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnExit) {
            dismiss();
        } else if (viewId == R.id.btnDone){
            try {
                String levelStr = levelInput.getText().toString();
                // Integer.valueOf throws NumberFormatException on empty or non-numeric text, which
                // is caught below. "12" parses but fails the 0-9 range check, so the dialog stays
                // open with a toast.
                int level = Integer.valueOf(levelStr);
                if (level < 0 || level > 9) {
                    showToast("Compression level must be in the range of 0-9");
                } else {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("compression_level", level);
                    // commit writes synchronously before the dialog closes; an invalid entry
                    // stores nothing.
                    edit.commit();
                    dismiss();
                }
            } catch (NumberFormatException e) {
                showToast("Invalid value!");
            }
        }
    }
}
