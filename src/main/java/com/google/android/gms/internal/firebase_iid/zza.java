/*
 * Holds one process-wide instance in a volatile static field, returned by zza.
 */
package com.google.android.gms.internal.firebase_iid;

import unnamed.DefaultIidImpl;

public final class zza {

    public static volatile zzb a = new DefaultIidImpl(null);

    public static zzb zza() {
        return a;
    }

}
