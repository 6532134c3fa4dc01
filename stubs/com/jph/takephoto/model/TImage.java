// Stand-in for TakePhoto (com.jph.takephoto): gallery pick, centre crop and compression.
package com.jph.takephoto.model;

/**
 * 一张选取的图片：原图副本路径和裁剪压缩后的路径
 */
public class TImage {
    /**
     * TakePhoto's TImage also records crop and compress flags and the image source, but this stub
     * keeps only the two paths.
     */
    private String originalPath;
    private String compressPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
