/*
 * Lets a press on a grid cell turn into a drag, where a floating copy of the cell's image follows
 * the finger in its own window and the positions are reported to a listener. onInterceptTouchEvent
 * records the press point, the pressed adapter position and the offsets that map grid coordinates
 * to the cell's top-left corner on screen. startDrag is called later, while dragEnabled is true,
 * and shows the snapshot. onTouchEvent moves the snapshot on each move and removes it on lift or
 * cancel. All stages share the drag fields, so startDrag depends on an earlier press on a cell.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.callback.ProgressListener;

public class AlbumDetailGridView extends GridView {
    /**
     * Obtained each time a drag view is shown and reused by removeDragView; it is always set
     * whenever dragView is non-null.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Root of the floating window, or null when no drag is showing; move and up handling test
     * this.
     */
    private View dragView;
    private ProgressListener dragListener;
    private int downX;
    private int downY;
    /**
     * Press point minus the pressed cell's top-left corner, in grid pixels; subtracting it keeps
     * the snapshot's corner where the cell's corner was.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Screen coordinates of the press minus its grid coordinates, which turns grid positions into
     * window positions. Example: a press at grid (150, 230) on a cell at (100, 200), with the grid
     * 300 px down the screen, gives offsets (50, 30), raw offsets (0, 300) and a window at (100,
     * 500).
     */
    private int rawOffsetX;
    private int rawOffsetY;

    /**
     * Public switch checked only by startDrag; press and move tracking still run when it is false.
     */
    public boolean dragEnabled = false;
    /**
     * Adapter position under the press, or AdapterView.INVALID_POSITION when the press hit no
     * cell; move and up drive the snapshot only for a valid position.
     */
    private int pressedPosition;

    public AlbumDetailGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Can be called with no drag showing. Clearing the field stops later moves from updating a
     * window that has been removed.
     */
    private void removeDragView() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    private void updateDragPosition(int x, int y) {
        if (dragView != null) {
            // Alpha is set only on moves, so the snapshot stays opaque until the finger first
            // moves after startDrag.
            layoutParams.alpha = 0.8f;
            // Uses the same mapping as at creation: moving to grid (180, 260) with the example
            // offsets gives window (130, 530).
            layoutParams.y = y - offsetY + rawOffsetY;
            layoutParams.x = x - offsetX + rawOffsetX;
            windowManager.updateViewLayout(dragView, layoutParams);
            if (dragListener != null) {
                dragListener.onProgressRange(layoutParams.x, layoutParams.y);
            }
        }
    }

    private void showDragView(Bitmap bm, int x, int y, int flt) {
        // Drops any earlier snapshot, so at most one floating window exists.
        removeDragView();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = x - offsetX + rawOffsetX;
        layoutParams.y = y - offsetY + rawOffsetY;
        layoutParams.width = bm.getWidth();
        layoutParams.height = bm.getHeight();

        // The window takes no focus and no touches, so touches keep going to the grid underneath
        // and it goes on receiving move and up. Layout-in-screen with top-left gravity makes x and
        // y screen offsets.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

        LinearLayout item = (LinearLayout) LayoutInflater.from(
                QihooApplication.getAppContext()).inflate(R.layout.album_detail_item, null);
        ImageView imgView = (ImageView) item.findViewById(R.id.photo_img);
        imgView.setImageBitmap(bm);

        // A flt of 1 clears the item's background so only the image shows.
        if (flt == 1) {
        	item.setBackgroundDrawable(null);
        }
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        windowManager.addView(item, layoutParams);
        dragView = item;
    }

	private void notifyDragMove(int x, int y) {
		if (dragListener != null) {
			dragListener.onError(x - offsetX + rawOffsetX, y - offsetY
					+ rawOffsetY);
		}
	}

    public final void startDrag(int flt) {
    	if (dragEnabled) {
	    	// The child index is the adapter position minus the first visible position, so this
	    	// needs the press recorded by onInterceptTouchEvent to be on a visible cell.
	    	ViewGroup cellItem = (ViewGroup) getChildAt(pressedPosition - getFirstVisiblePosition());
	        View imgView = cellItem.findViewById(R.id.gallery_img);
	        if (imgView != null) {
	        	// Starts only when the press x is greater than a point 20 pixels left of the image
	        	// view's left edge.
	        	if (downX > imgView.getLeft() - 20){
	        		imgView.setDrawingCacheEnabled(true);
	                // Copies the drawing cache at 1.1 times its size before the cache is
	                // destroyed. A 200 by 150 image gives a 220 by 165 snapshot, with fractions
	                // truncated.
	                Bitmap bm = Bitmap.createScaledBitmap(imgView.getDrawingCache(), (int) (1.1 * imgView.getWidth()), (int) (1.1 * imgView.getHeight()), false);
	                imgView.destroyDrawingCache();
	                // float a slightly enlarged snapshot of the pressed image above the grid
	                int x = downX;
	                int y = downY;
	                // Uses the same window setup as showDragView, placed from the press point with
	                // the offsets taken at the last press.
	                removeDragView();
	                layoutParams = new WindowManager.LayoutParams();
	                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
	                layoutParams.x = x - offsetX + rawOffsetX;
	                layoutParams.y = y - offsetY + rawOffsetY;
	                layoutParams.width = bm.getWidth();
	                layoutParams.height = bm.getHeight();

	                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
	                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

	                layoutParams.format = PixelFormat.TRANSLUCENT;
	                layoutParams.windowAnimations = 0;

	                LinearLayout item = (LinearLayout) LayoutInflater.from(QihooApplication.getAppContext()).inflate(R.layout.album_detail_item, null);
	                ImageView dragImageView = (ImageView) item.findViewById(R.id.photo_img);
	                dragImageView.setImageBitmap(bm);

	                if (flt == 1) {
	                	item.setBackgroundDrawable(null);
	                }
	                windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

	                windowManager.addView(item, layoutParams);
	                dragView = item;
	        	}
	        }
    	}
    }

    /**
     * Drag events reach the listener as: press onStart, move onFinish, snapshot moved
     * onProgressRange(x, y), lift onProgress(vertical distance), drop onError(x, y).
     */
    public final void setDragListener(ProgressListener dl) {
        dragListener = dl;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Grid-local press point, kept for startDrag and for the distance reported on lift.
            downX = (int) ev.getX();
            downY = (int) ev.getY();

            if (dragListener != null) {
                dragListener.onStart();
            }

            pressedPosition = pointToPosition(downX, downY);
            // When the press misses every cell, the normal intercept logic decides. On a hit that
            // logic is skipped and false is returned, so the press is not intercepted here.
            if (pressedPosition == AdapterView.INVALID_POSITION) {
                flag = super.onInterceptTouchEvent(ev);
            } else {
                ViewGroup cellItem = (ViewGroup) getChildAt(pressedPosition - getFirstVisiblePosition());
                offsetY = downY - cellItem.getTop();
                offsetX = downX - cellItem.getLeft();
                // getRawX and getRawY give screen coordinates; their difference from getX and getY
                // is the grid's origin on screen.
                rawOffsetY = (int) (ev.getRawY() - downY);
                rawOffsetX = (int) (ev.getRawX() - downX);
            }
        } else {
            flag = super.onInterceptTouchEvent(ev);
        }

        return flag;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        boolean repaint = false;

        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (dragListener != null) {
                dragListener.onFinish();
            }

            // While a snapshot floats over a cell, the grid's own move handling, including
            // scrolling, is skipped.
            if ((dragView != null) && (pressedPosition != AdapterView.INVALID_POSITION)) {
                updateDragPosition(x, y);
                repaint = true;
            } else {
                repaint = super.onTouchEvent(ev);
            }
            break;
        case MotionEvent.ACTION_UP:
        	// Positive when the finger lifts below the press point: down at y 230 and up at y 330
        	// gives 100.
        	int dragDis = y - downY;
            if (dragListener != null) {
                dragListener.onProgress(dragDis);
            }
            if ((dragView != null) && (pressedPosition != AdapterView.INVALID_POSITION)) {
                // The window is removed first, so the snapshot is gone by the time the drop is
                // reported.
                removeDragView();
                notifyDragMove(x, y);
                repaint = true;
            } else {
                repaint = super.onTouchEvent(ev);
            }
            break;
        default:
            // Cancel removes the snapshot because no up event will follow; other actions just pass
            // through.
            if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                removeDragView();
            }
            repaint = super.onTouchEvent(ev);
        }
        return repaint;
    }
}
