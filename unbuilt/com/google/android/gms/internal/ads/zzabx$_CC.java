/*
 * Supplies an empty static body for zzC, so every argument it receives is ignored.
 */
package com.google.android.gms.internal.ads;

public final class zzabx$_CC {
    public static void $default$zzC(zzabx instance, zzacb item, long first, long second, int value) {
    }
}
