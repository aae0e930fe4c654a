package com.handmark.pulltorefresh.library.internal;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.R;

/**
 * Layout with a title, an optional subtitle and an image that is turned by hand while pulling and
 * spun while refreshing.
 */
public final class LoadingLayout extends FrameLayout {

	/**
	 * Milliseconds per full 360-degree turn of the refreshing spin.
	 */
	static final int ROTATION_ANIMATION_DURATION = 600;

	public final ImageView headerImage;
	private final TextView headerText, subHeaderText;

	private final Animation rotateAnimation;
	private final Matrix headerImageMatrix;

	private String pullLabel, refreshingLabel, releaseLabel;
	private float rotationPivotX, rotationPivotY;

	private IndicatorLayout indicator;

	public LoadingLayout(Context context, Mode mode, TypedArray attrs) {
		super(context);
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		headerText = (TextView) header.findViewById(R.id.ptr_header_text);
		subHeaderText = (TextView) header.findViewById(R.id.ptr_header_sub_text);
		headerImage = (ImageView) header.findViewById(R.id.ptr_header_image);
		// MATRIX scale type is required for the rotation set in onPull(float) to take effect on
		// the image.
		headerImage.setScaleType(ImageView.ScaleType.MATRIX);

		headerImageMatrix = new Matrix();
		headerImage.setImageMatrix(headerImageMatrix);

		final Interpolator interpolator = new LinearInterpolator();
		// Repeats with no end, so the spin only stops when reset() clears the animation.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);

		switch (mode) {
			case PULL_UP_TO_REFRESH:
				pullLabel = context.getString(R.string.ptr_pull_up_label);
				refreshingLabel = context.getString(R.string.ptr_pull_up_refreshing_label);
				releaseLabel = context.getString(R.string.ptr_pull_up_release_label);
				break;
			case BOTH:
			case PULL_DOWN_TO_REFRESH:
			default:
				pullLabel = context.getString(R.string.ptr_pull_down_label);
				refreshingLabel = context.getString(R.string.ptr_pull_down_refreshing_label);
				releaseLabel = context.getString(R.string.ptr_pull_down_release_label);
				break;
		}

		// When attribute 3 is present but yields no colours, opaque black is used; it colours both
		// title and subtitle.
		if (attrs.hasValue(3)) {
			ColorStateList colors = attrs.getColorStateList(3);
			if (null == colors) {
				colors = ColorStateList.valueOf(0xFF000000);
			}
			setTextColor(colors);
		}

		// Applied after attribute 3, so it overrides only the subtitle colour.
		if (attrs.hasValue(4)) {
			ColorStateList colors = attrs.getColorStateList(4);
			if (null == colors) {
				colors = ColorStateList.valueOf(0xFF000000);
			}
			setSubTextColor(colors);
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
			imageDrawable = context.getResources().getDrawable(R.drawable.ptr_header_rotate);
		}
		// Set Drawable
		setLoadingDrawable(imageDrawable);
		// Must come after the labels and drawable are set, since it shows the pull label and
		// resets the image.
		reset();
	}

	private void setTextColor(int color) {
		setTextColor(ColorStateList.valueOf(color));
	}

	private void setTextColor(ColorStateList color) {
		headerText.setTextColor(color);
		subHeaderText.setTextColor(color);
	}

	private void setSubTextColor(int color) {
		setSubTextColor(ColorStateList.valueOf(color));
	}

	private void setSubTextColor(ColorStateList color) {
		subHeaderText.setTextColor(color);
	}

	private void resetImageRotation() {
		headerImageMatrix.reset();
		headerImage.setImageMatrix(headerImageMatrix);
	}

	/**
	 * Resets the View ready for another pull.
	 */
	public final void reset() {
		headerText.setText(Html.fromHtml(pullLabel));

		headerImage.setVisibility(View.VISIBLE);

		// Clear Animation and reset Matrix
		headerImage.clearAnimation();
		headerImageMatrix.reset();
		headerImage.setImageMatrix(headerImageMatrix);

		// Subtitle visibility follows whatever text it already holds.
		if (TextUtils.isEmpty(subHeaderText.getText())) {
			subHeaderText.setVisibility(View.GONE);
		} else {
			subHeaderText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns the image scale * 90 degrees about the drawable centre, e.g. scale 2 gives 180
	 * degrees; the pivot comes from the last setLoadingDrawable(Drawable).
	 */
	public final void onPull(float scale) {
		headerImageMatrix.setRotate(scale * 90, rotationPivotX, rotationPivotY);
		headerImage.setImageMatrix(headerImageMatrix);
	}

	/**
	 * imageDrawable must not be null. The pivot is half the intrinsic size, e.g. 48x48 gives
	 * 24,24.
	 */
	public final void setLoadingDrawable(Drawable imageDrawable) {
		headerImage.setImageDrawable(imageDrawable);

		rotationPivotX = imageDrawable.getIntrinsicWidth() / 2f;
		rotationPivotY = imageDrawable.getIntrinsicHeight() / 2f;
	}

	/**
	 * The indicator is kept so refreshing() can hide it when refreshing starts.
	 */
	public final void addIndicator(IndicatorLayout indicator, ViewGroup.LayoutParams params) {
		this.indicator = indicator;
		super.addView(indicator, params);
	}

	public final void setSubHeaderText(CharSequence subTitle) {
		if (TextUtils.isEmpty(subTitle)) {
			subHeaderText.setVisibility(View.GONE);
		} else {
			subHeaderText.setText(subTitle);
			subHeaderText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Label setters only store text; it shows on the next reset(), releaseToRefresh(),
	 * refreshing() or pullToRefresh() and is parsed as HTML.
	 */
	public final void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
	}

	public final void releaseToRefresh() {
		headerText.setText(Html.fromHtml(releaseLabel));
	}

	public final void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	/**
	 * Hides the indicator if one was attached, then shows the refreshing label and starts the
	 * endless spin.
	 */
	public final void refreshing() {
		if (indicator != null) {
			indicator.hide();
		}
		headerText.setText(Html.fromHtml(refreshingLabel));
		headerImage.setVisibility(View.VISIBLE);
		headerImage.startAnimation(rotateAnimation);
	}

	public final void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public final void pullToRefresh() {
		headerText.setText(Html.fromHtml(pullLabel));
	}
}
