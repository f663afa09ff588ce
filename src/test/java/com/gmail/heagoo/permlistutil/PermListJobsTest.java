/*
 * Robolectric tests that drive the permission list screen the way a user reaches it: from the main
 * screen through the app list or the file browser, or by a VIEW intent. platformAndApk registers
 * three platform permissions, each with a group and a priority, in the shadow package manager, and
 * it copies the test APK to external storage. The helpers open the screen and wait until it has
 * loaded, and groups turns its permission tree into one string. The tests check the order of the
 * permission groups, the images page, the manifest page and its dialogs, the intent that Remove
 * starts with the checked sections and the image replacements, and the screen closing on
 * unreadable input. RebuildJobsTest reuses several of these static helpers.
 */
package com.gmail.heagoo.permlistutil;

import static com.gmail.heagoo.apkpermremover.LauncherJobsTest.install;
import static com.gmail.heagoo.apkpermremover.LauncherJobsTest.longPress;
import static com.gmail.heagoo.apkpermremover.LauncherJobsTest.main;
import static com.gmail.heagoo.apkpermremover.LauncherJobsTest.open;
import static com.gmail.heagoo.apkpermremover.LauncherJobsTest.testApk;
import static com.gmail.heagoo.apkpermremover.LauncherJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.AppListActivity;
import com.gmail.heagoo.apkpermremover.FileListActivity;
import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.imageviewlib.ViewZipImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The jobs of the permission list screen, reached from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermListJobsTest {
    /**
     * Package name under which openInstalled installs the test APK. The settings intent and the
     * rebuild intent are expected to carry it back, including when the screen was opened from the
     * APK file.
     */
    static final String VICTIM = "com.example.victim";
    File apk;

    @Before
    public void setUp() throws Exception {
        // Files.copy without REPLACE_EXISTING fails if victim.apk already exists, so each test
        // needs storage that does not hold it yet.
        apk = platformAndApk();
    }

    /** Registers the platform's permissions and copies the test APK to external storage. */
    static File platformAndApk() throws Exception {
        // the platform's permissions: three of the test APK's four are known
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Each row is a permission name, a group suffix and a group priority. The test APK's
        // fourth permission, com.example.UNKNOWN_PERMISSION, is left unregistered, and the first
        // test expects it under an UNKNOWN group placed last.
        String[][] known = { { "android.permission.CAMERA", "CAMERA", "100" },
                { "android.permission.READ_SMS", "SMS", "200" }, { "android.permission.INTERNET", "NETWORK", "150" } };
        for (String[] k : known) {
            PermissionInfo perm = new PermissionInfo();
            perm.name = k[0];
            perm.group = "group." + k[1];
            // Label and description come from the suffix: SMS gives "sms label" and "uses the
            // sms", which the first test reads back from the first child row.
            perm.nonLocalizedLabel = k[1].toLowerCase() + " label";
            perm.nonLocalizedDescription = "uses the " + k[1].toLowerCase();
            shadowOf(pm).addPermissionInfo(perm);
            PermissionGroupInfo group = new PermissionGroupInfo();
            group.name = perm.group;
            group.nonLocalizedLabel = k[1];
            // The first test expects the groups in the order SMS (200), NETWORK (150), CAMERA
            // (100), so the screen puts higher priorities first.
            group.priority = Integer.parseInt(k[2]);
            shadowOf(pm).addPermissionGroupInfo(group);
        }
        File apk = new File(Environment.getExternalStorageDirectory(), "victim.apk");
        Files.copy(new File(testApk()).toPath(), apk.toPath());
        return apk;
    }

    /**
     * Runs the tasks posted to the main looper. Clicks that post their work, such as a tab switch
     * or a dialog button, need this before anything is asserted.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A visible tab bar is taken as the sign that loading has finished. waitFor polls for it so
     * the adapters are filled before the callers read them.
     */
    static ApkPermListActivity loaded(ApkPermListActivity activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.tab_bar).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Main screen, app list, then a tap on the installed test APK. */
    static ApkPermListActivity openInstalled(String apkPath) throws Exception {
        // The label is a Spanned with bold markup, and the tests compare the name view's text
        // against plain "Victim".
        install(VICTIM, Html.fromHtml("<b>Victim</b>", 0), false, apkPath);  // a styled label
        AppListActivity list = open(main(), R.id.btn_app_list, AppListActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.app_list);
        // Two rows are expected: this app itself and the installed test package.
        waitFor(() -> listView.getAdapter().getCount() == 2);
        shadowOf(listView).performItemClick(1);  // after "APK Permission Remover"
        // The started intent is only recorded here, not launched, so the activity is built from it
        // by hand.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return loaded(Robolectric.buildActivity(ApkPermListActivity.class, intent).setup().get());
    }

    /** Main screen, file browser, then a tap on the APK file. */
    static ApkPermListActivity openFile() throws Exception {
        FileListActivity browser = open(main(), R.id.btn_file_list, FileListActivity.class);
        ListView list = (ListView) browser.findViewById(R.id.filelist);
        // Clicks every row named victim.apk. If there is none, no intent is recorded and building
        // the activity from a null intent fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.gmail.heagoo.filebrowser.FileEntry) list.getAdapter().getItem(i)).name.equals("victim.apk")) {
                shadowOf(list).performItemClick(i);
            }
        }
        Intent intent = shadowOf(browser).getNextStartedActivity();
        return loaded(Robolectric.buildActivity(ApkPermListActivity.class, intent).setup().get());
    }

    /**
     * Writes each group label followed by a colon, then each child name followed by a space, so
     * the result ends in a space. For example "SMS:android.permission.READ_SMS NETWORK:...".
     */
    static String groups(ApkPermListActivity activity) {
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < activity.groupAdapter.getGroupCount(); g++) {
            sb.append(((PermGroup) activity.groupAdapter.getGroup(g)).label).append(':');
            for (int c = 0; c < activity.groupAdapter.getChildrenCount(g); c++) {
                sb.append(((PermEntry) activity.groupAdapter.getChild(g, c)).name).append(' ');
            }
        }
        return sb.toString();
    }

    @Test
    public void installedAppShowsGroupedPermissionsAndOpensItsDetails() throws Exception {
        ApkPermListActivity activity = openInstalled(apk.getPath());
        assertEquals("Victim", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("SMS:android.permission.READ_SMS NETWORK:android.permission.INTERNET "
                + "CAMERA:android.permission.CAMERA UNKNOWN:com.example.UNKNOWN_PERMISSION ", groups(activity));
        ExpandableListView tree = (ExpandableListView) activity.findViewById(R.id.elv_permissions);
        // Child 0 of group 0 is READ_SMS in the SMS group, the group with the highest priority, so
        // its description is "uses the sms".
        View row = tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree);
        assertEquals("uses the sms", ((TextView) row.findViewById(R.id.tv_perm_description)).getText().toString());

        // For an installed app this icon opens the platform's app details page, with a package URI
        // for the test package.
        activity.findViewById(R.id.iv_app_copy).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + VICTIM, details.getDataString());

        // For an installed app the left button reads "back" and closes the screen. For an APK file
        // the same button installs, as the next test shows.
        TextView back = (TextView) activity.findViewById(R.id.btn_left);
        assertEquals(activity.getString(R.string.back), back.getText().toString());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apkFileFromBrowserOrViewIntentInstallsOrAsksForUnknownSources() throws Exception {
        ApkPermListActivity activity = openFile();
        assertEquals("Victim", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_app_copy).getVisibility());
        assertTrue(groups(activity).contains("UNKNOWN:com.example.UNKNOWN_PERMISSION"));

        // INSTALL_NON_MARKET_APPS has not been set yet, so the click shows a prompt and opens the
        // application settings instead of installing.
        activity.findViewById(R.id.btn_left).performClick();  // unknown sources are off
        assertEquals(activity.getString(R.string.enable_non_market_apps_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        activity.findViewById(R.id.btn_left).performClick();
        // Once the setting is 1, the same click starts the package installer with the APK file's
        // own path.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());

        // A VIEW intent with a file URI has to lead to the same apkPath as a tap in the browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk));
        view.setClass(RuntimeEnvironment.getApplication(), ApkPermListActivity.class);
        activity = loaded(Robolectric.buildActivity(ApkPermListActivity.class, view).setup().get());
        assertEquals(apk.getPath(), activity.apkPath);
        assertTrue(groups(activity).contains("CAMERA:android.permission.CAMERA"));

        // a download picked in the documents UI: its id holds the path, not a number
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        view.setData(DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "raw:" + apk.getPath()));
        activity = loaded(Robolectric.buildActivity(ApkPermListActivity.class, view).setup().get());
        assertEquals(apk.getPath(), activity.apkPath);
    }

    /** Long press on the image, Replace, then a tap on the picked file in the chooser. */
    static void replaceImage(ListView images, int position, String picked) {
        // The third argument picks the context menu item: 1 is Replace here, and 0 is Extract
        // further down.
        longPress(images, position, 1);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView files = (ListView) chooser.findViewById(R.id.file_list);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            // Clicks every file named picked. If none matches, nothing is clicked, the chooser
            // stays open and the assertFalse below fails.
            if (((FileEntry) files.getAdapter().getItem(i)).name.equals(picked)) {
                shadowOf(files).performItemClick(i);
            }
        }
        assertFalse(chooser.isShowing());
    }

    @Test
    public void imagesPageViewsExtractsAndReplacesImages() throws Exception {
        ApkPermListActivity activity = openFile();
        ListView images = (ListView) activity.findViewById(R.id.deelv_apk);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < images.getAdapter().getCount(); i++) {
            names.add((String) images.getAdapter().getItem(i));
        }
        // The test APK holds eight image entries, and the adapter items are their entry names.
        assertEquals(8, names.size());
        int cursor = names.indexOf("res/drawable/cursor.png");
        View row = images.getAdapter().getView(cursor, null, images);
        // The detail line shows width X height, read from the PNG entry: 60 by 6 for cursor.png.
        assertEquals("Size: 60 X 6", ((TextView) row.findViewById(R.id.detail)).getText().toString());

        // Tapping an image opens the zip image viewer with the entry name and the APK path as
        // extras.
        shadowOf(images).performItemClick(cursor);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewZipImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("res/drawable/cursor.png", viewer.getStringExtra("entryName"));
        assertEquals(apk.getPath(), viewer.getStringExtra("zipFilePath"));

        longPress(images, cursor, 0);  // Extract
        // Extract saves under the save directory using the entry's base name only, cursor.png, and
        // announces the full path in a toast.
        File extracted = new File(FileUtils.getSavePath(activity) + "cursor.png");
        assertTrue(extracted.exists());
        assertEquals(extracted.getPath() + " " + activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

        File picked = new File(Environment.getExternalStorageDirectory(), "big.png");
        // android.png from the app's resources is 32 by 32 pixels. After the replacement the row
        // reports that size, and the viewer receives the picked file through imageFilePath rather
        // than the zip entry.
        Files.copy(new File("src/main/res/drawable/android.png").toPath(), picked.toPath());
        replaceImage(images, cursor, "big.png");
        row = images.getAdapter().getView(cursor, null, images);
        assertEquals("Size: 32 X 32", ((TextView) row.findViewById(R.id.detail)).getText().toString());
        shadowOf(images).performItemClick(cursor);
        assertEquals(picked.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imageFilePath"));
    }

    @Test
    public void manifestPageShowsTagsTheirDialogsAndAsksForThePaidEditionToRemove() throws Exception {
        ApkPermListActivity activity = openFile();
        activity.findViewById(R.id.tab_third).performClick();
        idle();
        // The third tab is index 2, counted from zero.
        assertEquals(2, activity.selectedTab);
        ListView tags = (ListView) activity.findViewById(R.id.lv_manifest_tags);
        // Each line of the parsed manifest that the screen writes to its work directory becomes
        // one row. camera ends up at the last line that names the CAMERA permission.
        List<String> lines = Files.readAllLines(new File(activity.workDir + "AndroidManifest.parsed.xml").toPath());
        assertEquals(lines.size(), tags.getAdapter().getCount());
        int camera = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains("android.permission.CAMERA")) camera = i;
        }
        View row = tags.getAdapter().getView(camera, null, tags);
        row.findViewById(R.id.tv_tag_line).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the row's line with its indentation trimmed, together with the
        // description for the uses-permission tag.
        assertEquals(lines.get(camera).trim(), ((TextView) dialog.findViewById(R.id.tv_tag_text)).getText().toString());
        assertEquals(TagDescriptions.describe("uses-permission"),
                ((TextView) dialog.findViewById(R.id.tv_tag_description)).getText().toString());
        // Search starts a web search whose URL ends in "#q=" followed by the permission name, and
        // it closes the dialog.
        dialog.findViewById(R.id.btn_search).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("#q=android.permission.CAMERA"));
        assertFalse(dialog.isShowing());

        row.findViewById(R.id.tv_tag_line).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_remove).performClick();  // not the paid edition
        assertEquals(activity.getString(R.string.remove_failed), ShadowToast.getTextOfLatestToast());
        // The failure toast is followed by a confirmation dialog. Its positive button opens the
        // store page of the paid package.
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ok_cancel_dialog_message), shadowOf(upgrade).getMessage().toString());
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.gmail.heagoo.apkpermremover.pro",
                shadowOf(activity).getNextStartedActivity().getDataString());

        row.findViewById(R.id.btn_remove_tag).performClick();  // the row's own remove button
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // With nothing selected on this page, the screen's Remove button reports
        // no_removing_selected instead of starting a rebuild.
        activity.findViewById(R.id.btn_remove).performClick();  // nothing was selected
        assertEquals(activity.getString(R.string.no_removing_selected),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Checks the permissions with these names in the permission tree, as a user taps them. */
    static void check(ApkPermListActivity activity, String... names) {
        // Only the children of expanded groups occupy flat positions, so a name inside a collapsed
        // group would be skipped without any failure. Each click toggles the entry's check.
        ExpandableListView tree = (ExpandableListView) activity.findViewById(R.id.elv_permissions);
        for (String name : names) {
            for (int flat = 0; flat < tree.getCount(); flat++) {
                Object item = tree.getItemAtPosition(flat);
                if (item instanceof PermEntry && ((PermEntry) item).name.equals(name)) {
                    shadowOf(tree).performItemClick(flat);
                }
            }
        }
    }

    @Test
    public void removeStartsTheRebuildWithTheCheckedRangesAndImages() throws Exception {
        ApkPermListActivity activity = openFile();
        // With nothing checked, Remove first asks for confirmation. After the positive button it
        // still starts the rebuild, with an empty section list.
        activity.findViewById(R.id.btn_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermRemoveActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringArrayListExtra("removingSections").isEmpty());
        assertEquals("1", intent.getStringExtra("isApk"));
        // packagePath carries the package name even though the screen was opened from a file, and
        // isApk is "1" on this path.
        assertEquals(VICTIM, intent.getStringExtra("packagePath"));

        check(activity, "android.permission.CAMERA", "com.example.UNKNOWN_PERMISSION", "android.permission.INTERNET");
        // The second click on INTERNET unchecks it, which leaves CAMERA and UNKNOWN_PERMISSION
        // checked.
        check(activity, "android.permission.INTERNET");  // unchecked again
        File picked = new File(Environment.getExternalStorageDirectory(), "pick.png");
        Files.copy(new File("src/main/res/drawable/sdcard.png").toPath(), picked.toPath());
        replaceImage((ListView) activity.findViewById(R.id.deelv_apk), 0, "pick.png");
        // With items checked, Remove starts the rebuild directly, without a confirmation dialog.
        activity.findViewById(R.id.btn_remove).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        List<String> expected = new ArrayList<String>();
        // The expected list is built in the order of usesPermissions, so the extra must follow
        // that order and not the order of the clicks.
        for (Object section : activity.usesPermissions) {
            String name = ((com.gmail.heagoo.axml.Section) section).name;
            if (name.equals("android.permission.CAMERA") || name.equals("com.example.UNKNOWN_PERMISSION")) {
                expected.add(section.toString());
            }
        }
        assertEquals(expected, intent.getStringArrayListExtra("removingSections"));
        // Replacements travel as two parallel lists: the entry names under _keys and the picked
        // file paths under _values. One replacement gives one element in each.
        assertEquals(picked.getPath(), intent.getStringArrayListExtra("imageReplaces_values").get(0));
        assertEquals(1, intent.getStringArrayListExtra("imageReplaces_keys").size());

        // This click toggles CAMERA back to unchecked, so the next Remove should carry only
        // UNKNOWN_PERMISSION.
        check(activity, "android.permission.CAMERA");  // back from the rebuild, unchecked
        activity.findViewById(R.id.btn_remove).performClick();
        for (Object section : activity.usesPermissions) {
            if (((com.gmail.heagoo.axml.Section) section).name.equals("android.permission.CAMERA")) {
                expected.remove(section.toString());
            }
        }
        assertEquals(expected, shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("removingSections"));
    }

    @Test
    public void aFileThatIsNoApkClosesAndAnAppWhoseApkHasNoManifestSaysSo() throws Exception {
        File text = new File(Environment.getExternalStorageDirectory(), "text.apk");
        // A file with an .apk name but no zip content makes the screen finish during setup.
        Files.write(text.toPath(), "not a zip".getBytes());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(text));
        view.setClass(RuntimeEnvironment.getApplication(), ApkPermListActivity.class);
        assertTrue(Robolectric.buildActivity(ApkPermListActivity.class, view).setup().get().isFinishing());

        // an installed app whose APK holds no AndroidManifest.xml
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(1);
        zip.close();
        install(VICTIM, "Victim", false, apk.getPath());
        view = new Intent(RuntimeEnvironment.getApplication(), ApkPermListActivity.class);
        view.putExtra("packagePath", VICTIM);
        ApkPermListActivity activity = Robolectric.buildActivity(ApkPermListActivity.class, view).setup().get();
        waitFor(() -> activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can not read AndroidManifest.xml of " + apk.getPath()));
    }
}
