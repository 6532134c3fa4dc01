/*
 * Custom view that draws a full pale-gray ring and then, over it, a primary-coloured arc whose
 * sweep is proportional to the stored progress, starting at the top and running clockwise.
 * setProgress stores the value and requests a redraw. onDraw recomputes the ring's bounds from the
 * current size on every pass, so a resize needs no extra handling. One Paint and one RectF are
 * shared by both arcs, with the colour switched between them.
 */
package com.belnelia.idolclock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.belnelia.idolclock.R;

/**
 * 圆环进度条：灰色底环上从12点钟方向顺时针画出 0-100 的进度
 */
public class CircleProgressBar extends View {
    /**
     * Allocated once and reused by every onDraw pass.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 density-independent pixels: at a density of 2 it is 6 px, so onDraw
        // insets the ring by 3 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // The value is kept as given, with no clamping, and only scales the sweep in onDraw;
        // invalidate schedules that redraw.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is centred in the smaller side, inset by half the stroke so it is not clipped.
        float half = paint.getStrokeWidth() / 2;
        // Example: a 100x80 view with a 6 px stroke gives a radius of 80/2 - 3 = 37.
        float radius = Math.min(getWidth(), getHeight()) / 2f - half;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(0xFFE0E0E0);
        // The full 360-degree track is drawn first so that the progress arc paints over it.
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // -90 degrees is 12 o'clock and positive sweeps run clockwise, so progress 25 gives
        // 360*25/100 = 90 degrees, ending at 3 o'clock. The float divisor keeps the fraction: 33
        // gives 118.8 degrees, not 118.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
