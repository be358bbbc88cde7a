/*
 * Keeps one scroll offset, offsetX, in pixels from the left edge of row 0. Drag, fling and
 * setSelection change it and request a layout. onLayout clamps it, works out which rows fall
 * inside the view, reuses existing child views for them and places them at one shared width, then
 * recomputes maxOffsetX, which bounds the next fling. The row width is learned from the first row
 * measured after an adapter is set, so positions and offsets only make sense after a layout.
 */
package com.lanleria.mcardbase.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Horizontally scrolling list of same-width rows, scrolled by drag and fling. Only the visible
 * rows exist: every layout asks the adapter for them again, passing each row's own view back as
 * convertView, so a relayout also redraws the rows. A tap reports the row to the
 * OnItemSelectedListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * itemWidth 0 means no row has been measured yet, and firstPosition is the adapter position
	 * held by child 0.
	 */
	private int offsetX, maxOffsetX, itemWidth, firstPosition;
	private int selectedPosition = INVALID_POSITION;
	/**
	 * Set by onScroll and cleared on each onDown; onInterceptTouchEvent returns it to take over a
	 * drag.
	 */
	private boolean dragging;
	private final Scroller scroller;
	private final GestureDetector gestures;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateViews();
		}

		@Override
		public void onInvalidated() {
			invalidateViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling so the list holds still under the finger.
				scroller.forceFinished(true);
				dragging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				dragging = true;
				// distanceX is the old x minus the new x, so moving the finger left gives a
				// positive value and shows later rows; range clamping is left to onLayout.
				offsetX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated so a leftward fling raises offsetX; the bounds are those
				// of the last layout, and invalidate starts the draw calls that run computeScroll.
				scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffsetX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Children are added in order from firstPosition, so child i shows adapter
						// position firstPosition + i.
						selectedPosition = firstPosition + i;
						if (getOnItemSelectedListener() != null)
							getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child, selectedPosition, adapter.getItemId(selectedPosition));
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		// The adapter must not be null, since the observer is registered on it straight away.
		adapter.registerDataSetObserver(observer);
		// A zero width makes the next layout measure the new adapter's first row again.
		offsetX = itemWidth = 0;
		selectedPosition = INVALID_POSITION;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// An index outside the children, as for INVALID_POSITION or a row scrolled away, makes
		// getChildAt return null.
		return getChildAt(selectedPosition - firstPosition);
	}

	@Override
	public void setSelection(int position) {
		selectedPosition = position;
		// Before the first layout itemWidth is 0, so the offset stays 0.
		offsetX = position * itemWidth;
		requestLayout();
	}

	/**
	 * Has the adapter bind the visible rows again.
	 */
	public void invalidateViews() {
		requestLayout();
		invalidate();
	}

	// a drag takes the touch from the row under the finger, a tap is left to the row
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector sees every event, even those bound for a row, so it can notice the drag
		// that turns dragging on.
		gestures.onTouchEvent(ev);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return gestures.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each fling step relayouts, and onLayout invalidates, which draws again and calls this
		// method until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			offsetX = scroller.getCurrX();
			requestLayout();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null)
			return;

		offsetX = Math.max(0, Math.min(offsetX, maxOffsetX));
		int oldFirstPosition = firstPosition;
		// Example: itemWidth 100, offsetX 250 and width 300 give firstPosition 2 and lastPosition
		// 5, with row 2 drawn from x = -50.
		firstPosition = itemWidth > 0 ? offsetX / itemWidth : 0;
		int lastPosition = itemWidth > 0 ? (offsetX + getWidth()) / itemWidth : adapter.getCount();

		// rows still visible keep their view, the others' views are reused for the new rows
		SparseArray<View> kept = new SparseArray<View>();
		ArrayList<View> spare = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			// Old children lie in order from the previous first position.
			int position = oldFirstPosition + i;
			if (position >= firstPosition && position <= lastPosition)
				kept.put(position, getChildAt(i));
			else
				spare.add(getChildAt(i));
		}
		removeAllViewsInLayout();

		int x = firstPosition * itemWidth - offsetX;
		// Placing stops at the end of the data or once a row would start past the right edge.
		for (int position = firstPosition; position < adapter.getCount() && x < getWidth(); position++) {
			View convertView = kept.get(position);
			if (convertView == null && !spare.isEmpty())
				convertView = spare.remove(spare.size() - 1);
			View child = adapter.getView(position, convertView, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null)
				params = generateDefaultLayoutParams();
			addViewInLayout(child, -1, params, true);
			// The width is unspecified so a row reports its natural width; the height is held to
			// the list's own height.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
			if (itemWidth == 0)
				itemWidth = child.getMeasuredWidth();
			child.layout(x, 0, x + itemWidth, child.getMeasuredHeight());
			x += itemWidth;
		}
		// Example: 10 rows of 100 px in a 300 px view allow offsets up to 700.
		maxOffsetX = Math.max(0, adapter.getCount() * itemWidth - getWidth());
		invalidate();
	}
}
