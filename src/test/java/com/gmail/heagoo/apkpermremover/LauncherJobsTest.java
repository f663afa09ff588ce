/*
 * Robolectric tests that press the main screen's buttons and drive the screens they start. They
 * cover the exit rate prompt, the installed-app list with search, and the file browser's open,
 * rename, delete and storage toggle. They also cover the localized help page with its
 * compression-level dialog, the image viewer for zip entries and files, and a list that grows by
 * pages. Static helpers click a button and build the started activity, install fake packages, wait
 * for background work while draining the main looper, and run a row's context menu;
 * ManifestRulesTest imports testApk from here.
 */
package com.gmail.heagoo.apkpermremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.gmail.heagoo.apkpermremover.util.PackageInfoProvider;
import com.gmail.heagoo.applist.AppInfo;
import com.gmail.heagoo.applist.AppLoader;
import com.gmail.heagoo.filebrowser.FileEntry;
import com.gmail.heagoo.imageviewlib.ViewZipImageActivity;
import com.gmail.heagoo.permlistutil.ApkPermListActivity;
import com.polites.android.GestureImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** The jobs of the launcher, app list, file browser, help and image viewer, started from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
    /**
     * Some tests change the default locale, so it is captured at construction and restored after
     * each test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Clicks the button and checks that the next started intent names the expected class. It then
     * builds that activity from the same intent through setup, so the extras reach it.
     */
    public static <T extends Activity> T open(Activity from, int buttonId, Class<T> expected) {
        from.findViewById(buttonId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and running queued main-looper work each time, so
     * results a background thread posts get delivered. The final assert fails the test if the
     * condition is still false after about five seconds.
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void exitShowsRatePromptFromSeventhTapAfterADay() {
        MainActivity main = main();
        SharedPreferences prefs = main.getSharedPreferences("rateThisApp", 0);
        // On a fresh start the first tap exits at once with no prompt, which shows up as the
        // process being killed.
        main.findViewById(R.id.btn_exit).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();

        // Raising the counter alone is not enough, because a day has not yet passed since the
        // first launch, so the prompt stays hidden.
        prefs.edit().putLong("counter", 5).commit();
        main.findViewById(R.id.btn_exit).performClick();  // the 7th, but within a day
        assertNull(ShadowDialog.getLatestDialog());

        // Moving the first launch 25 hours back meets the day rule, so the prompt now shows and
        // the process is not killed.
        prefs.edit().putLong("firstLaunchTime", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        ShadowProcess.clearKilledProcesses();
        main.findViewById(R.id.btn_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The decline button is found by position, as the fourth child of the dialog's content
        // layout, so a layout change would move it.
        ViewGroup frame = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup content = (ViewGroup) frame.getChildAt(0);
        Button noThanks = (Button) content.getChildAt(3);
        assertEquals("No, thanks", noThanks.getText().toString());
        noThanks.performClick();
        // Declining stores dontShowAgain in the rateThisApp preferences and closes the dialog.
        assertTrue(prefs.getBoolean("dontShowAgain", false));
        assertFalse(dialog.isShowing());
    }

    /**
     * Registers a fake package with the shadow package manager. The label is non-localized,
     * FLAG_SYSTEM is the only flag that can be set, and both source dirs point at apkPath, which
     * need not exist.
     */
    public static void install(String packageName, CharSequence label, boolean system, String apkPath) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        info.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.sourceDir = info.publicSourceDir = apkPath;
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = info;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /**
     * Joins the AppInfo labels of all adapter rows with ";" after each, giving for example "Beta
     * Notes;alpha Notes;".
     */
    private static String labels(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((AppInfo) list.getAdapter().getItem(i)).label).append(';');
        }
        return sb.toString();
    }

    @Test
    public void appListShowsUserAppsByLabelSearchesAndOpensOne() throws Exception {
        // Four packages, one of them a system app, with labels chosen to test how upper and lower
        // case are ordered.
        install("com.example.zed", "Zed", false, "/data/app/com.example.zed.apk");
        install("com.example.alpha", "alpha Notes", false, "/data/app/com.example.alpha.apk");
        install("com.example.beta", "Beta Notes", false, "/data/app/com.example.beta.apk");
        install("com.example.system", "System Thing", true, "/data/app/com.example.system.apk");
        AppListActivity list = open(main(), R.id.btn_app_list, AppListActivity.class);
        final ListView listView = (ListView) list.findViewById(R.id.app_list);
        final EditText search = (EditText) list.findViewById(R.id.search_edit);
        // The list loads in the background, so the test waits until search is enabled, rows exist
        // and the first row's icon is set.
        waitFor(() -> search.isEnabled() && listView.getAdapter().getCount() > 0
                && ((AppInfo) listView.getAdapter().getItem(0)).icon != null);
        assertEquals(View.GONE, list.findViewById(R.id.loading_layout).getVisibility());
        // laid out: the rows have room beside the ad banner
        assertTrue(listView.getChildCount() > 0 && listView.getChildAt(0).getHeight() > 0);
        String shown = labels(listView);
        assertFalse(shown.contains("System Thing"));
        // user apps by label, case-sensitive as AppComparator orders them
        assertTrue(shown, shown.indexOf("Beta Notes") < shown.indexOf("Zed")
                && shown.indexOf("Zed") < shown.indexOf("alpha Notes"));

        shadowOf(list).setCurrentFocus(search);  // the user types into the search box
        // The extra spaces and the case differ from the labels, yet both Notes apps match, so the
        // search trims and ignores case.
        search.setText("  NOTES ");
        list.findViewById(R.id.btn_search).performClick();
        assertEquals("Beta Notes;alpha Notes;", labels(listView));
        // The loader is run and joined on a worker thread, so the checks below see the list both
        // before and after its result is delivered on the main looper.
        Thread reload = new AppLoader(new PackageInfoProvider(list), list);  // as onResume starts it
        reload.start();
        reload.join();
        assertEquals("Beta Notes;alpha Notes;", labels(listView));  // unchanged off the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta Notes;alpha Notes;", labels(listView));  // the filter stays
        // Tapping the first filtered row starts the permission list, with the package name under
        // the packagePath key and the source dir under apkPath.
        shadowOf(listView).performItemClick(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ApkPermListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.beta", intent.getStringExtra("packagePath"));
        assertEquals("/data/app/com.example.beta.apk", intent.getStringExtra("apkPath"));

        shadowOf(list).setCurrentFocus(null);  // nothing holds focus
        // With an empty box, the first click clears the filter silently. A second click, with
        // nothing left to clear, shows the empty_filter toast.
        search.setText("");
        list.findViewById(R.id.btn_search).performClick();  // clears the filter: no toast
        assertNull(ShadowToast.getLatestToast());
        list.findViewById(R.id.btn_search).performClick();
        assertEquals(list.getString(R.string.empty_filter), ShadowToast.getTextOfLatestToast());


        list.findViewById(R.id.btn_close).performClick();
        assertTrue(list.isFinishing());
    }

    /**
     * Works like labels, but joins FileEntry names.
     */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((FileEntry) list.getAdapter().getItem(i)).name).append(';');
        }
        return sb.toString();
    }

    /**
     * Simulates a long press: it calls the long-click listener for the row, lets the list fill a
     * fresh context menu, and runs the item at menuIndex. The view passed is null, so the listener
     * must not depend on it.
     */
    public static void longPress(ListView list, int position, int menuIndex) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ContextMenuBuilder menu = new ContextMenuBuilder(list.getContext());
        list.createContextMenu(menu);
        menu.performItemAction(menu.getItem(menuIndex), 0);
    }

    @Test
    public void fileBrowserListsOpensRenamesDeletesAndTogglesStorage() throws Exception {
        // An apk, two text files and a folder are made in the shadow external storage, created in
        // an order that differs from the listing.
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "docs");
        docs.mkdirs();
        new File(docs, "b.apk").createNewFile();
        new File(docs, "a.txt").createNewFile();
        new File(docs, "c.txt").createNewFile();
        new File(docs, "zdir").mkdir();
        FileListActivity browser = open(main(), R.id.btn_file_list, FileListActivity.class);
        TextView path = (TextView) browser.findViewById(R.id.filepath);
        assertEquals(root.getPath(), path.getText().toString());
        ListView list = (ListView) browser.findViewById(R.id.filelist);
        shadowOf(list).performItemClick(java.util.Arrays.asList(names(list).split(";")).indexOf("docs"));
        assertEquals(docs.getPath(), path.getText().toString());
        // The listing puts ".." first, then folders, then files by name.
        assertEquals("..;zdir;a.txt;b.apk;c.txt;", names(list));

        // the .apk row shows the android icon and opens the permission list
        View apkRow = list.getAdapter().getView(3, null, list);
        ImageView icon = (ImageView) apkRow.findViewById(R.id.file_icon);
        assertEquals(R.drawable.android, shadowOf(icon.getDrawable()).getCreatedFromResId());
        shadowOf(list).performItemClick(3);
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(ApkPermListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(docs.getPath() + "/b.apk", intent.getStringExtra("apkPath"));

        // Row 2 is a.txt, and opening a non-APK file sends ACTION_VIEW with a text/plain type.
        shadowOf(list).performItemClick(2);  // other files go to another app
        intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(docs.getPath() + "/a.txt", intent.getData().getPath());

        // Context-menu item 1 renames and item 0 deletes. Renaming onto an existing name shows the
        // file_exists toast and leaves a.txt in place.
        longPress(list, 2, 1);  // rename a.txt to c.txt, which exists
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("a.txt", input.getText().toString());
        input.setText("c.txt");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(browser.getString(R.string.file_exists, "c.txt"), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(docs, "a.txt").exists());

        longPress(list, 2, 1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("d.txt");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(docs, "d.txt").exists());
        // After the rename, d.txt keeps row 2 instead of being sorted after c.txt, so the row is
        // updated in place.
        assertEquals("..;zdir;d.txt;b.apk;c.txt;", names(list));

        longPress(list, 4, 0);  // delete c.txt
        assertFalse(new File(docs, "c.txt").exists());
        assertEquals("..;zdir;d.txt;b.apk;", names(list));

        shadowOf(list).performItemClick(0);  // ".." goes up
        assertEquals(root.getPath(), path.getText().toString());
        // Climbing stops once the list no longer starts with "..", and 20 taps bound the loop in
        // case it never does.
        for (int i = 0; i < 20 && names(list).startsWith("..;"); i++) {
            shadowOf(list).performItemClick(0);
        }
        assertEquals("/", path.getText().toString());  // up to the root

        // Each click swaps the storage icon between sdcard and extsdcard. After two clicks the
        // path is back at the external storage root.
        ImageView storage = (ImageView) browser.findViewById(R.id.storage);
        storage.performClick();
        assertEquals(R.drawable.sdcard, shadowOf(storage.getDrawable()).getCreatedFromResId());
        storage.performClick();
        assertEquals(R.drawable.extsdcard, shadowOf(storage.getDrawable()).getCreatedFromResId());
        assertEquals(root.getPath(), path.getText().toString());
    }

    @Test
    public void helpShowsThePageForTheLocaleAndStoresTheCompressionLevel() {
        // A Russian default locale selects help_ru.htm. Further down, Chinese picks help_zh.htm
        // and German falls back to help.htm.
        Locale.setDefault(new Locale("ru"));
        HelpActivity help = open(main(), R.id.btn_help, HelpActivity.class);
        WebView web = (WebView) help.findViewById(R.id.webContent);
        assertEquals("file:///android_asset/help_ru.htm", shadowOf(web).getLastLoadedUrl());

        help.findViewById(R.id.btnCompression).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText level = (EditText) dialog.findViewById(R.id.compressLevel);
        assertEquals("0", level.getText().toString());
        // Empty, non-numeric and out-of-range input each show a toast and keep the dialog open.
        // The toast is reset every round, so an earlier toast cannot satisfy the check.
        for (String bad : new String[] { "", "abc", "10" }) {
            ShadowToast.reset();
            level.setText(bad);
            dialog.findViewById(R.id.btnDone).performClick();
            assertNotNull(bad, ShadowToast.getLatestToast());
            assertTrue(dialog.isShowing());
        }
        // 9 is accepted, so the dialog closes and the value is stored as an int under
        // compression_level.
        level.setText("9");
        dialog.findViewById(R.id.btnDone).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(9, PreferenceManager.getDefaultSharedPreferences(help).getInt("compression_level", 0));

        help.findViewById(R.id.btnExit).performClick();
        assertTrue(help.isFinishing());

        Locale.setDefault(Locale.CHINA);
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        web = (WebView) help.findViewById(R.id.webContent);
        assertEquals("file:///android_asset/help_zh.htm", shadowOf(web).getLastLoadedUrl());
        Locale.setDefault(Locale.GERMANY);
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        web = (WebView) help.findViewById(R.id.webContent);
        assertEquals("file:///android_asset/help.htm", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Path of the test APK read by both test classes. It is resolved against the working
     * directory, so the tests run from the module root.
     */
    public static String testApk() {
        return new File("target/test.apk").getAbsolutePath();
    }

    /**
     * Builds the image viewer with string extras given as alternating key and value.
     */
    private static ViewZipImageActivity viewer(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewZipImageActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(ViewZipImageActivity.class, intent).setup().get();
    }

    @Test
    public void imageViewerShowsAZipEntryOrAFileAndClosesWhenNothingDecodes() throws Exception {
        ViewZipImageActivity fromZip = viewer("zipFilePath", testApk(), "entryName", "res/drawable/android.png");
        ViewGroup layout = (ViewGroup) fromZip.findViewById(R.id.image_layout);
        GestureImageView image = (GestureImageView) layout.getChildAt(0);
        // The png entry from the APK gives a drawable 32 wide, and the file copy of cursor.png
        // gives one 60 wide.
        assertEquals(32, image.getDrawable().getIntrinsicWidth());
        assertFalse(fromZip.isFinishing());

        // cursor.png is copied from the source resources into the cache dir, so the viewer reads a
        // plain file through imageFilePath.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cursor.png");
        FileOutputStream out = new FileOutputStream(png);
        java.nio.file.Files.copy(new File("src/main/res/drawable/cursor.png").toPath(), out);
        out.close();
        ViewZipImageActivity fromFile = viewer("imageFilePath", png.getPath());
        layout = (ViewGroup) fromFile.findViewById(R.id.image_layout);
        assertEquals(60, ((GestureImageView) layout.getChildAt(0)).getDrawable().getIntrinsicWidth());

        // An entry name that is not in the zip decodes to nothing, and the viewer finishes itself.
        assertTrue(viewer("zipFilePath", testApk(), "entryName", "res/drawable/none.png").isFinishing());
    }

    @Test
    public void longListsGrowAPageAtATimeWhenScrolledToTheEnd() {
        // The source has 75 rows. The wrapping list shows 30 at first and adds 30 each time the
        // last row is visible, capped by the source, giving 30, 60, 75, 75.
        String[] items = new String[75];
        java.util.Arrays.fill(items, "x");
        com.gmail.heagoo.common.DynamicExpandListView list =
                new com.gmail.heagoo.common.DynamicExpandListView(RuntimeEnvironment.getApplication());
        android.widget.ArrayAdapter<String> source = new android.widget.ArrayAdapter<String>(
                RuntimeEnvironment.getApplication(), 0, new java.util.ArrayList<String>(java.util.Arrays.asList(items)));
        list.setAdapter(source);
        int[] counts = new int[4];
        for (int i = 0; i < 4; i++) {
            counts[i] = list.getAdapter().getCount();
            // onScroll with first row 0 and the visible count equal to the total means the last
            // row is on screen.
            list.onScroll(list, 0, counts[i], counts[i]);  // the last row is visible
        }
        assertEquals("[30, 60, 75, 75]", java.util.Arrays.toString(counts));
        // Doubling the source to 150 and scrolling again from 75 shows 120, so paging resumes from
        // what is already shown.
        source.addAll(items);
        list.onScroll(list, 0, 75, 75);
        assertEquals(120, list.getAdapter().getCount());  // the grown source pages on
        source.clear();
        list.refresh();
        assertEquals(0, list.getAdapter().getCount());
    }
}
