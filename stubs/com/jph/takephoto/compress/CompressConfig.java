// Stand-in for TakePhoto (com.jph.takephoto): gallery pick, centre crop and compression.
package com.jph.takephoto.compress;

import java.io.Serializable;

/**
 * 压缩参数：最长边像素、文件大小上限（字节）、是否保留原图
 */
public class CompressConfig implements Serializable {
    /**
     * Unset maxPixel and maxSize stay 0 in this stub, while TakePhoto's CompressConfig starts them
     * at 1200 pixels and 100 KB.
     */
    private int maxPixel;
    private int maxSize;
    private boolean reserveRaw = true;

    public int getMaxPixel() {
        return maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isReserveRaw() {
        return reserveRaw;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder enableReserveRaw(boolean reserveRaw) {
            config.reserveRaw = reserveRaw;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
