package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's AdSize (outside code): a = the banner size. */
public final class AdSize {
	public static final AdSize a = new AdSize();
}
