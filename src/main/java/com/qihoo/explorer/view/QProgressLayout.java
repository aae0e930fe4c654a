/*
 * Paints a bar behind a LinearLayout's children whose width follows a progress value, drawn in
 * onDraw before the superclass draws. Values of 100 or more fill the width and post
 * ProgressLayoutRunnable after 100 ms. Zero or negative values draw a fully transparent bar, and
 * values 1 to 99 draw an opaque partial bar.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qihoo.explorer.R;

public class QProgressLayout extends LinearLayout
{
    /**
     * reset stores -1 here, which onDraw treats like 0.
     */
    private int progress;
    private float unitWidth;
    private float drawWidth;
    private Paint paint;

    public QProgressLayout(Context context)
    {
        super(context, null);
        progress = 0;
        unitWidth = 0.0F;
        drawWidth = 0.0F;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.list_item_bg_pressed));
    }

    public QProgressLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        progress = 0;
        unitWidth = 0.0F;
        drawWidth = 0.0F;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.list_item_bg_pressed));
    }

    private void scheduleAnimation()
    {
        new ProgressLayoutHandler(this).postDelayed(new ProgressLayoutRunnable(this), 100L);
    }

    public final int getProgress()
    {
        // Any value outside 0 to 99 reads as 100, including the -1 left by reset.
        return progress < 0 || progress >= 100 ? 100 : progress;
    }

    public final void setProgress(int value)
    {
        if (value != progress)
        {
            progress = value;
            invalidate();
        }
    }

    public final void reset()
    {
        setProgress(-1);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Computed once, on the first draw with a nonzero width, as one percent of the width.
        // Later size changes do not update it. For example, a width of 480 gives 4.8, so progress
        // 25 draws 120 px.
        if (unitWidth == 0.0F)
            unitWidth = getWidth() / 100.0F;
        if (progress >= 100)
        {
            drawWidth = getWidth();
            new ProgressLayoutHandler(this).postDelayed(new ProgressLayoutRunnable(this), 100L);
        } 
        else if (progress <= 0)
        {
            drawWidth = getWidth();
            paint.setAlpha(0);
        } 
        else
        {
            drawWidth = unitWidth * (float)progress;
            paint.setAlpha(255);
        }
        canvas.drawRect(0.0F, 0.0F, drawWidth, getHeight(), paint);
        super.onDraw(canvas);
    }
}
