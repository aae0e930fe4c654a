/*
 * Grid view that reports a vertical drag gesture to a ProgressListener: a down event seen while
 * intercepting stores the touch point and calls onStart, a move calls onFinish, and an up passes
 * the vertical distance travelled since the down.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.qihoo.explorer.callback.ProgressListener;

public class QGridView extends GridView {

    private int downX;
    private int downY;
    private ProgressListener dragListener;

    public QGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setDragListener(ProgressListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (MotionEvent.ACTION_DOWN == ev.getAction()) {

            // Stored here, in interception, so the origin is known even when a child view handles
            // the down event.
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            if (dragListener != null) {
                dragListener.onStart();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                ev.getX();
                ev.getY();
                if (dragListener != null) {
                    dragListener.onFinish();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                ev.getX();
                int y = (int) ev.getY();
                if (dragListener != null) {
                    // Example: down at y 100 and up at y 340 report 240; an upward drag reports a
                    // negative value.
                    dragListener.onProgress(y - downY);
                }
            }
        }
        return super.onTouchEvent(ev);
    }

}
