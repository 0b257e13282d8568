package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's AdSize (outside code): BANNER = the banner size. */
public final class AdSize {
	/**
	 * Carries no dimensions here; the real BANNER is 320x50.
	 */
	public static final AdSize BANNER = new AdSize();
}
