/*
 * Exposes the build's version name, read from the generated BuildConfig, through one static
 * getter.
 */
package com.belnelia.idolclock.util;

import com.belnelia.idolclock.BuildConfig;

/**
 * 版本信息
 */
public class VersionUtils {

    /**
     * 当前版本名，如 1.0.3
     */
    public static String getPackageName() {
        return BuildConfig.VERSION_NAME;
    }
}
