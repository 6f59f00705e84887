package unnamed;

import com.google.android.gms.internal.firebase_iid.zzb;

/**
 * The zzb that firebase_iid.zza holds unless something replaces it.
 */
public final class DefaultIidImpl implements zzb {
   /** The argument carries nothing; zza passes null. */
   public DefaultIidImpl(Void unused) {
   }
}
