/*
 * Opens the app's store listing through the market: scheme, and falls back to the web listing when
 * no app handles that scheme. Then it closes the dialog and ends the process.
 */
package com.gmail.heagoo.apkpermremover.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;

final class RateDialogRateListener implements android.view.View.OnClickListener {
    private final Dialog dialog;
    private final Context context;

    RateDialogRateListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The listing id is this app's own package name, so the link always points at the running
        // app.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
        dialog.dismiss();
        // Nothing is saved here, so a later qualifying tap shows the dialog again.
        Process.killProcess(Process.myPid());
    }
}
