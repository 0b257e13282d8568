package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's AdView (outside code): a view that shows nothing and tells its listener
 * at once that an ad has loaded.
 */
public final class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * The real AdView calls onAdLoaded only after loadAd fetches an ad.
	 */
	public void setAdListener(AdListener listener) {
		listener.onAdLoaded();
	}
}
