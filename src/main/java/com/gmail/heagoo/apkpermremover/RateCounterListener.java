/*
 * Counts taps in the "rateThisApp" preferences and shows the rating dialog once the count and
 * elapsed time allow. Unless "dontShowAgain" is set, each tap raises "counter" and records the
 * first tap time. From the seventh tap on, the dialog appears if a day has passed since that time.
 * Without the dialog, the tap kills the app's process at once; with it, the dialog's buttons end
 * the process.
 */
package com.gmail.heagoo.apkpermremover;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.View;

import com.gmail.heagoo.apkpermremover.util.RateDialog;

final class RateCounterListener implements View.OnClickListener {

	final MainActivity activity;

	RateCounterListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onClick(View view) {
        SharedPreferences prefs = activity.getSharedPreferences("rateThisApp", Context.MODE_PRIVATE);
        
        // Determine whether we should show the dialog
        boolean showDialog = false;
        // Once "dontShowAgain" is true, nothing is counted or stored, and the tap just ends the
        // process.
        if (!prefs.getBoolean("dontShowAgain", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            
            // Increment counter
            long launchCount = prefs.getLong("counter", 0) + 1;
            editor.putLong("counter", launchCount);
            
            // Get/set first launch
            long dateFirstLaunch = prefs.getLong("firstLaunchTime", 0);
            if (dateFirstLaunch == 0) {
                dateFirstLaunch = System.currentTimeMillis();
                editor.putLong("firstLaunchTime", dateFirstLaunch);
            }
            
            // Show the rate dialog after 7 counts and at least one day since the first time
            if (launchCount >= 7) {
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. It fits in an int and is widened
                // when added to the long first-launch time.
                if (System.currentTimeMillis() >= dateFirstLaunch + 
                        (24 * 60 * 60 * 1000)) {
                    showDialog = true;
                    RateDialog.showRateDialog(activity, editor);
                }
            }
            
            // This commit stores the count and time. The same editor goes to the dialog's "No,
            // thanks" button, which commits it again later.
            editor.commit();
        }
        
        if (!showDialog) {
            Process.killProcess(Process.myPid());
        }
	}

}
