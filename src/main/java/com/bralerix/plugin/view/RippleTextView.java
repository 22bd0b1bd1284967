package com.bralerix.plugin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws a ripple over its text: a translucent circle growing from a point.
 */
public class RippleTextView extends TextView {
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private float rippleX;
    private float rippleY;
    private float rippleRadius;

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(0x66FFFFFF);
    }

    /**
     * Restarts the ripple at x, y (in this view's coordinates), growing to the view's larger side
     * and then gone.
     */
    public void startRipple(int x, int y) {
        stopRipple();
        rippleX = x;
        rippleY = y;
        rippleAnimator = ValueAnimator.ofFloat(0, Math.max(getWidth(), getHeight()));
        rippleAnimator.setDuration(600);
        rippleAnimator.addUpdateListener(animation -> {
            // Gone once grown to full size
            rippleRadius = animation.getAnimatedFraction() < 1 ? (float) animation.getAnimatedValue() : 0;
            invalidate();
        });
        rippleAnimator.start();
    }

    public void stopRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
        rippleRadius = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleRadius > 0) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }
}
