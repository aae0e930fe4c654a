/*
 * Pages through ZoomImageView items. A fling moves at most one item. A horizontal drag pans a
 * zoomed image until the edge it is dragged toward comes into view, and only then scrolls the
 * gallery. Lifting the finger recenters the selected image. Only the two-argument constructor
 * installs the double-tap GestureDetector and ZoomTouchListener. setViewSize must be called first,
 * because the page and pan limits compare against viewWidth and viewHeight.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class YPGallery extends Gallery
{

    ZoomImageView selectedItem;
    /**
     * When true, onFling ignores every fling.
     */
    boolean scrollLocked;
    int viewHeight;
    int viewWidth;
    /**
     * All assignments shown set this false. getNextPosition and getPreviousPosition wrap around
     * only when it is true.
     */
    private boolean circular;
    private GestureDetector gestureDetector;
    private boolean flingInProgress;
    int selectedIndex;

    public YPGallery(Context context)
    {
        super(context);
        circular = false;
        selectedIndex = -1;
        scrollLocked = false;
        flingInProgress = false;
    }

    public YPGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        circular = false;
        selectedIndex = -1;
        scrollLocked = false;
        flingInProgress = false;
        // Only this constructor sets up the gesture detector; onTouchEvent skips it when the
        // other constructors leave a null there.
        gestureDetector = new GestureDetector(new DoubleTapZoomListener(this, (byte)0));
        setOnTouchListener(new ZoomTouchListener(this));
    }

    public YPGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        circular = false;
        selectedIndex = -1;
        scrollLocked = false;
        flingInProgress = false;
    }

    public static int getInitialPosition()
    {
        return 0;
    }

    /**
     * Moves one step from the selected position when the drag covers more than half of viewWidth:
     * rightward adds one, leftward subtracts one. With viewWidth 0, any nonzero drag counts.
     */
    private int getTargetPosition(MotionEvent e1, MotionEvent e2)
    {
        int selectedPosition = getSelectedItemPosition();
        int divider = viewWidth / 2;
        float distance = Math.abs(e2.getX() - e1.getX());
        if (distance > divider)
            if (e2.getX() > e1.getX())
                selectedPosition++;
            else
                selectedPosition--;
        return selectedPosition;
    }

    private void updateSelectedItem()
    {
        View view = getSelectedView();
        if (view instanceof ZoomImageView)
        {
            selectedItem = (ZoomImageView)view;
            selectedItem.center();
        }
    }

    private GestureDetector getGestureDetector()
    {
        return gestureDetector;
    }

    private int getItemCount()
    {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    public final int getPreviousPosition(int position)
    {
        // Below zero this returns -1, or the last position when circular, so callers test for >= 0
        // before selecting.
        position--;
        if (position < 0)
        {
            boolean wrapAround = circular;
            position = -1;
            if (wrapAround)
                return getLastPosition();
        }
        return position;
    }

    public final void setViewSize(int w, int h)
    {
        viewHeight = h;
        viewWidth = w;
    }

    public final int getLastPosition()
    {
        // An empty or missing adapter gives 0, the same result as a single item.
        return getItemCount() == 0 ? 0 : getItemCount() - 1;
    }

    public final int getNextPosition(int position)
    {
        // Past the end this returns last + 1, or 0 when circular, which callers detect with <=
        // getLastPosition().
        position++;
        if (position > getLastPosition())
        {
            position = getLastPosition() + 1;
            if (circular)
                return 0;
        }
        return position;
    }

    /**
     * Flings under 50 px horizontally, or any fling while scrollLocked, are ignored. super.onFling
     * is never called, and setSelection(…, false) jumps without animation. For example, with
     * selection 3 and viewWidth 720, a 100 px rightward fling gives target 3 and then previous 2.
     * A 400 px rightward fling gives 4, then 3.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (!scrollLocked && !flingInProgress
                && !(Math.abs(e2.getX() - e1.getX()) < 50F))
        {
            flingInProgress = true;
            int targetPosition = getTargetPosition(e1, e2);
            if (e2.getX() > e1.getX())
            {
                targetPosition = getPreviousPosition(targetPosition);
                if (targetPosition >= 0)
                    setSelection(targetPosition, false);
            } else
            {
                targetPosition = getNextPosition(targetPosition);
                if (targetPosition <= getLastPosition())
                    setSelection(targetPosition, false);
            }
            flingInProgress = false;
        }
        return true;
    }

    /**
     * Items other than ZoomImageView scroll the gallery normally. A ZoomImageView whose scaled
     * bitmap fits within viewWidth by viewHeight also scrolls the gallery, with horizontal
     * distance multiplied by 1.8 in landscape (orientation 2). A larger image is panned while it
     * still extends past the edge being dragged toward.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        View view = getSelectedView();
        if (!(view instanceof ZoomImageView))
            super.onScroll(e1, e2, distanceX, distanceY);
        else
        {
            selectedItem = (ZoomImageView)view;
            float values[] = new float[9];
            selectedItem.getImageMatrix().getValues(values);
            float width = selectedItem.getScale() * (float)selectedItem.getBitmapWidth();
            float height = selectedItem.getScale() * (float)selectedItem.getBitmapHeight();
            if ((int)width <= viewWidth && (int)height <= viewHeight)
                if (getResources().getConfiguration().orientation == 2)
                    super.onScroll(e1, e2, distanceX * 1.8F, distanceY);
                else
                    super.onScroll(e1, e2, distanceX, distanceY);
            else
            {
                // values[2] is the matrix's x translation (Matrix.MTRANS_X), the image's left
                // edge, and right adds the scaled width. For example, left -200 and width 1200
                // give right 1000, beyond a viewWidth of 720, so a leftward finger move (distanceX
                // > 0) pans the image if its visible rect starts at or left of 0.
                float left = values[2];
                float right = width + left;
                Rect rect = new Rect();
                selectedItem.getGlobalVisibleRect(rect);
                if (distanceX > 0.0F)
                {
                    if (rect.left <= 0 && !((float)viewWidth > right))
                        selectedItem.translate(-distanceX, -distanceY);
                    else
                    if (getResources().getConfiguration().orientation == 2)
                        super.onScroll(e1, e2, distanceX * 1.8F, distanceY);
                    else
                        super.onScroll(e1, e2, distanceX, distanceY);
                } else
                if (distanceX < 0.0F)
                    if (rect.right >= viewWidth && !(left > 0.0F))
                    {
                        selectedItem.translate(-distanceX, -distanceY);
                    } else
                    {
                        if (getResources().getConfiguration().orientation == 2)
                            super.onScroll(e1, e2, distanceX * 1.8F, distanceY);
                        else
                            super.onScroll(e1, e2, distanceX, distanceY);
                    }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector, when present, sees every event before Gallery's own handling.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);
        switch (event.getAction())
        {
           // Action 1 is ACTION_UP. The selected ZoomImageView is recentered, as in
           // updateSelectedItem, and the event still passes to Gallery afterwards.
           case 1:
                View view = getSelectedView();
                if (view instanceof ZoomImageView)
                {
                    selectedItem = (ZoomImageView)view;
                    selectedItem.center();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

}
