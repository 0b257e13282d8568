/*
 * Groups nested interfaces that each extend common.data.c_2 and declare no methods of their own,
 * so each one only adds a distinct type name. b_2 nests two further such interfaces.
 */
package com.google.android.gms.plus.a.b;

public interface a_2 extends com.google.android.gms.common.data.c_2 {
    public interface a_3 extends com.google.android.gms.common.data.c_2 {
    }

    /**
     * Its nested interfaces also extend c_2 directly rather than b_2 itself.
     */
    public interface b_2 extends com.google.android.gms.common.data.c_2 {
        public interface b_3 extends com.google.android.gms.common.data.c_2 {
        }

        public interface a_3 extends com.google.android.gms.common.data.c_2 {
        }
    }

    public interface c_2 extends com.google.android.gms.common.data.c_2 {
    }

    public interface d_2 extends com.google.android.gms.common.data.c_2 {
    }

    public interface e_2 extends com.google.android.gms.common.data.c_2 {
    }

    public interface f_2 extends com.google.android.gms.common.data.c_2 {
    }

    public interface g extends com.google.android.gms.common.data.c_2 {
    }
}
