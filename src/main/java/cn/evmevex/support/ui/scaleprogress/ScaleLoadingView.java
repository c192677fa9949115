/*
 * A self-animating spinner of fixed square size. Each draw strokes type arcs spaced evenly round a
 * ring, alternating between the two colours, then advances a frame counter and schedules the next
 * draw about 16 ms later.
 */
package cn.evmevex.support.ui.scaleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Loading spinner: a ring whose arc turns and grows, shaded from colorMiddle to colorEnd; type is the number of
 * arc segments.
 */
public class ScaleLoadingView extends View {
    private final int size;
    private final int type;
    private final int colorMiddle;
    private final int colorEnd;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int frame;

    public ScaleLoadingView(Context context, int size, int strokeWidth, int type, int colorMiddle, int colorEnd) {
        super(context);
        this.size = size;
        // Kept at least 1, so 360 / type never divides by zero.
        this.type = Math.max(1, type);
        this.colorMiddle = colorMiddle;
        this.colorEnd = colorEnd;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float inset = strokeWidth / 2f;
        // Insetting by half the stroke keeps the stroke inside the view: size 100 and stroke 8
        // give a ring from 4 to 96.
        bounds.set(inset, inset, size - inset, size - inset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = 360f / type;
        for (int i = 0; i < type; i++) {
            paint.setColor(i % 2 == 0 ? colorMiddle : colorEnd);
            // Each sweep runs from 30% to about 78% of a segment over 30 frames, with each arc 6
            // frames ahead of the last. With type 4 the step is 90, and at frame 0 arc 1 sweeps 90
            // * (0.3 + 0.5 * 6 / 30) = 36.
            float sweep = step * (0.3f + 0.5f * ((frame + i * 6) % 30) / 30f);
            canvas.drawArc(bounds, frame * 6 + i * step, sweep, false, paint);
        }
        frame = (frame + 1) % 60;
        postInvalidateDelayed(16);
    }
}
