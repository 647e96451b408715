/*
 * Draws a ring 4 dp wide: a full light-grey circle first, then a white arc from the top covering
 * the progress as a percentage. setProgress stores the value without range checks and redraws.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress: a grey ring filled clockwise up to the progress (0 to 100).
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Converts 4 dp to pixels: at density 2.0 the ring is 8 px wide.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Insets by a whole stroke width, more than the half a stroke needs, so the ring stays
        // inside the view.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // Starts at -90°, the top, and sweeps clockwise: progress 25 sweeps 90°, a quarter ring,
        // and anything from 100 up draws the full ring.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
