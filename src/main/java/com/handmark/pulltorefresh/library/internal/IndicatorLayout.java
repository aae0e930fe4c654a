package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.R;

/**
 * A View which acts as indicator. Its arrow rotates 180 degrees when flipped.
 */
public final class IndicatorLayout extends FrameLayout implements Animation.AnimationListener {

	/**
	 * Duration in milliseconds of each arrow flip; both rotations use it so flipping and
	 * unflipping take the same time.
	 */
	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;

	private final Animation rotateAnimation, resetRotateAnimation;
	private ImageView arrowImageView;

	private Animation inAnim, outAnim;

	public IndicatorLayout(Context context, Mode mode) {
		super(context);

		arrowImageView = new ImageView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		int inset = getResources().getDimensionPixelSize(R.dimen.ptr_indicator_inset);
		params.rightMargin = inset;
		params.leftMargin = inset;
		params.bottomMargin = inset;
		params.topMargin = inset;
		addView(arrowImageView, params);

		final int showAnimResId, hideAnimResId;
		// Pull-up mode gets its own show/hide animations and arrow image; BOTH shares the
		// pull-down resources.
		switch (mode) {
			case PULL_UP_TO_REFRESH:
				showAnimResId = R.anim.slide_in_from_bottom;
				hideAnimResId = R.anim.slide_out_to_bottom;
				arrowImageView.setImageResource(R.drawable.ptr_arrow_up);
				break;
			case BOTH:
			case PULL_DOWN_TO_REFRESH:
			default:
				showAnimResId = R.anim.slide_in_from_top;
				hideAnimResId = R.anim.slide_out_to_top;
				arrowImageView.setImageResource(R.drawable.ptr_arrow_down);
				break;
		}

		inAnim = AnimationUtils.loadAnimation(context, showAnimResId);
		inAnim.setAnimationListener(this);

		outAnim = AnimationUtils.loadAnimation(context, hideAnimResId);
		outAnim.setAnimationListener(this);

		final Interpolator interpolator = new LinearInterpolator();
		// Rotates about the arrow's centre, 0 to -180 degrees; fill-after keeps the arrow flipped
		// once the animation ends.
		rotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		rotateAnimation.setFillAfter(true);

		// Exact reverse of the flip, from -180 back to 0, so it undoes rotateAnimation.
		resetRotateAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		resetRotateAnimation.setInterpolator(interpolator);
		resetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		resetRotateAnimation.setFillAfter(true);
	}

	/**
	 * While an animation is running, only the show animation inAnim counts as visible; any other
	 * running animation (such as the hide outAnim) returns false even though the view is still
	 * on screen.
	 */
	public final boolean isVisible() {
		final Animation currentAnim = getAnimation();
		if (null != currentAnim) {
			return inAnim == currentAnim;
		}
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides at once, with no animation; clearing the arrow's animation drops its fill-after flip,
	 * so the next show starts unflipped.
	 */
	public final void hide() {
		arrowImageView.setVisibility(View.INVISIBLE);
		setVisibility(View.GONE);
		arrowImageView.clearAnimation();
	}

	public final void show() {
		arrowImageView.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
		startAnimation(inAnim);
	}

	public final void releaseToRefresh() {
		arrowImageView.startAnimation(rotateAnimation);
	}

	public final void pullToRefresh() {
		arrowImageView.startAnimation(resetRotateAnimation);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Clear animation on arrow.
		arrowImageView.clearAnimation();

		// Only inAnim and outAnim have this listener, so the final visibility is settled here once
		// a show or hide finishes.
		if (animation == outAnim) {
			setVisibility(View.GONE);
		} else if (animation == inAnim) {
			setVisibility(View.VISIBLE);
		}

		// Finally clear this animation
		clearAnimation();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
