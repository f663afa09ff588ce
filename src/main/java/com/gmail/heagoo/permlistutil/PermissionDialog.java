package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.R;

/**
 * Creates the dialog which shows the detail information of a permission.
 *
 */
public final class PermissionDialog {
	
	XmlTag tag;
	ItemFilter remover;
	Dialog dialog;
	
	/**
	 * The same remover that decides removal later receives the tag from the remove button.
	 */
	public static PermissionDialog create(XmlTag tag, ItemFilter remover) {
		PermissionDialog d = new PermissionDialog();
		d.tag = tag;
		d.remover = remover;
		return d;
	}	
	
	// Create this dialog.
	public final Dialog buildDialog(Activity activity) {
		Resources res = activity.getResources();
		
		LayoutInflater inflater = activity.getLayoutInflater();
		View rootView = inflater.inflate(R.layout.dialog_tag_detail, null, false);
		
		// Show the tag content.
		TextView tv = (TextView) rootView.findViewById(R.id.tv_tag_text);
		String text = tag.text;
		tv.setText(text);
		
		tv = (TextView) rootView.findViewById(R.id.tv_tag_description);
		tv.setText(TagDescriptions.describe(tag.getTagName()));		
		
		// The remove button. Closes the dialog when the tag is accepted.
		TextView btn = (TextView) rootView.findViewById(R.id.btn_remove);
		btn.setClickable(true);
		btn.setOnClickListener(new CloseDialogListener(this, activity));

		// The search button. Use Google Search to load related information.
		btn = (TextView) rootView.findViewById(R.id.btn_search);
		
		String keyName = null;
		// Parse the permission's name
		String tagText = tag.text;
		// For android:name="android.permission.READ_SMS" the key becomes
		// android.permission.READ_SMS. A missing closing quote takes the rest of the text.
		int idStart = tagText.indexOf("android:name=\"");
		if (idStart != -1) {
			idStart += "android:name=\"".length();
			int idEnd = tagText.indexOf("\"", idStart);
			if (idEnd != -1)
				keyName = tagText.substring(idStart, idEnd);
			else
				keyName = tagText.substring(idStart);
		}
		
		// If permission's name can not be found, use the tag name instead.
		if (keyName == null || keyName.startsWith(".")) {
			keyName = "AndroidManifest " + tag.getTagName();
		}
		
		btn.setText(res.getString(R.string.search) + " " 
				+ keyName);		
		btn.setOnClickListener(new SearchClickListener(this, keyName, activity));
		
		// Close the dialog.
		btn = (TextView) rootView.findViewById(R.id.btn_dismiss);
		btn.setOnClickListener(new DismissDialogListener(this));
		
		dialog = new Dialog(activity, R.style.DialogTheme);
		dialog.setContentView(rootView);
		return dialog;
	}	
}
