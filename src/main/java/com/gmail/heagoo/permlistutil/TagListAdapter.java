/*
 * Backs a list view with a decoded manifest text file, one XmlTag per line. Each line is paired
 * with the lines where its element opens and closes. getView indents each line by its nesting
 * count and strikes through lines marked removed. Tapping the text gets a ShowDialogListener for
 * the tag, and the remove button gets a RemoveTagListener. accept first asks the wrapped filter,
 * and only if the filter agrees does it mark every line from openMark to closeMark as removed and
 * redraw.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.axml.ManifestParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * One row a line of the decoded manifest. Tapping a row shows its tag's dialog; the remove button
 * asks the filter, and the lines of an accepted tag are shown as removed.
 */
final class TagListAdapter extends BaseAdapter implements ItemFilter {
	Activity activity;
	private final ItemFilter filter;
	private final List<XmlTag> tags = new ArrayList<XmlTag>();
	/**
	 * Holds one flag per line, indexed like tags. It is sized only after the file is read, so its
	 * length matches getCount.
	 */
	private boolean[] removed;

	TagListAdapter(Activity activity, String manifestPath, ItemFilter filter) {
		this.activity = activity;
		this.filter = filter;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(manifestPath), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each XmlTag's line index is its position in tags, and the open and close marks
				// set below refer to those positions.
				tags.add(new XmlTag(tags.size(), line, ManifestParser.INDENT));
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Pair each end tag with its start tag; a self-closing tag opens and closes on its line.
		List<XmlTag> open = new ArrayList<XmlTag>();
		for (XmlTag tag : tags) {
			if (tag.text.startsWith("</")) {
				XmlTag start = open.remove(open.size() - 1);
				start.closeMark = tag.lineIndex;
				tag.openMark = start.openMark;
				tag.closeMark = tag.lineIndex;
			} else {
				tag.openMark = tag.lineIndex;
				// Lines ending in "/>" and lines not starting with "<" open and close on their own
				// line, so they are never pushed.
				if (tag.text.endsWith("/>") || !tag.text.startsWith("<")) {
					tag.selfClosing = true;
					tag.closeMark = tag.lineIndex;
				} else {
					open.add(tag);
				}
			}
		}
		removed = new boolean[tags.size()];
	}

	@Override
	public final boolean accept(XmlTag tag) {
		if (!filter.accept(tag)) {
			return false;
		}
		for (int i = tag.openMark; i <= tag.closeMark; i++) {
			removed[i] = true;
		}
		notifyDataSetChanged();
		return true;
	}

	final void removeTag(XmlTag tag) {
		accept(tag);
	}

	@Override
	public final int getCount() {
		return tags.size();
	}

	@Override
	public final Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_tag, parent, false);
		}
		XmlTag tag = tags.get(position);
		TextView lineView = (TextView) convertView.findViewById(R.id.tv_tag_line);
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < tag.nestingCount; i++) {
			indent.append(ManifestParser.INDENT);
		}
		lineView.setText(indent + tag.text);
		// The lines of a removed tag are struck through.
		if (removed[position]) {
			lineView.setPaintFlags(lineView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			lineView.setPaintFlags(lineView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		lineView.setOnClickListener(new ShowDialogListener(this, tag));
		convertView.findViewById(R.id.btn_remove_tag).setOnClickListener(new RemoveTagListener(this, tag));
		return convertView;
	}
}
