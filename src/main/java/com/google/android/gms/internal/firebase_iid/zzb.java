package com.google.android.gms.internal.firebase_iid;

/**
 * What zza holds and hands out; no code calls a member of it, so it declares none.
 */
public interface zzb {
}
