/*
 * Empty marker interface; a_2 stores its b_2 through this type.
 */
package com.google.android.gms.a;

public interface e_2 {
}
