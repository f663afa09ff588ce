/*
 * Robolectric tests for the rebuild screen, reached by pressing Remove on the permission list.
 * setUp rewrites the copied test APK: it adds a META-INF manifest, old signature entries, a
 * services file and an entry with a long name. remove clicks Remove, builds PermRemoveActivity
 * from the intent that was started, joins its dataLoader thread and drains the main looper, so the
 * result is on screen before any assertion. The tests decode the binary manifest and compare its
 * lines, verify the output's JAR signature against the bundled key, and count history rows. They
 * also cover the save, confirm and cancel buttons, the installer and settings intents, the effect
 * of the compression level, failure on a broken input and recreation without a second rebuild.
 */
package com.gmail.heagoo.permlistutil;

import static com.gmail.heagoo.apkpermremover.LauncherJobsTest.testApk;
import static com.gmail.heagoo.permlistutil.PermListJobsTest.check;
import static com.gmail.heagoo.permlistutil.PermListJobsTest.idle;
import static com.gmail.heagoo.permlistutil.PermListJobsTest.openFile;
import static com.gmail.heagoo.permlistutil.PermListJobsTest.openInstalled;
import static com.gmail.heagoo.permlistutil.PermListJobsTest.replaceImage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.axml.ManifestParser;
import com.gmail.heagoo.permlistutil.history.HistoryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The rebuild jobs, reached from MainActivity through the permission list. */
@RunWith(RobolectricTestRunner.class)
public class RebuildJobsTest {
    static final String VICTIM = PermListJobsTest.VICTIM;
    /**
     * The char array starts as 90 '\0' characters, and each becomes 'x', giving a name of 7 + 90 +
     * 4 = 101 characters.
     */
    static final String LONG_NAME = "assets/" + new String(new char[90]).replace('\0', 'x') + ".txt";

    File apk;

