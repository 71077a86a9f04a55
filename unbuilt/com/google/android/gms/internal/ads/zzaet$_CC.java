/*
 * Supplies four empty static bodies taking a zzaet instance, plus a zzbv item for zzd; none of
 * them does anything.
 */
package com.google.android.gms.internal.ads;

public final class zzaet$_CC {
    public static void $default$zza(zzaet instance) {
    }

    public static void $default$zzb(zzaet instance) {
    }

    public static void $default$zzc(zzaet instance) {
    }

    public static void $default$zzd(zzaet instance, zzbv item) {
    }
}
