/*
 * Closes the rating dialog and kills the process without saving anything. The stored counter and
 * first time still qualify, so the dialog returns on the next tap.
 */
package com.gmail.heagoo.apkpermremover.util;

import android.app.Dialog;
import android.os.Process;
import android.view.View;

final class RateDialogLaterListener implements android.view.View.OnClickListener {

    private final Dialog dialog;

    RateDialogLaterListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Process.killProcess(Process.myPid());
    }

}
