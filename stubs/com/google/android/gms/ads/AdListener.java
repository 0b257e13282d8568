package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's AdListener (outside code): onAdLoaded() = an ad has loaded. */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
