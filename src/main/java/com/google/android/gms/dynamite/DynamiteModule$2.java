/*
 * Forwards each interface call to DynamiteModule statics as DynamiteModule$1 does, but sends
 * loading and the third query to different targets.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

final class DynamiteModule$2 implements DynamiteModule$zzb$zza{
    @Override
    public final int zzA(Context context, String name){
        return DynamiteModule.zzA(context, name);
    }

    @Override
    public final DynamiteModule zza(Context context, String name, int version) throws DynamiteModule$zza{
        return DynamiteModule.access$3100(context, name, version);
    }

    @Override
    public final int zzb(Context context, String name, boolean enforceRemote) throws DynamiteModule$zza{
        // The third query calls zzc rather than zzb, so a DynamiteModule$zza thrown there reaches
        // the caller.
        return DynamiteModule.zzc(context, name, enforceRemote);
    }
}
