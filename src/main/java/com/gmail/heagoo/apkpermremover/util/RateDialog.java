/*
 * Builds and shows a plain dialog asking the user to rate the app, with a text line and three
 * buttons stacked vertically in code. Each button dismisses the dialog and ends the process. Only
 * "No, thanks" also gets the preferences editor, so it can store the never-show-again flag.
 */
package com.gmail.heagoo.apkpermremover.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RateDialog {
    
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate APK Permission Remover");

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText("If you enjoy using APK Permission Remover, please take a moment to rate it. Thanks for your support!");
        // Padding values are in pixels: 4 on each side and 10 below the text.
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(context);
        b1.setText("Rate APK Permission Remover");
        b1.setOnClickListener(new RateDialogRateListener(context, dialog));
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setText("Remind me later");
        b2.setOnClickListener(new RateDialogLaterListener(dialog));
        ll.addView(b2);

        Button b3 = new Button(context);
        b3.setText("No, thanks");
        b3.setOnClickListener(new RateDialogNoListener(editor, dialog));
        ll.addView(b3);

        dialog.setContentView(ll);        
        dialog.show();        
    }
}
