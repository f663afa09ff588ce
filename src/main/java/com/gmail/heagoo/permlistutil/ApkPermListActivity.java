/*
 * Shows what an APK file or an installed app asks for in three tabs (permissions grouped by
 * permission group, images inside the archive, and the decoded manifest tags) and sends the user's
 * picks to PermRemoveActivity. onCreate works out the archive path from the intent's data URI, its
 * extras or the installed package, reads the app label and icon, and then sets up the tab pager
 * with the remove button disabled. loadManifest copies the binary manifest out of the archive into
 * workDir, parses it into sections and builds permissionGroups; setContentVisible(true) then reads
 * workDir, apkPath and permissionGroups, so it must come after loadManifest. Manifest tag picks
 * come in through accept and build up in selectedEntries, and launchRemoveActivity merges them
 * with the checked permissions before starting the removal screen.
 */
package com.gmail.heagoo.permlistutil;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.AppListActivity;
import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.apkpermremover.util.IntentExtras;
import com.gmail.heagoo.axml.ManifestParser;
import com.gmail.heagoo.axml.ResourceFormatter;
import com.gmail.heagoo.axml.Section;
import com.gmail.heagoo.common.AppInfo;
import com.gmail.heagoo.common.DynamicExpandListView;
import com.gmail.heagoo.common.PathResolver;
import com.gmail.heagoo.common.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

/**
 * Serves as the ResourceFormatter and the ItemFilter for its own helpers: it is passed to
 * ManifestParser, and twice to TagListAdapter.
 */
