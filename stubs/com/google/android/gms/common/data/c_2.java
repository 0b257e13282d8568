package com.google.android.gms.common.data;

/** Stand-in for Google Play services' data interface that the Plus person model's interfaces extend; outside code. */
public interface c_2 {
}
