/*
 * Implements e_2 while keeping a fixed reference to its owning a_2.
 */
package com.google.android.gms.a;

final class b_2 implements e_2 {
    final a_2 a;

    b_2(a_2 a) {
        this.a = a;
    }
}
