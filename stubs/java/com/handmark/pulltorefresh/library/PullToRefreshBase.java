/*
 * Stands in for a class of the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * package registry serves: a replacement written from its callers in this project.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.IndicatorLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.qihoo.explorer.StyleableIds;

/**
 * A list or grid under the project's pull header (LoadingLayout). While the list stands at its
 * top, pulling it down shows the header; pulled past the header's height and let go, it turns to
 * "refreshing" and calls the refresh listener; onRefreshComplete() hides the header again. Only
 * pulling down is handled.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/**
	 * Direction a list is pulled to refresh; the header (LoadingLayout) and the indicator
	 * (IndicatorLayout) pick their labels, arrow and animations by it.
	 */
	public enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
	}

	/**
	 * Refresh listener: onRefresh() is called once the user has pulled the list past the header
	 * and let go.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The header follows the finger at half its travel.
	 */
	static final float FRICTION = 2.0f;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private final T refreshableView;
	private final LoadingLayout header;
	private final IndicatorLayout indicator;
	private final int touchSlop;
	private int headerHeight;
	private int state = STATE_RESET;
	private boolean dragging;
	private float initialY, lastY, lastX;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Header attributes (background, text colours, image) come from the layout, if given.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ATTRS_00_07);
		header = new LoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, a);
		a.recycle();
		indicator = new IndicatorLayout(context, Mode.PULL_DOWN_TO_REFRESH);
		header.addIndicator(indicator, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		indicator.hide();
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		// The header sits above the visible area until pulled into view.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setPadding(0, -headerHeight, 0, 0);
	}

	protected abstract T createRefreshableView(Context context);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/**
	 * Ends a refresh (or a pull in progress): header back to its pull label and out of sight.
	 */
	public final void onRefreshComplete() {
		if (state != STATE_RESET) {
			reset();
		}
	}

	private void reset() {
		state = STATE_RESET;
		dragging = false;
		header.reset();
		indicator.hide();
		scrollTo(0, 0);
	}

	private void startRefreshing() {
		state = STATE_REFRESHING;
		header.refreshing();
		scrollTo(0, -headerHeight);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * True when the list shows its first row at the top (or has no rows), so a pull down is not a
	 * scroll of the list.
	 */
	private boolean isReadyForPull() {
		Adapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (refreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = refreshableView.getChildAt(0);
		return first == null || first.getTop() >= refreshableView.getPaddingTop();
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			dragging = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && dragging) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				initialY = lastY = event.getY();
				lastX = event.getX();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (state != STATE_REFRESHING && isReadyForPull()) {
					float dy = event.getY() - lastY;
					float dx = event.getX() - lastX;
					if (dy > touchSlop && dy > Math.abs(dx)) {
						lastY = event.getY();
						dragging = true;
					}
				}
				break;
		}
		return dragging;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					initialY = lastY = event.getY();
					lastX = event.getX();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					lastY = event.getY();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					if (state == STATE_RELEASE) {
						startRefreshing();
					} else {
						reset();
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void pullEvent() {
		int distance = Math.round(Math.max(0f, lastY - initialY) / FRICTION);
		scrollTo(0, -distance);
		if (headerHeight > 0) {
			header.onPull(distance / (float) headerHeight);
		}
		if (state == STATE_RESET && distance > 0) {
			state = STATE_PULL;
			header.pullToRefresh();
			indicator.show();
		}
		if (state == STATE_PULL && distance >= headerHeight) {
			state = STATE_RELEASE;
			header.releaseToRefresh();
			indicator.releaseToRefresh();
		} else if (state == STATE_RELEASE && distance < headerHeight) {
			state = STATE_PULL;
			header.pullToRefresh();
			indicator.pullToRefresh();
		}
	}
}
