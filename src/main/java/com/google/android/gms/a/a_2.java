/*
 * Abstract base holding a b_2 built with a reference back to itself.
 */
package com.google.android.gms.a;

public abstract class a_2 {
    private final e_2 a = new b_2(this);
}
