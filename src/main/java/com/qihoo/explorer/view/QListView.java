/*
 * Turns vertical drags on a ListView into ProgressListener calls: the down position is captured
 * while intercepting, and later touch events measure against it. onInterceptTouchEvent must see
 * the ACTION_DOWN first, because onTouchEvent reads downX and downY, which only the intercept path
 * sets.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.qihoo.explorer.callback.ProgressListener;

public class QListView extends ListView
{

    @SuppressWarnings("unused")
    private int downX;
    @SuppressWarnings("unused")
    private int downY;
    private ProgressListener listener;

    public QListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void setListener(ProgressListener progressListener)
    {
        listener = progressListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Action 0 is MotionEvent.ACTION_DOWN. These coordinates are the origin for the distance
        // computed in onTouchEvent, and onStart fires once per gesture.
        if (event.getAction() == 0)
        {
            downX = (int)event.getX();
            downY = (int)event.getY();
            if (listener != null)
            {
                ProgressListener progressListener = listener;
                int x = downX;
                int y = downY;
                progressListener.onStart();
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        // Action 1 is ACTION_UP. The listener gets the signed vertical distance from the down
        // point. For example, a touch down at y=100 and up at y=160 gives onProgress(60), and an
        // upward drag gives a negative value.
        case 1:
            event.getX();
            int moveY = (int)event.getY();
            if (listener != null)
            {
                ProgressListener progressListener = listener;
                int x = downX;
                progressListener.onProgress(moveY - downY);
            }
            break;
        // Action 2 is ACTION_MOVE, so onFinish is called for every move event and can fire many
        // times during one drag.
        case 2:
            event.getX();
            event.getY();
            if (listener != null)
            {
                ProgressListener progressListener = listener;
                int x = downX;
                int y = downY;
                progressListener.onFinish();
            }
            break;
        }
        return super.onTouchEvent(event);
    }
}
