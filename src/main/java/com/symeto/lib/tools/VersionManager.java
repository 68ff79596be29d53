/*
 * Compares a NewVersionInfo's version code with the installed package's versionCode, which is read
 * from PackageManager on every call.
 */
package com.symeto.lib.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether an available version is newer than the installed app.
 */
public class VersionManager {
    private Context mContext;

    public VersionManager(Context context) {
        mContext = context;
    }

    /** True when info's version code is above the installed app's versionCode. */
    public boolean isNewer(NewVersionInfo info) {
        try {
            return info.mVersionCode > mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the app's own package cannot be found; nothing is then offered as
            // newer.
            return false;
        }
    }
}
