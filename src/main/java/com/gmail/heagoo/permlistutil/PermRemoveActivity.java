/*
 * Screen that hands an APK to a DataLoaderThread and then installs the result. onCreate reads the
 * paths, the sections to remove as "left,right" strings and optional image replacements from the
 * intent, starts the loader and shows a loading layout. onRemovalFinished receives the outcome and
 * records the app in the history database. It then either installs the output and finishes, or,
 * when the installed app's signature differs from an embedded certificate, shows the content
 * layout with confirm, save and cancel buttons. The alreadyModified flag and the sections survive
 * recreation through onSaveInstanceState, so the loader is not started twice.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.apkpermremover.util.IntentExtras;
import com.gmail.heagoo.common.Section;
import com.gmail.heagoo.common.StreamUtils;
import com.gmail.heagoo.permlistutil.history.HistoryDatabase;
import com.gmail.heagoo.permlistutil.history.HistoryRecord;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class PermRemoveActivity extends Activity {
	
	/**
	 * Set once onRemovalFinished runs, whatever the result; it is saved as "YES" so that a
	 * recreated activity skips the loader and shows the buttons.
	 */
	private boolean alreadyModified = false;
	
	/**
	 * Compared with "1"; any other value makes onRemovalFinished copy apkPath into the data
	 * directory before recording history.
	 */
	private String isApk;
	
	String apkPath;
	
	String packagePath;
	
	/**
	 * Holds Section objects parsed from "left,right" strings in onCreate and turned back into such
	 * strings by onSaveInstanceState.
	 */
	ArrayList removingSections;
	
	DataLoaderThread dataLoader;
	
	String outApkPath;
	
	ProgressTracker progressTracker;
	
	/**
	 * Filled only from the launching intent's paired key and value lists; stays null when either
	 * list is absent.
	 */
	Map imageReplaces;

	private LinearLayout loadingLayout;
	private LinearLayout contentLayout;
	
	/**
	 * Called only once the content layout is visible, either after a signature conflict or when
	 * restoring a finished job.
	 */
	private void setupButtons() {
		View btn = findViewById(R.id.btn_confirm);
		btn.setOnClickListener(new ConfirmClickListener(this));
		
		btn = findViewById(R.id.btn_save);
		btn.setOnClickListener(new SaveClickListener(this));
		
		btn = findViewById(R.id.btn_cancel);
		btn.setOnClickListener(new CancelClickListener(this));
	}
	
	private void installApk(String path) {
		// A missing unknown-sources setting reads as 0 and so counts as disabled.
		if (Settings.Secure.getInt(getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 0) {
			
			Toast.makeText(this, R.string.enable_unknown_sources, Toast.LENGTH_LONG).show();
			// On this path nothing is installed, yet onRemovalFinished still finishes the activity
			// afterwards.
			try {
	            Intent intent = new Intent();
	            // API 14 and up opens the security settings page; older versions open the
	            // manage-applications page.
	            if (Build.VERSION.SDK_INT >= 14) {
	                intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
	            } else {
	                intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
	            }
	            startActivity(intent);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		} else {
			// Result code 1000 is set before the file is handed to ApkInstaller.
			setResult(1000);
			ApkInstaller.install(this, path);
		}
	}
	
	/**
	 * Also assigns loadingLayout and contentLayout, which onRemovalFinished uses directly, so
	 * onCreate must call this first.
	 */
	private void setLoadingState(boolean done) {
		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		if (done) {
			loadingLayout.setVisibility(View.INVISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);
		}
	}	
	
	/**
	 * packagePath is used as a package name here; NameNotFoundException means the package is not
	 * installed.
	 */
	private boolean isPackageInstalled() {
		boolean installed = false;
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packagePath, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}
	
	/**
	 * true means the loader's outputPath holds the new APK; false shows the loader's error message
	 * and finishes.
	 */
	public final void onRemovalFinished(boolean result) {
		if (result) {
			// Get the new file's path.
			outApkPath = dataLoader.outputPath;				
			String targetPath = apkPath;	
			// For example, with packagePath "a.b" the copy goes to dataPath + "a.b.apk"; a failed
			// copy sets targetPath to null, so no history record is written.
			if (!isApk.equals("1")) {
				try {
					String dataPath = FileUtils.getDataPath(this);
					targetPath = dataPath + packagePath + ".apk";													
					FileInputStream in = new FileInputStream(apkPath);
					FileOutputStream out = new FileOutputStream(targetPath);
					// Copy the original APK into the data directory.
					StreamUtils.copyStream(in, out);
				} catch (Exception e) {
					e.printStackTrace();
					targetPath = null;
				}
			}
			// Add a record to the modification history.
			if (targetPath != null) {
				HistoryDatabase hd = new HistoryDatabase(this);
				HistoryRecord hr = new HistoryRecord();
				hr.apkPath = targetPath;
				hr.packageName = packagePath;
				// The timestamp is local time in the default locale, 19 characters long.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				hr.time = sdf.format(new Date());
				// If already has a record about this app, do not insert.
				if (!hd.hasRecord(hr)) {
					hd.insert(hr);
				}
				hd.close();
			}
			// Compare the installed package's signature with the expected certificate.
			boolean sigConflict = false;
			// An app that is not installed cannot conflict, so sigConflict stays false and
			// installation goes ahead.
			if (isPackageInstalled()) {
				String installedSig = PackageUtils.getSignature(getPackageManager(), packagePath);
				// Any installed signature other than this exact hex string, including null, counts
				// as a conflict.
				sigConflict = !"308204a830820390a003020102020900936eacbe07f201df300d06092a864886f70d0101050500308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d301e170d3038303232393031333334365a170d3335303731373031333334365a308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d30820120300d06092a864886f70d01010105000382010d00308201080282010100d6931904dec60b24b1edc762e0d9d8253e3ecd6ceb1de2ff068ca8e8bca8cd6bd3786ea70aa76ce60ebb0f993559ffd93e77a943e7e83d4b64b8e4fea2d3e656f1e267a81bbfb230b578c20443be4c7218b846f5211586f038a14e89c2be387f8ebecf8fcac3da1ee330c9ea93d0a7c3dc4af350220d50080732e0809717ee6a053359e6a694ec2cb3f284a0a466c87a94d83b31093a67372e2f6412c06e6d42f15818dffe0381cc0cd444da6cddc3b82458194801b32564134fbfde98c9287748dbf5676a540d8154c8bbca07b9e247553311c46b9af76fdeeccc8e69e7c8a2d08e782620943f99727d3c04fe72991d99df9bae38a0b2177fa31d5b6afee91f020103a381fc3081f9301d0603551d0e04160414485900563d272c46ae118605a47419ac09ca8c113081c90603551d230481c13081be8014485900563d272c46ae118605a47419ac09ca8c11a1819aa48197308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d820900936eacbe07f201df300c0603551d13040530030101ff300d06092a864886f70d010105050003820101007aaf968ceb50c441055118d0daabaf015b8a765a27a715a2c2b44f221415ffdace03095abfa42df70708726c2069e5c36eddae0400be29452c084bc27eb6a17eac9dbe182c204eb15311f455d824b656dbe4dc2240912d7586fe88951d01a8feb5ae5a4260535df83431052422468c36e22c2a5ef994d61dd7306ae4c9f6951ba3c12f1d1914ddc61f1a62da2df827f603fea5603b2c540dbd7c019c36bab29a4271c117df523cdbc5f3817a49e0efa60cbd7f74177e7a4f193d43f4220772666e4c4d83e1bd5a86087cf34f2dec21e245ca6c2bb016e683638050d2c430eea7c26a1c49d3760a58ab7f1a82cc938b4831384324bd0401fa12163a50570e684d"
						.equals(installedSig);
			}
			if (!sigConflict) {
				installApk(outApkPath);				
				finish();
			} else {
				// These fields were assigned by setLoadingState in onCreate.
				loadingLayout.setVisibility(View.INVISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				
				setupButtons();
			}
		} else {
			Toast.makeText(this, dataLoader.getErrorMessage(), Toast.LENGTH_LONG)
					.show();
			finish();
		}
		
		// Set on both outcomes, so any state saved afterwards marks the job as done.
		alreadyModified = true;
	}
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		// Keeps the screen on while this window is shown, including while the loader runs.
		window.setFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_perm_remove);
		
		ArrayList removingSectionArr;
		// On recreation only the saved fields come back; apkPath and imageReplaces are read only
		// from the intent.
		if (savedInstanceState != null) {
			String s = savedInstanceState.getString("alreadyModified");
			// Any value other than "YES" (case ignored), including a missing key, means the job
			// has not finished.
			if ("YES".equalsIgnoreCase(s)) {
				alreadyModified = true;
			} else {
				alreadyModified = false;
			}
			
			outApkPath = savedInstanceState.getString("outApkPath");
			packagePath = savedInstanceState.getString("packagePath");
			isApk = savedInstanceState.getString("isApk");
			removingSectionArr = savedInstanceState.getStringArrayList("removingSections");
		} else {
			Intent intent = getIntent();
			apkPath = IntentExtras.getString(intent, "apkPath");
			packagePath = IntentExtras.getString(intent, "packagePath");
			isApk = IntentExtras.getString(intent, "isApk");
			
			// getExtras is null when the intent carries no extras, and then no sections are read.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				removingSectionArr = bundle.getStringArrayList("removingSections");
			} else {
				removingSectionArr = null;
			}
			
			bundle = getIntent().getExtras();
			if (bundle != null) {
				ArrayList ks = bundle.getStringArrayList("imageReplaces_keys");
				ArrayList vs = bundle.getStringArrayList("imageReplaces_values");
				// Keys and values pair by index, so vs needs at least ks.size() entries.
				if (ks != null && vs != null) {
					imageReplaces = new HashMap();
					for (int i = 0; i < ks.size(); i++) {
						imageReplaces.put(ks.get(i), vs.get(i));
					}
				}
			}		
		}
		
		removingSections = new ArrayList();
		Iterator it = removingSectionArr.iterator();
		while (it.hasNext()) {
			String s = (String) it.next();
			// For example, "120,348" gives Section(120, 348); a non-numeric part makes
			// Integer.valueOf throw NumberFormatException.
			String[] arr = s.split(",");
			int left = Integer.valueOf(arr[0]).intValue();
			int right = Integer.valueOf(arr[1]).intValue();
			Section section = new Section(left, right);
			
			removingSections.add(section);
		}	
		
	
		progressTracker = new ProgressTracker(this);
				
		// A restored, finished job goes straight to the content and buttons without starting the
		// loader.
		if (alreadyModified) {
			setLoadingState(true);
			setupButtons();
		} else {
			dataLoader = new DataLoaderThread(this);
			dataLoader.start();	
			
			setLoadingState(false);
		}
	}
	
	public void onSaveInstanceState(Bundle outState) {
		// The key is written only when the flag is true; when it is absent, onCreate reads the
		// flag as false.
		if (alreadyModified) {
			outState.putString("alreadyModified", "YES");
		}
		outState.putString("outApkPath", outApkPath);
		outState.putString("packagePath", packagePath);
		outState.putString("isApk", isApk);
		
		// Written in the same "left,right" form that onCreate parses, e.g. Section(120, 348)
		// becomes "120,348".
		ArrayList lst = new ArrayList();
		for (Object o : removingSections) {
			Section section = (Section)o;
			lst.add(section.left + "," + section.right);
		}		
		outState.putStringArrayList("removingSections", lst);
		
		super.onSaveInstanceState(outState);
	}
}
