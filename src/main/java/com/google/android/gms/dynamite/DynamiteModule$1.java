/*
 * Implements the three-method interface by passing each call, arguments unchanged, to a static
 * method of DynamiteModule, and keeps no state of its own.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

final class DynamiteModule$1 implements DynamiteModule$zzb$zza{
    @Override
    public final int zzA(Context context, String name){
        return DynamiteModule.zzA(context, name);
    }

    @Override
    public final DynamiteModule zza(Context context, String name, int version) throws DynamiteModule$zza{
        // Loading goes through access$3000, one of the two targets that set this class apart from
        // DynamiteModule$2.
        return DynamiteModule.access$3000(context, name, version);
    }

    @Override
    public final int zzb(Context context, String name, boolean enforceRemote){
        return DynamiteModule.zzb(context, name, enforceRemote);
    }
}
