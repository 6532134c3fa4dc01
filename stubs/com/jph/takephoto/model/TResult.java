// Stand-in for TakePhoto (com.jph.takephoto): gallery pick, centre crop and compression.
package com.jph.takephoto.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图结果
 */
public class TResult {
    private final List<TImage> images = new ArrayList<>();

    public void addImage(TImage image) {
        images.add(image);
    }

    /**
     * 第一张图片，没有时为 null
     */
    public TImage getImage() {
        return images.isEmpty() ? null : images.get(0);
    }
}
