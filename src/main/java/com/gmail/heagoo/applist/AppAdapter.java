/*
 * Backs a ListView of apps. setApps fills a private list with copies of the given AppInfo objects,
 * and the count and item methods read that list, all while synchronized on the list itself.
 * getView builds or reuses a row, sets the label and its colour, and asks the AppActionListener to
 * fill the detail text. getAppsCopy gives click handlers a snapshot whose positions match the rows
 * last set.
 */
package com.gmail.heagoo.applist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppAdapter extends BaseAdapter {

	/**
	 * Also serves as the lock: each method here that reads or writes it synchronizes on this list.
	 */
	public List apps;

	private Context context;

	private AppActionListener listener;

	public AppAdapter(Context context, AppActionListener listener) {
		this.apps = new ArrayList();
		this.context = context;
		this.listener = listener;
	}

	public final List getAppsCopy() {
		synchronized (this.apps) {
			List copy = new ArrayList();
			copy.addAll(this.apps);
			return copy;
		}
	}

	/**
	 * Each entry is copied, so fields set later on the caller's objects, such as an icon loaded
	 * afterwards, only show after the next setApps.
	 */
	public final void setApps(List appList) {
		synchronized (this.apps) {
			this.apps.clear();
			Iterator it = appList.iterator();
			while (it.hasNext()) {
				AppInfo ai = (AppInfo) it.next();
				this.apps.add(new AppInfo(ai));
			}
		}
	}

	protected final AppActionListener getListener() {
		return this.listener;
	}

	public final int getCount() {
		synchronized (this.apps) {
			return this.apps.size();
		}
	}

	public final Object getItem(int position) {
		synchronized (this.apps) {
			return this.apps.get(position);
		}
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		AppInfo ai = (AppInfo) getItem(position);
		// A null item yields no view.
		if (ai == null)
			return ret;

		AppViewHolder holder = null;
		if (convertView == null) {
			ret = LayoutInflater.from(this.context).inflate(R.layout.item_app, null);
			holder = new AppViewHolder();
			holder.icon = ((ImageView) ret.findViewById(R.id.app_icon));
			holder.nameView = ((TextView) ret.findViewById(R.id.app_name));
			holder.detailView = ((TextView) ret.findViewById(R.id.app_detail));
			holder.extraView = ((TextView) ret.findViewById(R.id.app_extra));
			ret.setTag(holder);
		} else {
			ret = convertView;
			holder = (AppViewHolder) convertView.getTag();
		}

		// Any failure while filling the row is printed, and the row is still returned, possibly
		// only partly filled.
		try {
			holder.nameView.setText(ai.label);

			// System apps get one name colour and user apps another; rows are recycled, so both
			// branches must set a colour.
			if (ai.system) {
				holder.nameView.setTextColor(0xfff75343);
			} else {
				holder.nameView.setTextColor(0xff0028c6);
			}

			this.listener.updateDetail(ai, holder.detailView);

			if (ai.icon != null)
				holder.icon.setImageDrawable(ai.icon);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

}
