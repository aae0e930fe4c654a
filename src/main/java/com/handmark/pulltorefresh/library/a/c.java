package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.a_2;
import com.handmark.pulltorefresh.library.p;
import com.handmark.pulltorefresh.library.q;
import com.handmark.pulltorefresh.library.r;
import com.handmark.pulltorefresh.library.s;

/**
 * Layout with a title, an optional subtitle and an image that is turned by hand while pulling and
 * spun while refreshing.
 */
public final class c extends FrameLayout {

	/**
	 * Milliseconds per full 360-degree turn of the refreshing spin.
	 */
	static final int a = 600;

	public final ImageView b;
	private final TextView e, f;

	private final Animation l;
	private final Matrix c;

	private String g, h, i;
	private float j, k;

	private b d;

	public c(Context context, a_2 mode, TypedArray attrs) {
		super(context);
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(r.a, this);
		e = (TextView) header.findViewById(q.g);
		f = (TextView) header.findViewById(q.f);
		b = (ImageView) header.findViewById(q.e);
		// MATRIX scale type is required for the rotation set in a(float) to take effect on the
		// image.
		b.setScaleType(ImageView.ScaleType.MATRIX);

		c = new Matrix();
		b.setImageMatrix(c);

		final Interpolator interpolator = new LinearInterpolator();
		// Repeats with no end, so the spin only stops when a() clears the animation.
		l = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		l.setInterpolator(interpolator);
		l.setDuration(a);
		l.setRepeatCount(Animation.INFINITE);
		l.setRepeatMode(Animation.RESTART);

		switch (mode) {
			case PULL_UP_TO_REFRESH:
				g = context.getString(s.a);
				h = context.getString(s.b);
				i = context.getString(s.c);
				break;
			case BOTH:
			case PULL_DOWN_TO_REFRESH:
			default:
				g = context.getString(s.d);
				h = context.getString(s.e);
				i = context.getString(s.f);
				break;
		}

		// When attribute 3 is present but yields no colours, opaque black is used; it colours both
		// title and subtitle.
		if (attrs.hasValue(3)) {
			ColorStateList colors = attrs.getColorStateList(3);
			if (null == colors) {
				colors = ColorStateList.valueOf(0xFF000000);
			}
			a(colors);
		}

		// Applied after attribute 3, so it overrides only the subtitle colour.
		if (attrs.hasValue(4)) {
			ColorStateList colors = attrs.getColorStateList(4);
			if (null == colors) {
				colors = ColorStateList.valueOf(0xFF000000);
			}
			b(colors);
		}

		// Try and get defined drawable from Attrs
		if (attrs.hasValue(2)) {
			Drawable background = attrs.getDrawable(2);
			if (null != background) {
				setBackgroundDrawable(background);
			}
		}

		// Try and get defined drawable from Attrs
		Drawable imageDrawable = null;
		if (attrs.hasValue(7)) {
			imageDrawable = attrs.getDrawable(7);
		}

		// Check Drawable, if null, set default
		if (null == imageDrawable) {
			imageDrawable = context.getResources().getDrawable(p.c);
		}
		// Set Drawable
		a(imageDrawable);
		// Must come after the labels and drawable are set, since it shows the pull label g and
		// resets the image.
		a();
	}

	private void a(int color) {
		a(ColorStateList.valueOf(color));
	}

	private void a(ColorStateList color) {
		e.setTextColor(color);
		f.setTextColor(color);
	}

	private void b(int color) {
		b(ColorStateList.valueOf(color));
	}

	private void b(ColorStateList color) {
		f.setTextColor(color);
	}

	private void e() {
		c.reset();
		b.setImageMatrix(c);
	}

	/**
	 * Resets the View ready for another pull.
	 */
	public final void a() {
		e.setText(Html.fromHtml(g));

		b.setVisibility(View.VISIBLE);

		// Clear Animation and reset Matrix
		b.clearAnimation();
		c.reset();
		b.setImageMatrix(c);

		// Subtitle visibility follows whatever text it already holds.
		if (TextUtils.isEmpty(f.getText())) {
			f.setVisibility(View.GONE);
		} else {
			f.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns the image scale * 90 degrees about the drawable centre, e.g. scale 2 gives 180
	 * degrees; the pivot comes from the last a(Drawable).
	 */
	public final void a(float scale) {
		c.setRotate(scale * 90, j, k);
		b.setImageMatrix(c);
	}

	/**
	 * imageDrawable must not be null. The pivot is half the intrinsic size, e.g. 48x48 gives
	 * 24,24.
	 */
	public final void a(Drawable imageDrawable) {
		b.setImageDrawable(imageDrawable);

		j = imageDrawable.getIntrinsicWidth() / 2f;
		k = imageDrawable.getIntrinsicHeight() / 2f;
	}

	/**
	 * The indicator is kept so c() can hide it when refreshing starts.
	 */
	public final void a(b indicator, ViewGroup.LayoutParams params) {
		this.d = indicator;
		super.addView(indicator, params);
	}

	public final void a(CharSequence subTitle) {
		if (TextUtils.isEmpty(subTitle)) {
			f.setVisibility(View.GONE);
		} else {
			f.setText(subTitle);
			f.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Label setters only store text; it shows on the next a(), b(), c() or d() and is parsed as
	 * HTML.
	 */
	public final void a(String pullLabel) {
		this.g = pullLabel;
	}

	public final void b() {
		e.setText(Html.fromHtml(i));
	}

	public final void b(String refreshingLabel) {
		this.h = refreshingLabel;
	}

	/**
	 * Hides the indicator if one was attached, then shows the refreshing label and starts the
	 * endless spin.
	 */
	public final void c() {
		if (d != null) {
			d.b();
		}
		e.setText(Html.fromHtml(h));
		b.setVisibility(View.VISIBLE);
		b.startAnimation(l);
	}

	public final void c(String releaseLabel) {
		this.i = releaseLabel;
	}

	public final void d() {
		e.setText(Html.fromHtml(g));
	}
}
