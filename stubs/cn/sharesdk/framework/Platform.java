// Stand-in for ShareSDK (cn.sharesdk): shares through the platform's installed app.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 一个分享平台：share() 用 ACTION_SEND 把文字和图片交给该平台已安装的客户端，
 * 客户端未安装或无法打开时回调 onError。本地文件经应用的 FileProvider
 * （authority 为 包名 + ".fileprovider"）共享。
 */
public class Platform {
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_MUSIC = 5;
    public static final int SHARE_VIDEO = 6;

    private final Context context;
    private final String name;
    private final String packageName;
    private PlatformActionListener listener;

    protected Platform(Context context, String name, String packageName) {
        this.context = context;
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams sp) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " 客户端未安装"));
            }
            return;
        }
        try {
            Uri stream = streamOf(sp);
            StringBuilder text = new StringBuilder();
            String[] parts = {(String) sp.get("text"), (String) sp.get("url"), (String) sp.get("musicUrl"),
                    stream == null ? (String) sp.get("imageUrl") : null};
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    text.append(text.length() == 0 ? "" : "\n").append(part);
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (!TextUtils.isEmpty((String) sp.get("title"))) {
                intent.putExtra(Intent.EXTRA_SUBJECT, (String) sp.get("title"));
            }
            if (stream == null) {
                intent.setType("text/plain");
            } else {
                Object type = sp.get("shareType");
                intent.setType(type != null && (Integer) type == SHARE_VIDEO ? "video/*" : "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, stream);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);
        } catch (IOException | IllegalArgumentException | ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        // Completion is reported as soon as the client's send screen starts, and onCancel is never
        // called. ShareSDK reports the result only after the user finishes or cancels in the
        // client.
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /**
     * 要附带的本地文件：imagePath、imageData（先写入缓存文件）、filePath，取第一个有的
     */
    private Uri streamOf(ShareParams sp) throws IOException {
        File file = fileOf((String) sp.get("imagePath"));
        Bitmap bitmap = (Bitmap) sp.get("imageData");
        if (file == null && bitmap != null) {
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
        }
        if (file == null) {
            file = fileOf((String) sp.get("filePath"));
        }
        return file == null ? null
                : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static File fileOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = path.startsWith("file:") ? new File(Uri.parse(path).getPath()) : new File(path);
        return file.isFile() ? file : null;
    }

    /**
     * 分享参数，按名称保存
     */
    public static class ShareParams extends HashMap<String, Object> {

        public void setText(String text) {
            put("text", text);
        }

        public void setTitle(String title) {
            put("title", title);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setImagePath(String imagePath) {
            put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setImageData(Bitmap imageData) {
            put("imageData", imageData);
        }

        public void setImageArray(String[] imageArray) {
            put("imageArray", imageArray);
        }

        public void setMusicUrl(String musicUrl) {
            put("musicUrl", musicUrl);
        }

        public void setFilePath(String filePath) {
            put("filePath", filePath);
        }

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }

        /**
         * share() never reads latitude or longitude, so no location reaches the client, while
         * ShareSDK uses them to attach a location to a Sina Weibo post.
         */
        public void setLatitude(float latitude) {
            put("latitude", latitude);
        }

        public void setLongitude(float longitude) {
            put("longitude", longitude);
        }
    }
}
