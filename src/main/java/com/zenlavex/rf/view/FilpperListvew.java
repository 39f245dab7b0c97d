/*
 * Extends ListView to report a horizontal fling over a row to a FilpperDeleteListener. Touches
 * pass through a GestureDetector first. A fling that counts calls the listener with the point
 * where it began, and the list's own handling of the gesture is cancelled. Any other touch goes to
 * the normal ListView handling.
 */
package com.zenlavex.rf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可横向滑动删除条目的ListView:手指在某一行上横向划过时,通知FilpperDeleteListener
 */
public class FilpperListvew extends ListView {

	public interface FilpperDeleteListener {
		void filpperDelete(float xPosition, float yPosition);
	}

	private FilpperDeleteListener filpperDeleteListener;
	private final GestureDetector gestureDetector;

	public FilpperListvew(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 横向距离大于纵向距离且超过一行宽度的三分之一,才算划过该行
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (filpperDeleteListener != null && Math.abs(dx) > Math.abs(dy)
						&& Math.abs(dx) > getWidth() / 3) {
					// Passes the point where the fling started, so the listener gets a point
					// inside the row that was swiped.
					filpperDeleteListener.filpperDelete(e1.getX(), e1.getY());
					return true;
				}
				return false;
			}
		});
	}

	public void setFilpperDeleteListener(FilpperDeleteListener filpperDeleteListener) {
		this.filpperDeleteListener = filpperDeleteListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			// 划过已处理:让列表以取消结束这次手势,它等待中的长按和点击不再触发
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
