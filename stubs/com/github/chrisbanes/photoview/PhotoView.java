// Stand-in for PhotoView 2 (com.github.chrisbanes.photoview.PhotoView): hands on to PhotoView 1.2.4
// (com.github.chrisbanes.photoview:library:1.2.4, uk.co.senab.photoview.PhotoView), which zooms.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的 ImageView（双击、双指缩放、拖动）
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