    /** The test APK with an old signature and more entries. */
    @Before
    public void setUp() throws Exception {
        apk = PermListJobsTest.platformAndApk();
        // Each entry is copied into a new ZipEntry that carries only its name, so none of the
        // source entry's other fields are carried over.
        ZipFile in = new ZipFile(testApk());
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
        for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            out.putNextEntry(new ZipEntry(entry.getName()));
            out.write(read(in.getInputStream(entry)));
        }
        // Each extra entry holds "old ", its name and a space. This lets a test tell old content
        // from the rebuilt signature files.
        String[] extra = { "META-INF/MANIFEST.MF", "META-INF/OLD.SF", "META-INF/OLD.RSA",
                "META-INF/services/kept.txt", LONG_NAME };
        for (String name : extra) {
            out.putNextEntry(new ZipEntry(name));
            out.write(("old " + name + " ").getBytes());
        }
        out.close();
        in.close();
    }

    /**
     * Reads the stream to its end and closes it. The signature checks below depend on each entry
     * being read completely.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        com.gmail.heagoo.common.StreamUtils.copyStream(in, out);
        in.close();
        return out.toByteArray();
    }

    /** Remove on the permission list, then the rebuild screen until the rebuild has reported. */
    static ActivityController<PermRemoveActivity> remove(ApkPermListActivity list) throws Exception {
        list.findViewById(R.id.btn_remove).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<PermRemoveActivity> controller = Robolectric.buildActivity(PermRemoveActivity.class, intent).setup();
        // Waits for the background rebuild thread to end. idle then runs what it posted to the UI
        // thread, such as the toast and the visible buttons.
        controller.get().dataLoader.join();
        idle();
        return controller;
    }

    static List<String> decode(byte[] manifest) throws Exception {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Resource ids are written as "@" followed by the id. The lines go into a mutable
        // ArrayList so the tests can remove the expected ones.
        new ManifestParser(id -> "@" + id).parse(new ByteArrayInputStream(manifest), text);
        return new ArrayList<String>(java.util.Arrays.asList(text.toString("UTF-8").split("\n")));
    }

    /**
     * Counts the history rows for one package, using a fresh database helper that is closed again
     * before returning.
     */
    static int historyRecords(String packageName) {
        HistoryDatabase db = new HistoryDatabase(RuntimeEnvironment.getApplication());
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT apk_path FROM history WHERE package_name = ?",
                new String[] { packageName });
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    @Test
    public void installedAppLosesTwoPermissionsIsSignedAndOffersConfirmSaveCancel() throws Exception {
        ApkPermListActivity list = openInstalled(apk.getPath());
        check(list, "android.permission.CAMERA", "com.example.UNKNOWN_PERMISSION");
        PermRemoveActivity activity = remove(list).get();
        ZipFile in = new ZipFile(apk);
        // The second argument turns on verification. getCodeSigners only returns signers once an
        // entry has been read to its end, which is why every entry is read before its signers are
        // checked.
        JarFile out = new JarFile(activity.outApkPath, true);

        List<String> expected = decode(read(in.getInputStream(in.getEntry("AndroidManifest.xml"))));
        // remove returns true only if the exact line, with its two-space indent, was present in
        // the original manifest.
        assertTrue(expected.remove("  <uses-permission android:name=\"android.permission.CAMERA\"/>"));
        assertTrue(expected.remove("  <uses-permission android:name=\"com.example.UNKNOWN_PERMISSION\"/>"));
        assertEquals(expected, decode(read(out.getInputStream(out.getEntry("AndroidManifest.xml")))));

        // The app's bundled PKCS12 key is loaded from a raw resource, and the certificate under
        // its first alias is the one expected on every signed entry.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(activity.getResources().openRawResource(com.gmail.heagoo.apkpermremover.ResourceIds.signKey),
                "apkpermremover".toCharArray());
        java.security.cert.Certificate shipped = keys.getCertificate(keys.aliases().nextElement());
        List<String> names = new ArrayList<String>();
        for (Enumeration<JarEntry> e = out.entries(); e.hasMoreElements();) {
            JarEntry entry = e.nextElement();
            names.add(entry.getName());
            byte[] data = read(out.getInputStream(entry));  // verifies the digest as it reads
            // Signature files under META-INF carry no signers of their own. META-INF/services
            // entries are ordinary content, so they must be signed too.
            if (entry.getName().startsWith("META-INF/") && !entry.getName().startsWith("META-INF/services")) {
                continue;
            }
            CodeSigner[] signers = entry.getCodeSigners();
            assertEquals(entry.getName(), 1, signers.length);
            assertEquals(shipped, signers[0].getSignerCertPath().getCertificates().get(0));
            // Every entry other than the manifest has to keep its input bytes unchanged.
            if (!entry.getName().equals("AndroidManifest.xml")) {
                assertArrayEquals(entry.getName(), read(in.getInputStream(in.getEntry(entry.getName()))), data);
            }
        }
        assertEquals(in.size(), names.size());  // three old signature files out, three new in
        assertFalse(names.contains("META-INF/OLD.SF") || names.contains("META-INF/OLD.RSA"));
        assertTrue(names.contains("META-INF/CERT.SF") && names.contains(LONG_NAME));

        // A single rebuild of the installed app adds exactly one history row.
        assertEquals(1, historyRecords(VICTIM));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());
        activity.findViewById(R.id.btn_save).performClick();
        File saved = new File(FileUtils.getSavePath(activity) + VICTIM + ".apk");
        assertArrayEquals(Files.readAllBytes(new File(activity.outApkPath).toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getPath() + " " + activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_confirm).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();  // the latest first
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + VICTIM, uninstall.getDataString());
        assertEquals(activity.outApkPath, shadowOf(activity).getNextStartedActivity().getData().getPath());

        // A second rebuild of the same package leaves the count at one.
        PermRemoveActivity again = remove(list).get();
        assertEquals(1, historyRecords(VICTIM));
        again.findViewById(R.id.btn_cancel).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void apkFileWithAReplacedImageGoesToTheInstallerOrAsksForUnknownSources() throws Exception {
        ApkPermListActivity list = openFile();
        ListView images = (ListView) list.findViewById(R.id.deelv_apk);
        String entry = (String) images.getAdapter().getItem(0);
        File picked = new File(Environment.getExternalStorageDirectory(), "pick.png");
        Files.copy(new File("src/main/res/drawable/sdcard.png").toPath(), picked.toPath());
        replaceImage(images, 0, "pick.png");

        // No permission is checked and only an image is replaced. The output is still written with
        // the picked file's bytes, and because unknown sources are off the screen sends the user
        // to the security settings and finishes.
        PermRemoveActivity activity = remove(list).get();  // unknown sources are off
        ZipFile out = new ZipFile(activity.outApkPath);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), read(out.getInputStream(out.getEntry(entry))));
        assertEquals(activity.getString(R.string.enable_unknown_sources), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        activity = remove(list).get();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(activity.outApkPath, install.getData().getPath());
        // the history points at the APK file itself, which is not copied
        assertEquals(0, new File(FileUtils.getDataPath(activity)).list().length);
        assertEquals(1, historyRecords(VICTIM));
    }

    @Test
    public void compressionLevelNineGivesASmallerApkThanZero() throws Exception {
        ApkPermListActivity list = openFile();
        check(list, "android.permission.INTERNET");
        long[] sizes = new long[2];
        // Each level is stored in the default preferences before its own rebuild. level / 9 maps 0
        // to slot 0 and 9 to slot 1.
        for (int level : new int[] { 0, 9 }) {
            PreferenceManager.getDefaultSharedPreferences(list).edit().putInt("compression_level", level).commit();
            sizes[level / 9] = new File(remove(list).get().outApkPath).length();
        }
        assertTrue(sizes[1] + " < " + sizes[0], sizes[1] < sizes[0]);
    }

    @Test
    public void anInputThatCanNotBeRebuiltShowsTheErrorAndCloses() throws Exception {
        ApkPermListActivity list = openFile();
        check(list, "android.permission.INTERNET");
        // The file is corrupted after the list has loaded, so only the rebuild fails, and its
        // toast begins with the input path.
        Files.write(apk.toPath(), "not a zip".getBytes());
        PermRemoveActivity activity = remove(list).get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can not rebuild " + apk.getPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedAfterTheResultShowsTheButtonsWithoutASecondRebuild() throws Exception {
        ApkPermListActivity list = openInstalled(apk.getPath());
        check(list, "android.permission.INTERNET");
        ActivityController<PermRemoveActivity> controller = remove(list);
        // The recreated instance has no dataLoader, so no second rebuild runs. The buttons are
        // shown again, and outApkPath is still set.
        PermRemoveActivity recreated = controller.recreate().get();
        assertNull(recreated.dataLoader);
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.layout_content).getVisibility());
        recreated.findViewById(R.id.btn_cancel).performClick();
        assertTrue(recreated.isFinishing());
        assertNotNull(recreated.outApkPath);
    }
}
