/*
 * Adds long-press drag reordering to a GridView by intercepting touches in dispatchTouchEvent. A
 * press on a cell schedules longPress. Moving past the touch slop before the timeout cancels it.
 * Once it fires, moves over other cells report onChange(from, to), and each move to a new cell
 * becomes the next from, so dragging from 2 over 3 to 4 gives onChange(2, 3) and then onChange(3,
 * 4). The listener is expected to reorder the data, while this view only tracks positions and
 * fades the dragged cell.
 */
package com.torrorio.sftflyz.activity.pselect;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * 长按格子后拖动的GridView：手指每进入另一个格子回调一次onChange(from, to)，随后from = to
 */
public class DragGridView extends GridView {

	private OnChanageListener onChanageListener;
	/**
	 * The adapter position currently under the finger while dragging, which is also the from value
	 * of the next onChange.
	 */
	private int dragPosition = INVALID_POSITION;
	private boolean dragging;
	private int downX, downY;
	private final int touchSlop;

	/**
	 * Runs on the UI thread after the long-press timeout. It switches into drag mode and sends a
	 * cancel to the normal GridView handling, so a cell click already in progress does not fire
	 * when the finger lifts.
	 */
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			dragging = true;
			// 取消格子内已开始的点击
			long now = SystemClock.uptimeMillis();
			MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
			DragGridView.super.dispatchTouchEvent(cancel);
			cancel.recycle();
			markDragged();
		}
	};

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnChangeListener(OnChanageListener onChanageListener) {
		this.onChanageListener = onChanageListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// Only a press that lands on a cell can start a drag. Presses on empty space fall
			// through to normal GridView handling.
			dragPosition = pointToPosition(downX, downY);
			if (dragPosition != INVALID_POSITION) {
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				int to = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (to != INVALID_POSITION && to != dragPosition) {
					if (onChanageListener != null) {
						onChanageListener.onChange(dragPosition, to);
					}
					dragPosition = to;
					markDragged();
				}
				// While dragging, moves are consumed here and never reach the GridView, so it
				// cannot scroll or select.
				return true;
			}
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				removeCallbacks(longPress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			if (dragging) {
				dragging = false;
				// Called after dragging is cleared, so every visible cell is restored to full
				// opacity.
				markDragged();
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 拖动中的格子半透明，其余不透明
	 */
	private void markDragged() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child indexes are offsets from the first visible position. With first visible 6,
			// child 2 is adapter position 8.
			child.setAlpha(dragging && getFirstVisiblePosition() + i == dragPosition ? 0.5f : 1f);
		}
	}

	/**
	 * 格子位置变化的回调
	 */
	public interface OnChanageListener {
		void onChange(int from, int to);
	}
}
