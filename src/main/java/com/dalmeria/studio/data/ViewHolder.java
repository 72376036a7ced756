/*
 * Caches an item view's child views by key and stores itself in that view's tag, so later lookups
 * reuse one holder; the layout number lets callers check which layout it was built for.
 */
package com.dalmeria.studio.data;

import android.view.View;

import java.util.HashMap;

public class ViewHolder
{
	HashMap<String, View> mListOfSubItems;
	View mItem;
	int mItemLayout = 0;

	public ViewHolder(View view)
	{
		mItem = view;
		mListOfSubItems = new HashMap<String, View>();
	}

	public ViewHolder(View view, int layout)
	{
		mItem = view;
		mItemLayout = layout;
		mListOfSubItems = new HashMap<String, View>();
	}

	public void put(Object key, View view)
	{
		// Keys are stored by toString(), so the integer 5 and the string "5" reach the same entry.
		mListOfSubItems.put(key.toString(), view);
	}

	public View get(Object key)
	{
		return mListOfSubItems.get(key.toString());
	}
	
	public void setItemLayout(int layout)
	{
		mItemLayout = layout;
	}

	public int getItemLayout()
	{
		return mItemLayout;
	}

	public static ViewHolder getViewHolder(View view)
	{
		return getViewHolder(view, 0);
	}
	
	public static ViewHolder getViewHolder(View view, int layout)
	{
		Object viewHolder = null;
		if (view == null)
		{
			return null;
		}
		else
		{
			viewHolder = view.getTag();
			if (viewHolder == null)
			{
				// The layout is used only for a new holder; an existing holder keeps its own.
				viewHolder = new ViewHolder(view, layout);
			}
			else if (!(viewHolder instanceof ViewHolder))
			{
				return null;
			}
		}
		view.setTag(viewHolder);
		return (ViewHolder)viewHolder;
	}

	public boolean containsKey(Object key)
	{
		return mListOfSubItems.containsKey(key.toString());
	}

	public boolean isThisMyLayout(Integer layout)
	{
		// Unboxes layout, so a null argument throws NullPointerException.
		return mItemLayout == layout;
	}

	public void addCustomViews(View view, Integer[] subItems)
	{
		View subItem = null;
		for (Integer item : subItems)
		{
			subItem = view.findViewById(item);
			if (subItem != null)
			{
				// Ids not found under this view are skipped.
				put("" + item, subItem);
			}
		}
	}
}
