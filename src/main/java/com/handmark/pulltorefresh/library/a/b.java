package com.handmark.pulltorefresh.library.a;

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

import com.handmark.pulltorefresh.library.a_2;
import com.handmark.pulltorefresh.library.m;
import com.handmark.pulltorefresh.library.o;
import com.handmark.pulltorefresh.library.p;

/**
 * A View which acts as indicator. Its arrow rotates 180 degrees when flipped.
 */
public final class b extends FrameLayout implements Animation.AnimationListener {

	/**
	 * Duration in milliseconds of each arrow flip; both rotations use it so flipping and
	 * unflipping take the same time.
	 */
	static final int a = 150;

	private final Animation e, f;
	private ImageView d;

	private Animation b, c;

	public b(Context context, a_2 mode) {
		super(context);

		d = new ImageView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		int inset = getResources().getDimensionPixelSize(o.b);
		params.rightMargin = inset;
		params.leftMargin = inset;
		params.bottomMargin = inset;
		params.topMargin = inset;
		addView(d, params);

		final int showAnimResId, hideAnimResId;
		// Pull-up mode gets its own show/hide animations and arrow image; BOTH shares the
		// pull-down resources.
		switch (mode) {
			case PULL_UP_TO_REFRESH:
				showAnimResId = m.a;
				hideAnimResId = m.c;
				d.setImageResource(p.b);
				break;
			case BOTH:
			case PULL_DOWN_TO_REFRESH:
			default:
				showAnimResId = m.b;
				hideAnimResId = m.d;
				d.setImageResource(p.a);
				break;
		}

		b = AnimationUtils.loadAnimation(context, showAnimResId);
		b.setAnimationListener(this);

		c = AnimationUtils.loadAnimation(context, hideAnimResId);
		c.setAnimationListener(this);

		final Interpolator interpolator = new LinearInterpolator();
		// Rotates about the arrow's centre, 0 to -180 degrees; fill-after keeps the arrow flipped
		// once the animation ends.
		e = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		e.setInterpolator(interpolator);
		e.setDuration(a);
		e.setFillAfter(true);

		// Exact reverse of the flip, from -180 back to 0, so it undoes e.
		f = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		f.setInterpolator(interpolator);
		f.setDuration(a);
		f.setFillAfter(true);
	}

	/**
	 * While an animation is running, only the show animation b counts as visible; any other
	 * running animation (such as the hide c) returns false even though the view is still on
	 * screen.
	 */
	public final boolean a() {
		final Animation currentAnim = getAnimation();
		if (null != currentAnim) {
			return b == currentAnim;
		}
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides at once, with no animation; clearing the arrow's animation drops its fill-after flip,
	 * so the next show starts unflipped.
	 */
	public final void b() {
		d.setVisibility(View.INVISIBLE);
		setVisibility(View.GONE);
		d.clearAnimation();
	}

	public final void c() {
		d.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
		startAnimation(b);
	}

	public final void d() {
		d.startAnimation(e);
	}

	public final void e() {
		d.startAnimation(f);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Clear animation on arrow.
		d.clearAnimation();

		// Only b and c have this listener, so the final visibility is settled here once a show or
		// hide finishes.
		if (animation == c) {
			setVisibility(View.GONE);
		} else if (animation == b) {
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
