// Stand-in for TakePhoto (com.jph.takephoto): gallery pick, centre crop and compression.
package com.jph.takephoto.model;

import java.io.Serializable;

/**
 * 裁剪参数：按 aspectX:aspectY 从图片中心裁剪
 */
public class CropOptions implements Serializable {
    private int aspectX;
    private int aspectY;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        /**
         * 这里总是在本应用内直接居中裁剪（不打开裁剪界面），所以两种取值结果相同
         */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            // The argument is ignored in this stub, whereas in TakePhoto it chooses between the
            // library's own crop screen and another crop app.
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
