// Stand-in for the mini equalizer library's es.claucookie.miniequalizerlibrary.EqualizerView
// (not served by Maven Central). Own small code: three bars that bounce while animating.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small equalizer view: three bars whose heights change on each tick between animateBars() and
 * stopBars(); stopped, the bars stand still at a low height.
 */
public class EqualizerView extends View {
    private static final int BAR_COUNT = 3;
    private static final long TICK_MS = 120;
    private static final float STOPPED_HEIGHT = 0.25f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] heights = new float[BAR_COUNT];
    private boolean animating = false;
    private int step = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            step++;
            updateHeights();
            invalidate();
            postDelayed(this, TICK_MS);
        }
    };

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed white and attrs are only passed on; the library reads its bar colour
        // from layout attributes.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        updateHeights();
    }

    public void animateBars() {
        if (!animating) {
            animating = true;
            removeCallbacks(tick);
            post(tick);
        }
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(tick);
        updateHeights();
        invalidate();
    }

    /**
     * Each bar follows its own phase of a sine wave while animating, so neighbouring bars differ.
     */
    private void updateHeights() {
        for (int i = 0; i < BAR_COUNT; i++) {
            if (animating) {
                heights[i] = 0.2f + 0.8f * (float) Math.abs(Math.sin(step * 0.45 + i * 1.3));
            } else {
                heights[i] = STOPPED_HEIGHT;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and the gaps between them share the width equally.
        float slot = width / (float) (BAR_COUNT * 2 - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            float x = left + i * 2 * slot;
            float barTop = top + height * (1f - heights[i]);
            canvas.drawRect(x, barTop, x + slot, top + height, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            removeCallbacks(tick);
            post(tick);
        }
    }
}
