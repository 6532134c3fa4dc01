package com.belnelia.idolclock.util;

import android.os.Environment;

import java.io.File;

/**
 * 应用文件路径配置
 */
public class AppConfig {
    /** 应用在外部存储上的根目录 */
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "AiDou";
    /** 铃声下载缓存目录 */
    public static final String RING_CACHE = APP_DIR + File.separator + "ring";
    /** 更新安装包的保存路径 */
    public static final String downloadUpdateApkFilePath = APP_DIR + File.separator + "update" + File.separator + "aidou.apk";
}
