/*
 * Small file helpers: a timestamp for building file names, saving a Bitmap under the app's private
 * files/image directory, a size check, and taking the name after the last slash.
 */
package com.belnelia.idolclock.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 当前时间字符串，用于生成文件名
     */
    public static String GetNowTime() {
        // Gives 17 digits from the year down to milliseconds, so two calls within the same
        // millisecond return the same string.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    /**
     * 保存图片到应用私有目录
     *
     * @param isJpeg true 保存为 JPEG，否则为 PNG
     * @return 保存后的文件路径，失败时为 null
     */
    public static String saveFile(Context context, String fileName, Bitmap bitmap, boolean isJpeg) {
        File dir = new File(context.getFilesDir(), "image");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies only to JPEG, because PNG is lossless and ignores it. A file with
            // the same name is overwritten.
            bitmap.compress(isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 文件是否大于给定的兆字节数
     */
    public static boolean fileIsLarge(String path, int megabytes) {
        File file = new File(path);
        // The long multipliers avoid int overflow: 3 MB is 3145728 bytes. A missing file is never
        // reported as large.
        return file.exists() && file.length() > megabytes * 1024L * 1024L;
    }

    /**
     * 取地址或路径中最后一个 / 之后的文件名
     */
    public static String getNameFromUrl(String url) {
        // With no slash, lastIndexOf returns -1 and the whole string is returned. A trailing slash
        // yields an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
