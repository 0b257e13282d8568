/*
 * Declares a static method that accepts a context and does nothing.
 */
package com.zenbevio.cp;

import android.content.Context;

public class c_2 {
    public static void c(final Context context) {
    }
}
