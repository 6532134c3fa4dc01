/*
 * Glide bitmap transformation with a fixed pixel radius. equals, hashCode and updateDiskCacheKey
 * all depend on the class ID and the radius, so Glide's memory and disk caches keep results for
 * different radii apart and reuse them for equal ones.
 */
package com.belnelia.idolclock.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 先按目标尺寸居中裁剪，再把四个角切成半径为 radius 像素的圆角
 */
public class CenterCropRoundCornerTransform extends BitmapTransformation {
    private static final String ID = "com.belnelia.idolclock.glide.CenterCropRoundCornerTransform";
    /**
     * CHARSET is the UTF-8 constant from Glide's Key interface; these bytes are built once and fed
     * to every digest.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int radius;

    public CenterCropRoundCornerTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first puts the rounded corners on the final output frame; rounding before the
        // crop would cut them away.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    // 半径不同的变换结果不同，缓存键需要区分
    @Override
    public boolean equals(Object o) {
        return o instanceof CenterCropRoundCornerTransform
                && ((CenterCropRoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is appended as four big-endian bytes, so radius 12 adds 00 00 00 0C after the
        // ID bytes.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
