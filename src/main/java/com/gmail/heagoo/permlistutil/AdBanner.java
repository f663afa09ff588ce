/*
 * Shows a banner ad in an activity's LinearLayout, reaching the Google Mobile Ads classes only
 * through reflection, so no compile-time reference to them is needed. The private constructor does
 * all the work in order: skip ad-free packages, pick an ad unit id by package prefix, create and
 * size the view, add it to the container, then load a default request. pause, resume and destroy
 * forward to the view and do nothing while it is null.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A AD banner class.
 *
 */
public final class AdBanner {
	/**
	 * Stays null for ad-free packages or if creating the view throws; a failure in any later step
	 * leaves it set.
	 */
	private Object adView;
	
	private AdBanner(Activity activity, int containerId) {
		String pkgName = activity.getPackageName();
		if (PackageUtils.isAdFree(pkgName)) {
			return;
		}
		
		// Packages matching neither prefix pass null to setAdUnitId.
		String adUnitId = null;
		if (pkgName.startsWith("com.example.pmaster")) {
			adUnitId = "YOUR_PMASTER_AD_UNIT_ID";
		} else if (pkgName.startsWith("com.example.apkpermremover")) {
			adUnitId = "YOUR_APKPERMREMOVER_AD_UNIT_ID";
		}
		
		try {
			// Create the adView.		
			adView = ReflectUtils.newInstance("com.google.android.gms.ads.AdView",
					new Class[] { Context.class }, new Object[] { activity });
			ReflectUtils.invokeMethod("com.google.android.gms.ads.AdView", "setAdUnitId", adView,
					new Class[] { String.class },
					new Object[] { adUnitId });
			Object adSize = ReflectUtils.getStaticField("com.google.android.gms.ads.AdSize", 
					"BANNER");
			ReflectUtils.invokeMethod("com.google.android.gms.ads.AdView", "setAdSize", adView, 
					new Class[] { adSize.getClass() }, new Object[] { adSize });
			
			// A missing view, or one that is not a LinearLayout, throws into the catch below.
			LinearLayout container = (LinearLayout) activity
					.findViewById(containerId);
			container.addView((View) adView);
			
			Object builder = Class.forName("com.google.android.gms.ads.AdRequest$Builder").newInstance();
			Object adRequest = ReflectUtils.invokeMethod("com.google.android.gms.ads.AdRequest$Builder", "build", 
					builder, new Class[0], new Object[0]);
			ReflectUtils.invokeMethod("com.google.android.gms.ads.AdView", "loadAd", adView, new Class[] {adRequest.getClass() }, new Object[] { adRequest });
		}
		catch (Exception e) {
			 // Failures are only printed; create still returns the banner.
			 e.printStackTrace();
		}
	}
	
	public static AdBanner create(Activity activity, int containerId) {
		return new AdBanner(activity, containerId);
	}

	public final void pause() {
		if (adView != null) {
			ReflectUtils.invokeMethod("com.google.android.gms.ads.AdView", "pause", adView, new Class[0], new Object[0]);
		}
	}
	
	public final void resume() {
		if (adView != null) {
			ReflectUtils.invokeMethod("com.google.android.gms.ads.AdView", "resume", adView, new Class[0], new Object[0]);
		}
	}
	
	public final void destroy() {
		if (adView != null) {
			ReflectUtils.invokeMethod("com.google.android.gms.ads.AdView", "destroy", adView, new Class[0], new Object[0]);
		}
	}
}
