package com.gmail.heagoo.apkpermremover.util;

import android.content.Intent;
import android.os.Bundle;

public final class IntentExtras {
    
    /** Puts a single string extra into the intent through a bundle.
     */
    public static void putStringExtra(Intent intent, String name, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(name, value);
        intent.putExtras(bundle);
    }
}
