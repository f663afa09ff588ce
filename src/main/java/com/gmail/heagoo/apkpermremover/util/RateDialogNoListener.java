/*
 * Handles "No, thanks": it sets "dontShowAgain", so later taps skip the counter and the dialog,
 * then closes the dialog and ends the process.
 */
package com.gmail.heagoo.apkpermremover.util;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.View;

final class RateDialogNoListener implements android.view.View.OnClickListener {

    private final SharedPreferences.Editor editor;
    private final Dialog dialog;

    RateDialogNoListener(SharedPreferences.Editor editor2, Dialog dialog2) {
        editor = editor2;
        dialog = dialog2;
    }

    @Override
    public final void onClick(View view) {
        // With a null editor the flag is not stored, so the dialog can appear again.
        if (editor != null) {
            editor.putBoolean("dontShowAgain", true);
            editor.commit();
        }
        dialog.dismiss();
        Process.killProcess(Process.myPid());
    }

}