public class ApkPermListActivity extends Activity implements View.OnClickListener,
    ResourceFormatter, ItemFilter {
  /**
   * Holds a package name (onCreate passes it to getApplicationInfo); null means an APK file is
   * shown rather than an installed app.
   */
  private String packagePath;
  /**
   * Path of the archive that is read; for an installed app onCreate replaces it with the package's
   * publicSourceDir.
   */
  String apkPath;
  /**
   * File names are appended to it with no separator, so it has to end with one.
   */
  String workDir;

  private ViewPager pager;
  ImageView cursorView;
  private LinearLayout tabBar;
  TextView tabFirst;
  TextView tabSecond;
  TextView tabThird;
  private View pageFirst;
  private View pageSecond;
  private View pageThird;
  private ExpandableListView permissionTree;
  private ListView manifestList;
  private DynamicExpandListView dynamicList;
  private TagListAdapter tagAdapter;
  private ZipImageAdapter imageAdapter;
  private Button removeButton;
  ManifestScanner scanner;
  private StatusMessenger statusMessenger;

  /**
   * Every section the manifest parser reported; accept matches picked tags against it by their
   * open and close marks.
   */
  List parsedEntries;
  /**
   * The subset of parsedEntries whose tag is uses-permission, in manifest order; buildGroups reads
   * it.
   */
  List usesPermissions;
  List pageViews;
  private List permissionGroups;
  /**
   * True when a bare APK file is shown; it decides what the left button does and whether the copy
   * icon and the remove-app text appear.
   */
  private boolean apkMode;
  /**
   * Stays null if the package or archive can't be read, and onCreate then finishes at once.
   */
  AppInfo appInfo = null;
  PermGroupAdapter groupAdapter;
  /**
   * Index 0 to 2 of the current page, shared by the tab clicks, the pager and updateTabColors.
   */
  int selectedTab = 0;
  int screenWidth;

  /**
   * Manifest sections picked in the tag tab, kept sorted by addEntry with no entry that ends at or
   * before an earlier kept one.
   */
  private List selectedEntries = new ArrayList();

  private AdBanner adBanner;

  /**
   * Find PermGroup in the list
   */
  private PermGroup findGroup(String groupName) {
    // Linear search by name; returns null when no group has that name, and buildGroups then
    // creates one.
    PermGroup group = null;
    for (Object item : permissionGroups) {
      if (((PermGroup) item).name.equals(groupName)) {
        group = (PermGroup) item;
        break;
      }
    }
    return group;
  }

  /**
   * Adds a section, sorts the list with SectionComparator and then drops each section whose
   * endOffset is not past the last kept one. For example, with kept ends 100 and 250, a new
   * section ending at 80 or at 100 is removed, so duplicates and sections that end inside an
   * earlier one are dropped.
   */
  private void addEntry(Section entry) {
    selectedEntries.add(entry);

    // remove conflicting entries
    Collections.sort(selectedEntries, new SectionComparator(this));
    Iterator sectionIter = selectedEntries.iterator();
    // The list always holds at least the entry just added, so this first next() can't fail.
    Section lastSection = (Section) sectionIter.next();
    while (sectionIter.hasNext()) {
      Section section = (Section) sectionIter.next();
      if (lastSection.endOffset >= section.endOffset) {
        sectionIter.remove();
        continue;
      }
      lastSection = section;
    }
  }

  /**
   * Extracts and decodes the manifest of the apk, then collects its
   * uses-permission entries.
   */
  static void loadManifest(ApkPermListActivity activity) throws IOException {
    // Static, and it fills in workDir, parsedEntries and usesPermissions on the activity it is
    // given before rebuilding its groups.
    activity.workDir = FileUtils.getWorkingDirectory(activity);
    JarFile jarFile = new JarFile(new File(activity.apkPath), false);
    try {
      // The archive is opened without signature checks, and the raw binary manifest is copied to
      // AndroidManifest.old.xml so the parser can read it as a plain file.
      InputStream input = jarFile.getInputStream(jarFile.getEntry("AndroidManifest.xml"));
      FileOutputStream output = new FileOutputStream(activity.workDir + "AndroidManifest.old.xml");
      StreamUtils.copyStream(input, output);
      input.close();
      output.close();
    } finally {
      jarFile.close();
    }

    ManifestParser parser = new ManifestParser(activity);
    FileInputStream parseInput = new FileInputStream(activity.workDir + "AndroidManifest.old.xml");
    FileOutputStream parseOutput = new FileOutputStream(activity.workDir + "AndroidManifest.parsed.xml");
    try {
      // Writes the decoded text manifest to AndroidManifest.parsed.xml, which TagListAdapter later
      // reads, and records the sections that getSections returns.
      parser.parse(parseInput, parseOutput);
    } finally {
      parseOutput.close();
      parseInput.close();
    }
    activity.parsedEntries = parser.getSections();
    activity.usesPermissions = new ArrayList();
    for (Section entry : (List<Section>) activity.parsedEntries) {
      if ("uses-permission".equals(entry.tagName)) {
        activity.usesPermissions.add(entry);
      }
    }
    // Must come last, because buildGroups walks the usesPermissions list filled just above.
    activity.buildGroups();
  }

  /**
   * Build permission information
   */
  final void buildGroups() {
    // Rebuilds the list from scratch on each call, so calling it again doesn't duplicate groups.
    permissionGroups = new ArrayList();

    PackageManager pm = getPackageManager();
    // PermissionGroupInfo exposes a priority field only from API 17, and it is read by reflection;
    // on older systems each known group gets priority 0.
    boolean hasPriority = Build.VERSION.SDK_INT >= 17;
    // Iterate over all permissions in manifest
    for (Object permObj : usesPermissions) {
      Section entry = (Section) permObj;
      String permName = entry.name;
      PermEntry permEntry = new PermEntry(permName, entry.startOffset,
          entry.endOffset);

      PermissionInfo permInfo = null;
      try {
        // A permission the device doesn't know throws and leaves permInfo null; the next lookup
        // then fails on permInfo.group and also ends up null, so such a permission gets no label
        // and goes into the UNKNOWN group.
        permInfo = pm.getPermissionInfo(permName, 0);
      } catch (Exception e) {
      }
      PermissionGroupInfo groupInfo = null;
      try {
        groupInfo = pm.getPermissionGroupInfo(permInfo.group, 0);
      } catch (Exception e) {
      }

      if (permInfo != null) {
        permEntry.label = permInfo.loadLabel(pm).toString();
        CharSequence desc = permInfo.loadDescription(pm);
        // Keeps description non-null even when the permission has no description text.
        permEntry.description = desc != null ? desc.toString() : "";
      }

      String groupName = "UNKNOWN";
      String groupLabel = "UNKNOWN";
      // -1 marks the UNKNOWN group, and that is the only way to get it, since a known group gets 0
      // or its real priority.
      int priority = -1;
      if (groupInfo != null) {
        groupName = groupInfo.name;
        groupLabel = groupInfo.loadLabel(pm).toString();
        if (hasPriority) {
          priority = (Integer) ReflectUtils.getFieldValue(
              "android.content.pm.PermissionGroupInfo", groupInfo, "priority");
        } else {
          priority = 0;
        }
      }
      // Construct a permission group
      PermGroup group = findGroup(groupName);
      if (group == null) {
        group = new PermGroup();
        group.name = groupName;
        group.label = groupLabel;
        group.priority = priority;
        permissionGroups.add(group);
      }
      group.entries.add(permEntry);
    }

    // Groups are ordered by GroupComparator only after every permission has been placed.
    Collections.sort(permissionGroups, new GroupComparator(this));
  }

  /**
   * Sets all three tabs to gray, then colors the selected one; a selectedTab outside 0 to 2 leaves
   * all of them gray.
   */
  static void updateTabColors(ApkPermListActivity activity) {
    int colorBlack = 0xff333333;
    int colorBlue = 0xff04aeda;
    activity.tabFirst.setTextColor(colorBlack);
    activity.tabSecond.setTextColor(colorBlack);
    activity.tabThird.setTextColor(colorBlack);
    switch (activity.selectedTab) {
    case 0:
      activity.tabFirst.setTextColor(colorBlue);
      break;
    case 1:
      activity.tabSecond.setTextColor(colorBlue);
      break;
    case 2:
      activity.tabThird.setTextColor(colorBlue);
      break;
    }
  }

  // Format the resource id as a string
  @Override
  public final String formatResourceId(int id) {
    // Package id 1 is the framework
    boolean framework = (id >>> 24) == 1;
    return String.format("@%s%08X", framework ? "android:" : "", id);
  }

  /**
   * Opens the store page of this package's name plus ".pro" through the market scheme, and falls
   * back to the web store URL when no app handles that scheme.
   */
  protected final void openMarketPage() {
    String buyPackage = getPackageName() + ".pro";
    Uri uri = Uri.parse("market://details?id=" + buyPackage);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // Google market not found
      startActivity(new Intent(Intent.ACTION_VIEW, Uri
          .parse("http://play.google.com/store/apps/details?id=" + buyPackage)));
    }
  }

  /**
   * Called once loading ends. With false it shows the messenger's error and closes; with true it
   * shows the tab bar, attaches an adapter to each of the three pages and enables the remove
   * button that onCreate disabled.
   */
  public final void setContentVisible(boolean hasManifest) {
    View loadingLayout = findViewById(R.id.layout_loading);
    loadingLayout.setVisibility(View.GONE);
    if (hasManifest) {
      tabBar.setVisibility(View.VISIBLE);

      permissionTree = (ExpandableListView) pageFirst
          .findViewById(R.id.elv_permissions);
      dynamicList = (DynamicExpandListView) pageSecond
          .findViewById(R.id.deelv_apk);

      manifestList = (ListView) pageThird.findViewById(R.id.lv_manifest_tags);
      String manifestName = workDir + "AndroidManifest.parsed.xml";
      tagAdapter = new TagListAdapter(this, manifestName, this);
      manifestList.setAdapter(tagAdapter);

      // The image adapter handles plain clicks and long clicks on the image list itself.
      imageAdapter = new ZipImageAdapter(dynamicList, this, apkPath);
      dynamicList.setAdapter(imageAdapter);
      dynamicList.setOnItemClickListener(imageAdapter);
      dynamicList.setOnItemLongClickListener(imageAdapter);

      groupAdapter = new PermGroupAdapter(this, permissionGroups);
      permissionTree.setAdapter(groupAdapter);
      // Every group starts expanded, so each permission can be seen without tapping its group.
      for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
        permissionTree.expandGroup(i);
      }
      // An empty permission list hides the tree rather than showing an empty view.
      if (permissionGroups == null || permissionGroups.isEmpty()) {
        permissionTree.setVisibility(View.INVISIBLE);
      }

      permissionTree.setOnChildClickListener(new ChildClickListener(this));

      removeButton.setEnabled(true); // Can remove permission now
      
    } else {
      Toast.makeText(this, statusMessenger.getErrorMessage(), Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  @Override
  public final boolean accept(XmlTag tag) {
    if (PackageUtils.isProPackage(getPackageName())) {
      int openMark = tag.openMark;
      int closeMark = tag.closeMark;
      for (Iterator iter = parsedEntries.iterator(); iter.hasNext();) {
        Section entry = (Section) iter.next();
        if (entry.openMark == openMark && entry.closeMark == closeMark) {
          addEntry(entry);
          return true;
        }
      }
      return false;
    } else {
      new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
          .setTitle(R.string.ok_cancel_dialog_title)
          .setMessage(R.string.ok_cancel_dialog_message)
          .setPositiveButton(R.string.ok_cancel_ok,
              new SettingsClickListener(this))
          .setNegativeButton(android.R.string.cancel, null).show();
      return false;
    }
  }

  /**
   * Sends the merged sections as their toString() text, the archive path, the package name (or an
   * empty string for a bare APK), the mode as "1" or "0", and the image replacements only when
   * there are any.
   */
  protected final void launchRemoveActivity() {
    // Permissions
    ArrayList permEntries = groupAdapter.getSelectedEntries();
    // Images
    Map imageReplaces = imageAdapter.getImageReplaces();
    // Selected permissions are merged into selectedEntries through addEntry, so any that overlap
    // tag selections are dropped before the list is sent. The tag selections alone are put back
    // afterwards, so a permission unchecked before a repeated launch is not sent again.
    List tagEntries = new ArrayList(selectedEntries);
    for (Section permSection : (ArrayList<Section>) permEntries) {
      addEntry(permSection);
    }

    ArrayList<String> removingSections = new ArrayList<String>();
    for (Section section : (List<Section>) selectedEntries) {
      removingSections.add(section.toString());
    }
    selectedEntries = tagEntries;
    Intent intent = new Intent(this, PermRemoveActivity.class);
    IntentExtras.putStringExtra(intent, "apkPath", apkPath);
    IntentExtras.putStringExtra(intent, "packagePath",
                   appInfo != null ? appInfo.packageName : "");
    IntentExtras.putStringExtra(intent, "isApk", apkMode ? "1" : "0");
    Bundle bundle = new Bundle();
    bundle.putStringArrayList("removingSections", removingSections);
    intent.putExtras(bundle);
    if (!imageReplaces.isEmpty()) {
      // The image replacements are passed as a map
      IntentExtras.putMap(intent, "imageReplaces", imageReplaces);
    }
    // Request code 0; onActivityResult does nothing with the result.
    startActivityForResult(intent, 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void onClick(View v) {
    // Tab clicks move the pager to pages 0, 1 and 2. The left button installs the APK in APK mode
    // and closes the screen otherwise, the remove button checks that something is picked, and the
    // copy icon opens the app's settings.
    int viewId = v.getId();
    if (viewId == R.id.tab_first) {
      selectedTab = 0;
      pager.setCurrentItem(selectedTab);
    } else if (viewId == R.id.tab_third) {
      selectedTab = 2;
      pager.setCurrentItem(selectedTab);
    } else if (viewId == R.id.tab_second) {
      selectedTab = 1;
      pager.setCurrentItem(selectedTab);
    } else if (viewId == R.id.btn_left) {
      if (apkMode) {
        // A missing setting counts as 0, so the user is sent to the application settings rather
        // than to an install that would be refused.
        if (Settings.Secure.getInt(getContentResolver(), 
                          Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 0) {
          Toast.makeText(this, R.string.enable_non_market_apps_prompt,
                         Toast.LENGTH_LONG).show();
          Intent intent = new Intent();
          intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
          startActivity(intent);
        } else {
          // Only reached when installs from outside the store are allowed.
          ApkInstaller.install(this, apkPath);
        }
      } else {
        finish();
      }
    } else if (viewId == R.id.btn_remove) {
      // permission
      ArrayList permEntries = groupAdapter.getSelectedEntries();
      // images in the apk
      Map imageReplaces = imageAdapter.getImageReplaces();
      // All three kinds of pick are empty: checked permissions, image replacements and manifest
      // tags. The user gets a dialog instead of an empty removal screen.
      if (permEntries.isEmpty() && imageReplaces.isEmpty() && 
          selectedEntries.isEmpty()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(R.string.no_removing_selected);
        builder.setPositiveButton(android.R.string.ok, new EmptyClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
      } else {
        launchRemoveActivity();
      }
    } else if (viewId == R.id.iv_app_copy) {
      AppListActivity.openAppSettings(this, packagePath);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Before API 16 full screen is set with window flags; later versions use the system UI flag
    // and also hide any action bar.
    if (Build.VERSION.SDK_INT < 16) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
      // Hide the action bar
      ActionBar actionbar = getActionBar();
      if (actionbar != null)
        actionbar.hide();
    }
    setContentView(R.layout.activity_apk_permlist);
    // A restored state holds only the path for its mode, as onSaveInstanceState writes it, so the
    // packagePath check below picks the same mode again.
    if (savedInstanceState != null) {
      apkPath = savedInstanceState.getString("apkPath");
      packagePath = savedInstanceState.getString("packagePath");
    } else {
      Intent intent = getIntent();
      Uri data = intent.getData();
      // Resolve the file path of the given uri
      if (data != null) {
        String file;
        if (this != null && data != null) {
          // Document URIs exist from API 19 on, and each provider authority encodes its file
          // differently.
          if (Build.VERSION.SDK_INT >= 19
              && DocumentsContract.isDocumentUri(this, data)) {
            if ("com.android.externalstorage.documents".equals(data
                .getAuthority())) {
              String docId = DocumentsContract.getDocumentId(data);
              // For example "primary:Download/a.apk" gives the external storage directory plus
              // "/Download/a.apk", and "1A2B-3C4D:a.apk" gives "/storage/1A2B-3C4D/a.apk".
              String[] split = docId.split(":");
              // External storage document ids have the form "volume:relative/path". The primary
              // volume is the external storage directory; another one is mounted under /storage.
              // An id without a colon makes split[1] throw.
              file = ("primary".equalsIgnoreCase(split[0])
                  ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + split[0])
                  + "/" + split[1];
            } else if ("com.android.providers.downloads.documents"
                .equals(data.getAuthority())) {
              // For example "raw:/sdcard/a.apk" gives "/sdcard/a.apk", "msf:42" looks up row 42 in
              // the external files table, and a plain "42" is looked up under the public downloads
              // URI. Any other id makes Long.valueOf throw.
              String id = DocumentsContract.getDocumentId(data);
              // Newer versions give "raw:" and the file path, or "msf:" and a media store id, in
              // place of a download's number.
              if (id.startsWith("raw:")) {
                file = id.substring(4);
              } else if (id.startsWith("msf:")) {
                file = PathResolver.resolvePath(this, MediaStore.Files.getContentUri("external"),
                    "_id=?", new String[] { id.substring(4) });
              } else {
                Uri contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), Long
                        .valueOf(id));
                file = PathResolver.resolvePath(this, contentUri, null, null);
              }
            } else if ("com.android.providers.media.documents"
                .equals(data.getAuthority())) {
              String docId = DocumentsContract.getDocumentId(data);
              // Media ids read "type:number"; "image:17" looks up _id 17 in the external images
              // table. A type other than image, video or audio leaves contentUri null.
              String[] split = docId.split(":");
              String type = split[0];
              Uri contentUri = null;
              if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
              } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
              } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
              }
              final String selection = "_id=?";
              final String[] selectionArgs = new String[] { split[1] };
              file = PathResolver.resolvePath(this, contentUri, selection, selectionArgs);
            } else {
              file = null;
            }
          } else if ("content".equalsIgnoreCase(data.getScheme())) {
            if ("com.google.android.apps.photos.content"
                .equals(data.getAuthority())) {
              // For this authority the last path segment of the URI is used as the file path.
              file = data.getLastPathSegment();
            } else {
              file = PathResolver.resolvePath(this, data, null, null);
            }
          } else if ("file".equalsIgnoreCase(data.getScheme())) {
            file = data.getPath();
          } else {
            file = null;
          }
        } else {
          file = null;
        }
        // A URI that can't be resolved leaves apkPath null, and the extras are tried next.
        apkPath = file;
      }
      if (apkPath == null) {
        apkPath = IntentExtras.getString(intent, "apkPath");
      }
      // Read even when a data URI supplied the path; a non-null value switches to installed-app
      // mode.
      packagePath = IntentExtras.getString(intent, "packagePath");
    }

    // -------------------------------------------------------------------
    // Package path exists, then it's an installed package.
    // -------------------------------------------------------------------
    if (packagePath != null) {
      apkMode = false;
      // packagePath is used directly as the package name.
      String packageName = packagePath;

      PackageManager pm = getPackageManager();
      ApplicationInfo packageInfo;

      try {
        packageInfo = pm.getApplicationInfo(packageName, 0);
        // The installed archive path replaces any path from the intent.
        apkPath = packageInfo.publicSourceDir;

        appInfo = new AppInfo();
        // selected marks a system app here, and onCreate hides the remove button for such apps.
        appInfo.selected = (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        appInfo.icon = packageInfo.loadIcon(pm);
        appInfo.name = packageInfo.loadLabel(pm).toString();
        appInfo.packageName = packageName;
      } catch (PackageManager.NameNotFoundException e) {
        // An unknown package leaves appInfo null, so onCreate finishes a few steps later.
        e.printStackTrace();
      }
    }
    // -------------------------------------------------------------------
    // No package path provided, then it's an APK file. We do not show
    // the App Copy button in this case.
    // -------------------------------------------------------------------
    else {
      apkMode = true;
      try {
        // Load Apk information
        String apkFile = apkPath;

        AppInfo ai;

        // PackageParser is not a public API, so it is reached by reflection. From API 21 it has a
        // no-argument constructor and parsePackage(File, int); older versions take the archive
        // path in the constructor and need display metrics in parsePackage.
        if (Build.VERSION.SDK_INT > 20) {
          Class<?> cl = Class.forName("android.content.pm.PackageParser");
          Constructor<?> ctor = cl.getConstructor();
          Object obj = ctor.newInstance();
          Method m = cl.getDeclaredMethod("parsePackage", File.class, int.class);
          Object pkg = m.invoke(obj, new File(apkFile), 0);

          Field appInfoFld = pkg.getClass().getDeclaredField("applicationInfo");
          ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkg);

          // An AssetManager that points at the archive, wrapped in Resources with this app's
          // metrics and configuration, resolves the archive's own label and icon ids.
          Class<?> assetCls = Class.forName("android.content.res.AssetManager");
          Constructor<?> assetCtor = assetCls.getConstructor();
          Object assetObj = assetCtor.newInstance();
          Method assetMth = assetCls.getDeclaredMethod("addAssetPath", String.class);
          assetMth.invoke(assetObj, apkFile);

          // Create a new resource instance, then we can utilize API getDrawable directly
          Resources res = getResources();
          Resources newRes = Resources.class.getConstructor(assetObj.getClass(),
              res.getDisplayMetrics().getClass(), res.getConfiguration().getClass())
              .newInstance(assetObj, res.getDisplayMetrics(), res.getConfiguration());

          CharSequence appName = null;
          // The label comes from the resource when labelRes is set and falls back to
          // nonLocalizedLabel; when both are missing the name becomes an empty string.
          if (info.labelRes != 0)
            appName = newRes.getText(info.labelRes);
          if (appName == null) {
            appName = info.nonLocalizedLabel;
          }

          Drawable appIcon = null;
          if (info.icon != 0) {
            appIcon = newRes.getDrawable(info.icon);
          }

          ai = new AppInfo();
          ai.name = appName != null ? appName.toString() : "";
          ai.packageName = info.packageName;
          ai.icon = appIcon;

        } else {
          Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
          Constructor<?> constructor = packageParserClass.getConstructor(String.class);
          Object parserObj = constructor.newInstance(apkFile); 
          
          DisplayMetrics metrics = new DisplayMetrics();
          // Default metrics are enough here, because only the package's application info is used.
          metrics.setToDefaults();
          Method parsePackageMethod = packageParserClass.getDeclaredMethod("parsePackage", 
              File.class, String.class, DisplayMetrics.class, int.class);
          Object pkg = parsePackageMethod.invoke(parserObj, new File(apkFile), apkFile, metrics, 0);
          
          Field appInfoFld = pkg.getClass().getDeclaredField("applicationInfo");
          ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkg);

          Class<?> assetCls = Class.forName("android.content.res.AssetManager");
          Constructor<?> assetCtor = assetCls.getConstructor();
          Object assetObj = assetCtor.newInstance();
          Method assetMth = assetCls.getDeclaredMethod("addAssetPath", String.class);
          assetMth.invoke(assetObj, apkFile);

          // Create a new resource instance, then we can utilize API getDrawable directly
          Resources res = getResources();
          Resources newRes = Resources.class.getConstructor(assetObj.getClass(), res.
              getDisplayMetrics().getClass(), res.getConfiguration().getClass()).
              newInstance(assetObj, res.getDisplayMetrics(), res.getConfiguration());

          CharSequence appName = null;
          if (info.labelRes != 0)
            appName = newRes.getText(info.labelRes);
          if (appName == null) {
            appName = info.nonLocalizedLabel;
          }

          Drawable appIcon = null;
          if (info.icon != 0) {
            appIcon = newRes.getDrawable(info.icon);
          }

          ai = new AppInfo();
          ai.name = appName != null ? appName.toString() : "";
          ai.packageName = info.packageName;
          ai.icon = appIcon;
        }

        appInfo = ai;

      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    // Created before the appInfo check, so onDestroy has a banner to destroy even when the screen
    // finishes early.
    adBanner = AdBanner.create(this, R.id.adview);

    if (appInfo == null) {
      finish();
      return;
    }

    scanner = new ManifestScanner(this);
    statusMessenger = new StatusMessenger(this);
    statusMessenger.start();

    cursorView = (ImageView) findViewById(R.id.iv_cursor);
    // Centers the cursor image under the first of three equal tabs. For example, a 1080-pixel
    // screen gives tabWidth 360, and a 120-pixel cursor gives an offset of 120.
    int cursorWidth = BitmapFactory.decodeResource(getResources(),
      R.drawable.cursor).getWidth();
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    int tabWidth = screenWidth / 3;
    int offset = (tabWidth - cursorWidth) / 2;

    Matrix matrix = new Matrix();
    matrix.postTranslate(offset, 0);
    cursorView.setImageMatrix(matrix);

    tabBar = (LinearLayout) findViewById(R.id.tab_bar);
    tabFirst = (TextView) findViewById(R.id.tab_first);
    tabSecond = (TextView) findViewById(R.id.tab_second);
    tabThird = (TextView) findViewById(R.id.tab_third);
    // Kept hidden until setContentVisible(true) fills the pages.
    tabBar.setVisibility(View.INVISIBLE);
    tabFirst.setOnClickListener(this);
    tabSecond.setOnClickListener(this);
    tabThird.setOnClickListener(this);

    if (appInfo != null) {
      ImageView icon = (ImageView) findViewById(R.id.iv_app_icon);
      icon.setImageDrawable(appInfo.icon);
      TextView appName = (TextView) findViewById(R.id.tv_app_name);
      appName.setText(appInfo.name);
    }
    Button btnLeft = (Button) findViewById(R.id.btn_left);
    btnLeft.setOnClickListener(this);
    if (!apkMode) {
      // For an installed app the left button just closes the screen, so its label reads back.
      btnLeft.setText(R.string.back);
    }

    removeButton = (Button) findViewById(R.id.btn_remove);
    if (!apkMode) {
      // System apps get no remove button; for other installed apps the button text changes to the
      // remove-app string.
      if (appInfo.selected) {
        removeButton.setVisibility(View.GONE);
      } else {
        removeButton.setText(R.string.remove_apk);
      }
    }
    // Disabled until setContentVisible(true) has attached the adapters that the button's click
    // handler reads.
    removeButton.setEnabled(false);
    removeButton.setOnClickListener(this);

    ImageView copyIcon = (ImageView) findViewById(R.id.iv_app_copy);
    // Copying app settings needs an installed package, so the icon is hidden for a bare APK.
    if (apkMode) {
      copyIcon.setVisibility(View.GONE);
    } else {
      copyIcon.setOnClickListener(this);
    }

    pager = (ViewPager) findViewById(R.id.vPager);
    pageViews = new ArrayList();
    LayoutInflater inflater = getLayoutInflater();
    pageFirst = inflater.inflate(R.layout.layout_permission, null);
    pageSecond = inflater.inflate(R.layout.layout_dynamic, null);
    pageThird = inflater.inflate(R.layout.layout_manifest, null);
    // The page order is permissions, images, manifest, which matches tab indices 0, 1 and 2 in
    // onClick and updateTabColors.
    pageViews.add(pageFirst);
    pageViews.add(pageSecond);
    pageViews.add(pageThird);

    pager.setAdapter(new PagePagerAdapter(this, pageViews));
    pager.setCurrentItem(0);

    pager.setOnPageChangeListener(new PageChangeListener(this));
  }

  @Override
  public void onDestroy() {
    // Safe even after an early finish, since the banner is created before the appInfo check.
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

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saves only the key for the current mode, so that on restore a non-null packagePath alone
    // selects installed-app mode.
    if (apkMode) {
      outState.putString("apkPath", apkPath);
    } else {
      outState.putString("packagePath", appInfo.packageName);
    }
    super.onSaveInstanceState(outState);
  }

}
