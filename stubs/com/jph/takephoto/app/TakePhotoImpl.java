// Stand-in for TakePhoto (com.jph.takephoto): gallery pick, centre crop and compression.
package com.jph.takephoto.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用系统相册选图；结果返回后在后台线程把图片复制到缓存目录（原图），
 * 按宽高比居中裁剪、缩放到最长边不超过 maxPixel、压成不超过 maxSize 的 JPEG（压缩图），
 * 再在主线程回调 TakeResultListener
 */
public class TakePhotoImpl implements TakePhoto {
    /** 打开相册的请求码 */
    public static final int RC_PICK_PICTURE = 1005;
    private static final String KEY_CROP = "takephoto_crop";
    private static final String KEY_COMPRESS = "takephoto_compress";
    private static final String KEY_LIMIT = "takephoto_limit";
    private static final String KEY_SHOW_DIALOG = "takephoto_show_dialog";

    private final Activity activity;
    private final TakeResultListener listener;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    private int limit = 1;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromGallery() {
        cropOptions = null;
        limit = 1;
        pick();
    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        this.cropOptions = options;
        this.limit = limit;
        pick();
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP);
            compressConfig = (CompressConfig) savedInstanceState.getSerializable(KEY_COMPRESS);
            limit = savedInstanceState.getInt(KEY_LIMIT, 1);
            showCompressDialog = savedInstanceState.getBoolean(KEY_SHOW_DIALOG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_CROP, cropOptions);
        outState.putSerializable(KEY_COMPRESS, compressConfig);
        outState.putInt(KEY_LIMIT, limit);
        outState.putBoolean(KEY_SHOW_DIALOG, showCompressDialog);
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The system picker is not told the limit. Extra picks are dropped later in
        // onActivityResult, whereas TakePhoto's own multi-image album enforces the limit while the
        // user is choosing.
        if (limit > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            activity.startActivityForResult(intent, RC_PICK_PICTURE);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(), "没有可以选择图片的应用");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_PICTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            listener.takeFail(new TResult(), "没有获取到图片");
            return;
        }
        final ProgressDialog dialog = showCompressDialog
                ? ProgressDialog.show(activity, null, "正在压缩照片...", true, false) : null;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TResult result = new TResult();
                String error = null;
                try {
                    for (int i = 0; i < uris.size(); i++) {
                        result.addImage(handle(uris.get(i), i));
                    }
                } catch (IOException | RuntimeException e) {
                    error = "图片处理失败：" + e.getMessage();
                }
                final String msg = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (msg == null) {
                            listener.takeSuccess(result);
                        } else {
                            listener.takeFail(result, msg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 复制为原图，再裁剪、压缩（设置了其一时）
     */
    private TImage handle(Uri uri, int index) throws IOException {
        File dir = new File(activity.getCacheDir(), "takephoto");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建目录 " + dir);
        }
        String stamp = System.currentTimeMillis() + "_" + index;
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        File original = new File(dir, "original_" + stamp + "." + (ext == null ? "jpg" : ext));
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法读取 " + uri);
        }
        try (InputStream is = in; OutputStream os = new FileOutputStream(original)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        TImage image = new TImage(original.getPath());
        if (cropOptions == null && compressConfig == null) {
            return image;
        }
        int maxPixel = compressConfig == null ? 0 : compressConfig.getMaxPixel();
        int maxSize = compressConfig == null ? 0 : compressConfig.getMaxSize();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(original, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IOException("不是有效的图片");
        }
        // Cropping here is automatic. It takes the largest centred area with the given aspect
        // ratio and shows the user no screen, whereas TakePhoto opens a crop screen where the user
        // chooses the area.
        int[] crop = cropSize(opts.outWidth, opts.outHeight);
        // 先按 2 的幂缩小解码，但不小于目标尺寸
        int sample = 1;
        while (maxPixel > 0 && Math.max(crop[0], crop[1]) / (sample * 2) >= maxPixel) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = decode(original, opts);
        if (bitmap == null) {
            throw new IOException("不是有效的图片");
        }
        crop = cropSize(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - crop[0]) / 2,
                (bitmap.getHeight() - crop[1]) / 2, crop[0], crop[1]);
        int longer = Math.max(crop[0], crop[1]);
        if (maxPixel > 0 && longer > maxPixel) {
            float scale = (float) maxPixel / longer;
            out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(crop[0] * scale)),
                    Math.max(1, Math.round(crop[1] * scale)), true);
        }
        // 质量从 90 起每次降 10，直到不超过 maxSize
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        do {
            bytes.reset();
            out.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (maxSize > 0 && bytes.size() > maxSize && quality > 0);
        File compressed = new File(dir, "compress_" + stamp + ".jpg");
        try (OutputStream os = new FileOutputStream(compressed)) {
            bytes.writeTo(os);
        }
        image.setCompressPath(compressed.getPath());
        // 不保留原图：删除副本，原图路径指向压缩图
        if (compressConfig != null && !compressConfig.isReserveRaw() && original.delete()) {
            image.setOriginalPath(compressed.getPath());
        }
        return image;
    }

    private static Bitmap decode(File file, BitmapFactory.Options opts) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }

    /**
     * 宽 w 高 h 的图片按裁剪宽高比可取的最大居中区域 {宽, 高}；不裁剪时为整张图
     */
    private int[] cropSize(int w, int h) {
        if (cropOptions == null || cropOptions.getAspectX() <= 0 || cropOptions.getAspectY() <= 0) {
            return new int[]{w, h};
        }
        long ax = cropOptions.getAspectX();
        long ay = cropOptions.getAspectY();
        if (w * ay > h * ax) {
            return new int[]{(int) Math.max(1, h * ax / ay), h};
        }
        return new int[]{w, (int) Math.max(1, w * ay / ax)};
    }
}
