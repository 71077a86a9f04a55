/*
 * Holds two empty static bodies plus zzad, a test on the low three bits of flags.
 */
package com.google.android.gms.internal.ads;

public final class zzne$_CC {
    public static void $default$zzv(zzne instance, zznd item) {
    }

    public static void $default$zzw(zzne instance) {
    }

    public static boolean zzad(int flags, boolean condition) {
        int lowBits = flags & 7;
        // Low bits 4 always pass, and 3 passes only with condition true; for example, flags 11
        // gives 3.
        if (lowBits != 4) {
            return condition && lowBits == 3;
        }
        return true;
    }
}
