/*
 * Makes SeekBar stand upright: measuring and sizing pass width and height to the parent swapped,
 * and drawing rotates the canvas first. Touches skip the parent's handling, and trackTouch maps
 * each event's y to progress and tells the listener kept here. That listener is of this class's
 * own interface, not SeekBar's. A gesture gives onStartTrackingTouch on down, onProgressChanged on
 * every down, move, up and cancel, and onStopTrackingTouch on up or cancel.
 */
package com.zenlavex.rf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的SeekBar:底部为0,顶部为最大值
 */
public class verSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(verSeekBar vBar, int progress, boolean fromUser);

		void onStartTrackingTouch(verSeekBar vBar);

		void onStopTrackingTouch(verSeekBar vBar);
	}

	private OnSeekBarChangeListener onSeekBarChangeListener;

	public verSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
		this.onSeekBarChangeListener = onSeekBarChangeListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The parent lays out its track along the width it is given, so passing the height makes
		// the track run the full height of the view.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The parent measured with the specs swapped, so its measured width and height are swapped
		// back before they are stored.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree rotation the parent's drawing would fall above the view, and
		// shifting back by the height brings it into place with its start at the bottom.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (onSeekBarChangeListener != null) {
				onSeekBarChangeListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			trackTouch(event);
			if (onSeekBarChangeListener != null) {
				onSeekBarChangeListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	/** 根据触点的高度设置进度并通知监听器 */
	private void trackTouch(MotionEvent event) {
		int height = getHeight();
		float y = Math.max(0, Math.min(height, event.getY()));
		// y is clamped to the view first. With height 200, max 100 and y 50, progress is 100 - 25
		// = 75, and a touch at the top gives the max. A zero height gives 0 instead of dividing by
		// zero.
		int progress = height == 0 ? 0 : getMax() - (int) (getMax() * y / height);
		setProgress(progress);
		// Calling the swapped size handler again makes the parent place the thumb for the new
		// progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (onSeekBarChangeListener != null) {
			onSeekBarChangeListener.onProgressChanged(this, progress, true);
		}
	}
}
