// Stand-in for TakePhoto (com.jph.takephoto): gallery pick, centre crop and compression.
package com.jph.takephoto.app;

import android.content.Intent;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

/**
 * 从相册选图，可裁剪、压缩，结果交给 TakeResultListener
 */
public interface TakePhoto {

    /**
     * Only gallery picking is declared here, while TakePhoto itself also offers camera capture
     * through methods such as onPickFromCapture.
     */
    void onPickFromGallery();

    /**
     * 选取最多 limit 张图片并按 options 的宽高比裁剪
     */
    void onPickMultipleWithCrop(int limit, CropOptions options);

    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
