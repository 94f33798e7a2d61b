// Stand-in for the app engine's WeChat module helpers; the engine itself can't be had.
package com.uzmap.pkg.uzmodules.uzWx.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

    // The WeChat app id, from the meta-data wx_appid in the app's manifest.
    public static String getAppId(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("wx_appid");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
