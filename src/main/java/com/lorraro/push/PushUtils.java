package com.lorraro.push;

import android.content.Context;

import org.lorralix.util.PackageUtil;

public class PushUtils {

    /**
     * The manifest's application meta-data value for key (the push api_key), or null.
     */
    public static String getMetaValue(Context context, String key) {
        return PackageUtil.getApplicationData(context, key);
    }
}
