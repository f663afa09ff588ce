/*
 * Shows installed applications through the AppListActivity2 base and opens the permission list for
 * the one the user picks. onCreate hands the base class a PackageInfoProvider as its app source
 * and an AppAdapter that calls back into this activity. On selection, onAppSelected looks up the
 * package's installed apk path and passes it, with the package name, to ApkPermListActivity. The
 * ad banner created in onCreate is paused, resumed and destroyed along with the activity.
 */
package com.gmail.heagoo.apkpermremover;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.util.IntentExtras;
import com.gmail.heagoo.apkpermremover.util.PackageInfoProvider;
import com.gmail.heagoo.applist.AppActionListener;
import com.gmail.heagoo.applist.AppAdapter;
import com.gmail.heagoo.applist.AppInfo;
import com.gmail.heagoo.applist.AppListActivity2;
import com.gmail.heagoo.permlistutil.AdBanner;
import com.gmail.heagoo.permlistutil.ApkPermListActivity;

/** Lists the installed non-system applications.
 */
public class AppListActivity extends AppListActivity2 implements AppActionListener {
    private AdBanner adBanner;

    /**
     * Opens the system details screen for packageName. apiLevel picks the settings action on level
     * 9 and up; older releases get an explicit InstalledAppDetails component, with the package in
     * extra "pkg" on level 8 and in "com.android.settings.ApplicationPkgName" below that.
     */
    public static void openAppSettings(final Context context, String packageName){
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) {  // 2.3 and above
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else { // below 2.3
            final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    @Override
    public final void onAppSelected(AppInfo appInfo) {
        Intent intent = new Intent(this, ApkPermListActivity.class);
        // Construct apk path, and package name
        final PackageManager pm = getPackageManager();
        try {
            // Flag 0 asks for no extra metadata. sourceDir is the path of the installed apk, which
            // the permission screen receives under "apkPath".
            ApplicationInfo applicationInfo = pm.getApplicationInfo(appInfo.packageName, 0);
            IntentExtras.putStringExtra(intent, "apkPath", applicationInfo.sourceDir);
            IntentExtras.putStringExtra(intent, "packagePath", appInfo.packageName);
            startActivity(intent);
        } catch (final PackageManager.NameNotFoundException e) {
            // If the package is no longer installed, the lookup throws and no screen is started.
            e.printStackTrace();
        }
    }

    @Override
    public final void updateDetail(AppInfo appInfo, TextView detailTextView) {
        // The detail line under each list entry shows the package name.
        detailTextView.setText(appInfo.packageName);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tipTextView = (TextView)findViewById(R.id.tip);
        tipTextView.setText(R.string.applist_tip);
        // The adapter gets this activity both as context and as the AppActionListener that
        // receives onAppSelected and updateDetail.
        super.init(new PackageInfoProvider(this),
                new AppAdapter(this,this));
        adBanner = AdBanner.create(this, R.id.adContainer);
    }
    
    @Override
    public void onDestroy() {
        // adBanner is only set in onCreate, so these hooks rely on it having run. The banner
        // pauses before super.onPause and resumes after super.onResume, so it runs only while the
        // activity does.
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        adBanner.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adBanner.resume();
    }
}
