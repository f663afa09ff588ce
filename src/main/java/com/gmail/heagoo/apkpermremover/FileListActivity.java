/*
 * Browses files starting at the primary external storage directory and opens the permission list
 * for any file ending in .apk. FileBrowser drives the list and calls back here: getThumbnail gives
 * .apk files an icon, onPathChanged keeps the path header in sync and handleFileClick takes .apk
 * clicks. FileListButtonListener on the storage icon reads and flips externalStorage and uses
 * fileBrowser and storageIcon, so those fields are package-visible.
 */
package com.gmail.heagoo.apkpermremover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.util.IntentExtras;
import com.gmail.heagoo.permlistutil.AdBanner;
import com.gmail.heagoo.permlistutil.ApkPermListActivity;
import com.gmail.heagoo.filebrowser.FileActionListener;
import com.gmail.heagoo.filebrowser.FileBrowser;
import com.gmail.heagoo.filebrowser.FileEntry;
import com.gmail.heagoo.filebrowser.ThumbnailProvider;

public class FileListActivity extends Activity implements FileActionListener, ThumbnailProvider {

    ImageView storageIcon;
    FileBrowser fileBrowser;
    /**
     * False while the primary storage is shown; FileListButtonListener flips it on each icon tap.
     */
    boolean externalStorage = false;

    private TextView pathView;
    private ListView fileListView;
    private AdBanner adBanner;

    @Override
    public final Drawable getThumbnail(FileEntry fileEntry) {
        // Returns null for directories and for files not ending in ".apk". The match is case
        // sensitive, so "APP.APK" gets no icon.
        if (fileEntry.isDirectory == false) {
            String entryName = fileEntry.name;
            if (entryName.endsWith(".apk")) {
                return this.getResources().getDrawable(R.drawable.android);
            }
        }
        return null;
    }

    @Override
    public final void onPathChanged(String path) {
        pathView.setText(path);
    }

    @Override
    public final boolean handleFileClick(String path) {
        boolean handled = false;
        // Returns true only for ".apk" paths, after starting ApkPermListActivity with the path
        // under "apkPath"; every other path returns false.
        if (path.endsWith(".apk")) {
            // Jump to the activity to display permission list.
            Intent intent = new Intent(this, ApkPermListActivity.class);
            IntentExtras.putStringExtra(intent, "apkPath", path);
            startActivity(intent);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filelist);
        
        // Get default sdcard path
        String path = Environment.getExternalStorageDirectory().getPath();
        
        // File path header
        pathView = (TextView)findViewById(R.id.filepath);
        // The header is set here for the starting path; later changes arrive through
        // onPathChanged.
        pathView.setText(path);
        // File list view
        fileListView = (ListView)findViewById(R.id.filelist);
        // Controller for file browsing
        fileBrowser = new FileBrowser(this, fileListView, path, this, this);
        
        storageIcon = (ImageView)findViewById(R.id.storage);
        storageIcon.setOnClickListener(new FileListButtonListener(this));
        
        // Created after the layout is set, because it is placed in the adContainer view of that
        // layout.
        adBanner = AdBanner.create(this, R.id.adContainer);
    }

    @Override
    public void onDestroy() {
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
