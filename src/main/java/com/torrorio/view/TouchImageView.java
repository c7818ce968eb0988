/*
 * Shows an image that can be zoomed with two fingers and dragged with one, by editing one Matrix
 * applied with ScaleType.MATRIX. fitImage fits and centers the drawable and resets the zoom
 * whenever the drawable or the view size changes. onTouchEvent passes every event to the
 * ScaleGestureDetector first, handles single-finger panning itself, and turns a tap without
 * movement into performClick.
 */
package com.torrorio.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的ImageView(Matrix方式)，图片先按比例居中显示
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 5f;

	private Matrix matrix;
	private ScaleGestureDetector scaleDetector;
	/**
	 * The zoom relative to the fitted image, clamped to between 1 and MAX_SCALE.
	 */
	private float scale = 1f;// 相对初始显示的倍数
	/**
	 * NaN marks the last point as unknown, and the next single-finger move takes its own position
	 * as the starting point.
	 */
	private float lastX = Float.NaN, lastY;
	private boolean moved;
	private int touchSlop;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				// The matrix is scaled by the ratio between the clamped target and the current
				// scale. At scale 4 with a detector factor of 1.5, the target 6 is clamped to 5,
				// so the matrix scales by 1.25.
				float factor = target / scale;
				scale = target;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				// Marks the gesture as moved, so lifting the fingers after a pinch does not count
				// as a click.
				moved = true;
				return true;
			}
		});
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * 图片按比例居中，缩放复位
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// ImageView's constructor can call setImageDrawable before matrix is assigned, and the
		// view has no size before layout. Both cases are skipped here, and onSizeChanged fits the
		// image later.
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				if (Float.isNaN(lastX)) {
					lastX = event.getX();
					lastY = event.getY();
				}
				float dx = event.getX() - lastX, dy = event.getY() - lastY;
				// Movement inside the touch slop is ignored until the finger first leaves it.
				// After that, every move pans by the change since the last recorded point.
				if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
					moved = true;
					matrix.postTranslate(dx, dy);
					setImageMatrix(matrix);
					lastX = event.getX();
					lastY = event.getY();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger is added or lifted, the tracked point is reset so the remaining finger
			// does not cause a jump.
			lastX = Float.NaN;
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				performClick();
			}
			lastX = Float.NaN;
			break;
		default:
			break;
		}
		// Every event is consumed, so this view keeps getting the whole gesture through to
		// ACTION_UP.
		return true;
	}
}
