package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's AdListener (outside code): a() = an ad has loaded. */
public abstract class a_2 {
	public void a() {
	}
}
