/*
 * Draws a filled circle centred in the view, with a radius that grows from zero to a quarter of
 * the shorter side. Before start() is called, progress is 0 and the circle has no size.
 */
package com.melvivia.printer.views.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melvivia.printer.R;

/**
 * Splash view: start() grows a circle in the app's colour from the centre.
 */
public class LauncherView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 0f;

    public LauncherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.AppMainColor));
    }

    public void start() {
        // Each run animates progress from 0 to 1 over 1500 ms, and every frame forces a redraw
        // through invalidate.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 1080×1920 view at progress 0.5 gives a radius of 1080 / 4 × 0.5 = 135 px; at the end
        // it is 270 px.
        float radius = Math.min(getWidth(), getHeight()) / 4f * progress;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
