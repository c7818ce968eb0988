/*
 * Draws a red, rounded, white-text count badge over another view. setTargetView moves the target
 * into a new FrameLayout at the target's old place in its parent, and the badge is added on top.
 * The badge starts hidden and is shown or hidden by setBadgeCount.
 */
package com.torrorio.sftflyz.activity.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字角标：setTargetView把目标放进同位置的FrameLayout，角标盖在其上；数量为0时隐藏
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// The corner radius is half of the 18dp minimum width, so a one-digit badge is drawn as a
		// circle.
		bg.setCornerRadius(9 * density);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		// These FrameLayout params are the ones setBadgeGravity later casts and edits, and they
		// pin the badge to the top right by default.
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		setVisibility(View.GONE);
	}

	/**
	 * The target must already have a ViewGroup parent, otherwise the cast or indexOfChild fails.
	 * The target is removed before the frame is inserted, so the frame takes its exact index and
	 * layout params.
	 */
	public void setTargetView(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(getContext());
		parent.addView(frame, index, lp);
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target, so the badge is drawn above it.
		frame.addView(this);
	}

	public void setBadgeGravity(int gravity) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = gravity;
		setLayoutParams(lp);
	}

	/**
	 * Only 0 hides the badge. A negative count is shown with its sign.
	 */
	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		setVisibility(count == 0 ? View.GONE : View.VISIBLE);
	}
}
