package com.gmail.heagoo.apkpermremover;

public final class ResourceIds {
    // Raw resource id
    public static final int signKey = R.raw.signkey;
}
