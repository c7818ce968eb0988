// A small stand-in for the SlidingMenu library (no registry serves it), written from its one
// caller, SlidingCase: a menu panel over the activity's content, shown and hidden by toggle().
// There is no dragging, shadow or fade; a tap beside the open menu closes it.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Holds the activity's content and, above it on the mode's side, the menu panel.
 */
public class SlidingMenu extends RelativeLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout menu;
	private final FrameLayout content;
	private int mode = LEFT;
	private int behindWidth = LayoutParams.MATCH_PARENT;
	private boolean closing;

	public SlidingMenu(Context context) {
		super(context);
		// The menu comes first so that findViewById meets the menu's views before the content's;
		// its elevation keeps it drawn and touched above the content.
		menu = new FrameLayout(context);
		menu.setVisibility(View.GONE);
		menu.setClickable(true);
		menu.setElevation(1f);
		content = new FrameLayout(context);
		addView(menu);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		placeMenu();
	}

	public void setMode(int mode) {
		this.mode = mode;
		placeMenu();
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		placeMenu();
	}

	/** The panel is the screen width less this offset. */
	public void setBehindOffsetRes(int resId) {
		behindWidth = getResources().getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelSize(resId);
		placeMenu();
	}

	/** Inflates the menu layout into the panel. */
	public void setMenu(int layoutRes) {
		menu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
	}

	/** Moves the activity's content view under this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			content.addView(child);
		}
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** Shows the menu panel when hidden, hides it when shown. */
	public void toggle() {
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** As in the library, a tap on the content beside the open menu closes the menu (it covers menu_btn). */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			closing = menu.getVisibility() == View.VISIBLE && (ev.getX() < menu.getLeft() || ev.getX() >= menu.getRight());
		}
		return closing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (closing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			toggle();
		}
		return closing;
	}

	private void placeMenu() {
		LayoutParams lp = new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT);
		lp.addRule(mode == RIGHT ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
		menu.setLayoutParams(lp);
	}
}
