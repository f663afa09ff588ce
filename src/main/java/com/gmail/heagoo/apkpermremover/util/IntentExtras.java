package com.gmail.heagoo.apkpermremover.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class IntentExtras {
    
    /** Puts a single string extra into the intent through a bundle.
     */
    public static void putStringExtra(Intent intent, String name, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(name, value);
        intent.putExtras(bundle);
    }

    /** Returns null when the intent carries no extras, as a VIEW intent from another app.
     */
    public static String getString(Intent intent, String name) {
        Bundle bundle = intent.getExtras();
        return bundle != null ? bundle.getString(name) : null;
    }

    /** Puts a string map as two string lists, name + "_keys" and name + "_values", paired by index.
     */
    public static void putMap(Intent intent, String name, Map map) {
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            keys.add((String) entry.getKey());
            values.add((String) entry.getValue());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(name + "_keys", keys);
        bundle.putStringArrayList(name + "_values", values);
        intent.putExtras(bundle);
    }
}
