/*
 * Rebuilds all of its children on every layout pass, so an adapter change only has to request a
 * new layout, and the observer does that. Items are neither recycled nor scrolled.
 */
package com.dalmeria.studio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * List that lays its adapter's views out side by side, left to right, each at its own width and
 * the list's height, and reports a tap on a view as an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			requestLayout();
		}
	};

	public HorizontalListView(Context context)
	{
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		requestLayout();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Clearing the old children first stops each pass from adding every item a second time.
		removeAllViewsInLayout();
		if (mAdapter == null)
			return;

		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			final int position = i;
			// No convert view is passed, so the adapter creates a fresh view for each item on
			// every layout.
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null)
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(child, -1, params, true);

			// An UNSPECIFIED width lets each item take its natural width. For example, widths 120
			// and 80 at height 100 place the items at x 0–120 and 120–200.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						  MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();

			// This replaces any click listener the item's view already had.
			child.setOnClickListener(view -> performItemClick(view, position, mAdapter.getItemId(position)));
		}
	}
}
