/*
 * Binds a RecordSet to a ListView, GridView, Spinner or HorizontalListView. For each record it
 * inflates a layout chosen by a type key, applies the record through the activity and wires click
 * and long-click hooks that subclasses override. Every constructor ends in the one taking a
 * SparseIntArray and a View: it stores the state, toggles the empty view, asks definePaginator for
 * an optional paginator and attaches itself and a scroll listener to the view. Near the end of the
 * list that listener calls onListScrollEnding, which lets the paginator append pages through
 * add(RecordSet). All changes go through mRecords and the overridden notifyDataSetChanged, which
 * also refreshes the empty view.
 */
package com.dalmeria.studio.data;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.DalmeriaFragment;
import com.dalmeria.studio.view.HorizontalListView;

import java.util.Map;

public class RecordSetAdapter extends ArrayAdapter<Record> {
	/**
	 * Rows before the end at which loading starts: a ListView with 50 items triggers once first
	 * plus visible reaches 46, a GridView (three times the offset) at 38.
	 */
	private static final int PRELOAD_OFFSET = 4;

	/**
	 * Static empty-view id shared by all adapters and looked up in the list's parent; -1 means
	 * unset and logs a warning at each construction, while 0 or below disables the empty view.
	 */
	private static int mEmpty = -1;
	
	protected DalmeriaActivity mContext;
	
	protected RecordSet mRecords;
	
	protected View mListView;

	/**
	 * Maps the key from getItemLayoutType to a layout resource id; single-layout constructors
	 * store it under key 0, which the default getItemLayoutType returns.
	 */
	protected SparseIntArray mListItems;
	
	public View mPaginatorLayout;
	
	public RecordSetPaginator mPaginator;
	
	/**
	 * Scroll callbacks skip onListScrollEnding while this is true; clear resets it to false.
	 */
	public boolean mLoadingMore = false;
	
	public RecordSetAdapter () {
		this((DalmeriaActivity) null, null, 0, null);
	}
	public RecordSetAdapter (DalmeriaActivity context, RecordSet items, int itemLayoutId, int listId) {
		// findViewById searches the activity's content, so it returns null before the content is
		// set, and the main constructor then only prints the exception it throws.
		this(context, items, getItems(itemLayoutId), context.findViewById(listId));
	}
	public RecordSetAdapter (DalmeriaFragment<?> context, RecordSet items, int itemLayoutId, int listId) {
		// The fragment's getView must already return its root view, otherwise this throws
		// NullPointerException.
		this(context.getAppActivity(), items, getItems(itemLayoutId), context.getView().findViewById(listId));
	}
	public RecordSetAdapter (DalmeriaFragment<?> context, RecordSet items, SparseIntArray itemLayouts, int listId) {
		this(context.getAppActivity(), items, itemLayouts, context.getView().findViewById(listId));
	}
	public RecordSetAdapter (DalmeriaActivity context, RecordSet items, SparseIntArray itemLayouts, int listId) {
		this(context, items, itemLayouts, context.findViewById(listId));
	}
	public RecordSetAdapter (DalmeriaActivity context, RecordSet items, int itemLayoutId, View listView) {
		this(context, items, getItems(itemLayoutId), listView);
	}
	public RecordSetAdapter (DalmeriaFragment<?> context, RecordSet items, int itemLayoutId, View listView) {
		this(context.getAppActivity(), items, getItems(itemLayoutId), listView);
	}
	protected static SparseIntArray getItems (int layoutId) {
		SparseIntArray itemLayouts = new SparseIntArray();
		itemLayouts.append(0, layoutId);
		
		return itemLayouts;
	}
	public RecordSetAdapter (DalmeriaActivity context, RecordSet items, SparseIntArray itemLayouts, View listView) {
		// ArrayAdapter receives the key-0 layout, but getView inflates from mListItems and counts
		// from mRecords.
		super (context, itemLayouts.get(0), items);
				
		mListItems = itemLayouts;
		mListView = listView;
		mContext = context;
		mRecords = items;
		
		if (mEmpty == -1) {
			Log.w("RecordSetAdapter", "Empty list is not set, please use RecordSetAdapter.setEmpty(int). Set to 0 to disable this warning.");
		}
		
		// Shown first so showEmptyText can hide it again when there are no records.
		if (this.mListView != null) {
			this.mListView.setVisibility(View.VISIBLE);
		}
		// With no records the empty view shows, and the adapter is still set on the view so that
		// records added later appear.
		showEmptyText();
		
		// Every failure in this block, including a missing list view, is only printed, and the
		// adapter is then left unattached.
		try {
			// Subclass hook run from the constructor, so a subclass's own field initializers have
			// not run yet when it executes.
			mPaginator = definePaginator();
			if (mPaginator != null) {
				// The footer is built here and, for a ListView only, added before setAdapter; the
				// other view types get no footer.
				mPaginatorLayout = mPaginator.getFooterPreloader(getContext());
			}
			
			final RecordSetAdapter adapter = this;
			if (mListView == null) {
				throw new Exception("ListView cound not be found. Make sure to call setContentView() before adapter.");
			}
			else if (mListView instanceof GridView) {
				((GridView) this.mListView).setAdapter(this);
				((GridView) this.mListView).setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged (AbsListView view, int scrollState) {}
					
					@Override
					public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if (firstVisibleItem + visibleItemCount >= totalItemCount - PRELOAD_OFFSET * 3) {
							if (!mLoadingMore) {
								adapter.onListScrollEnding();
							}
						}
					}
				});
			}
			else if (mListView instanceof ListView) {
				if (mPaginatorLayout != null) {
					((ListView) this.mListView).addFooterView(mPaginatorLayout);
				}
				((ListView) this.mListView).setAdapter(adapter);
				
				((ListView) this.mListView).setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged (AbsListView view, int scrollState) {}
					
					@Override
					public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if (firstVisibleItem + visibleItemCount >= totalItemCount - PRELOAD_OFFSET) {
							if (!mLoadingMore) {
								adapter.onListScrollEnding();
							}
						}
					}
				});
			}
			else if (mListView instanceof Spinner) {
				((Spinner) this.mListView).setAdapter(adapter);
				// Selections are routed to onClick with a null whole-row view; a Spinner also
				// reports its initial selection, so onClick can run without a tap.
				getSpinner().setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						onClick(mRecords.get(position), position, view, null);
						
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
			}
			else if (mListView instanceof HorizontalListView) {
				((HorizontalListView) this.mListView).setAdapter(adapter);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	  * Add/Append a RecordSet.
	  * 
	  * @param items 
	  * 		Items to append.
	  */
	public void add (RecordSet items) {
		// Each add(Record) already appends to mRecords and notifies; the final notify just repeats
		// that.
		for (Record r : items) {
			this.add(r);
		}
		notifyDataSetChanged();
	}
	
	/**
	  * Set the RecordSet.
	  * 
	  * @param items 
	  * 		Items to set.
	  */
	public void set (RecordSet items) {
		// getCount and getView read mRecords, and so do add and clear.
		mRecords = items;
		notifyDataSetChanged();
	}
	
	/**
	  * ListView getter.
	  * 
	  * @return the list view cast to ListView.
	  */
	public ListView getListView () {
		// These getters throw ClassCastException when the attached view is of another type.
		return (ListView) this.mListView;
	}
	
	/**
	  * GridView getter.
	  * 
	  * @return the list view cast to GridView.
	  */
	public GridView getGridView () {
		return (GridView) this.mListView;
	}
	
	/**
	  * Spinner getter.
	  * 
	  * @return the list view cast to Spinner.
	  */
	public Spinner getSpinner () {
		return (Spinner) this.mListView;
	}
	
	/**
	  * Remove Loading/Footer View.
	  * 
	  * @param view 
	  * 		View to remove.
	  */
	public void removeFooterView (View view) {
		((ListView) this.mListView).removeFooterView(view);
	}
	
	/**
	  * Remove the item.
	  * 
	  * @param index 
	  * 		Position/index of Item to remove.
	  */
	public void remove (int index) { 
		// The notify also updates the empty view, so removing the last record shows it.
		mRecords.remove(index);
		notifyDataSetChanged();
	}
	
	/**
	 * Reuses the given view when it holds the requested layout, otherwise inflates a new one,
	 * and cancels pending image loads of the record previously bound to it.
	 */
	protected View inflate (Record item, Integer layoutId, View reuse) {
		// The flag ends up true, meaning a new view must be inflated, when reuse has no ViewHolder
		// or its holder was built for another layout; a row built for layout A and asked for B is
		// therefore never recycled.
		ViewHolder vh = ViewHolder.getViewHolder(reuse);
		boolean hasHolder = true;
		if (vh != null) {
			hasHolder = !vh.isThisMyLayout(layoutId);
		}
		if ((reuse == null) || hasHolder) {
			reuse = View.inflate(mContext, layoutId, null);			
			ViewHolder holder = ViewHolder.getViewHolder(reuse);

			if (holder != null) {
				// Records the layout so the next reuse check can compare it, and registers the
				// subclass's extra view ids once per fresh inflation.
				holder.setItemLayout((int) layoutId);
				
				holder.addCustomViews(reuse, customItemViews(item, reuse));
			}
		}

		// If the view's tag holds a Record, its ImageRecord columns have their pending loads
		// cancelled by URL before the view is bound to a new record.
		Object tag = reuse.getTag();
		if (tag != null) {
			if (tag instanceof Record) {
				for (Map.Entry<String, Object> col : ((Record) tag).entrySet()) {
					Object value = col.getValue();
					
					if (value instanceof ImageRecord) {
						String url = ((ImageRecord) value).getURL();
						if (url != "") {
							ImageRecord.cancelLoading(url);
						}
					}
				}
			}
		}
		
		return reuse;
	}
	
	/**
	 * Hook returning ids of extra views for the ViewHolder; it runs only when a view is newly
	 * inflated, and the default adds none.
	 */
	public Integer[] customItemViews (Record item, View reuse) {
		return new Integer[]{};
	}
	
	@Override
	public void add (Record record) {
		// Appends to mRecords rather than ArrayAdapter's own list, because getCount and getView
		// read mRecords.
		mRecords.add(record);
		notifyDataSetChanged();
	}
	
	@Override
	public void clear () {
		mRecords.clear();
		// Lets scroll callbacks trigger loading again; the paginator's own finished and error
		// flags are not reset.
		mLoadingMore = false;
		
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView (final int position, View reuse, ViewGroup parent) {
		// A null record returns the reuse view unchanged, which may itself be null.
		final Record item = mRecords.get(position); // get item
		if (item == null) {
			return reuse;
		}
				
		// A key missing from mListItems yields 0 from SparseIntArray, which is passed on as the
		// layout id.
		final View viewHandle = inflate(item, mListItems.get(getItemLayoutType(item, reuse)), reuse);	
		
		// The row must contain a view whose id resource is named "item"; without it the row is
		// returned with no record applied and no listeners.
		final View hiddenView = viewHandle.findViewById(mContext.getResources().getIdentifier("item", "id", mContext.getPackageName()));
		if (hiddenView == null) {
			Log.e("RecordSetAdapter", "Could not found View with id @+id/item.");
			return viewHandle;
		} 
		
		final RecordSetAdapter adapter = (RecordSetAdapter) this;
			
		// The record is applied to the view from getItemToApply, which by default is the whole
		// row.
		mContext.applyRecordOnLayout(item, getItemToApply(item, viewHandle));
		
	   	// The listener belongs to the whole list and is replaced on every getView. It reads
	   	// mRecords at the clicked position, not the captured item, and the tapped row's views.
	   	if (mListView instanceof HorizontalListView) {

			 ((HorizontalListView) mListView).setOnItemClickListener(new AdapterView.OnItemClickListener () {
				 // bind an onItemClick listener
				 @Override
				 public void onItemClick (AdapterView<?> parent, View view, final int p, long id) {
					 // the tapped row's views, not those of the row bound last
					 adapter.onClick(mRecords.get(p), p, view.findViewById(hiddenView.getId()), view);
				}
			});
			
		} else {
			// Captures this bind's item and position; rebinding a recycled row replaces the
			// listener, so clicks always match the current record.
			hiddenView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.onClick(item, position, hiddenView, viewHandle);
				}
		    });
		}
		    
	    // Set for every view type, HorizontalListView included; returning true from onLongClick
	    // consumes the press.
	    hiddenView.setOnLongClickListener (new View.OnLongClickListener() {
			@Override
			public boolean onLongClick (View v) {
				return adapter.onLongClick(item, position, hiddenView, viewHandle);
			}
		});
		
		// Whatever each returns becomes the row view, so a subclass can decorate or replace it.
		return this.each(item, position, hiddenView, viewHandle);
	}
	
	public int size() {
		return mRecords.size();
	}
	
	public RecordSet getRecords () {
		return mRecords;
	}
	
	/**
	 * Toggles the empty view and the list depending on whether there are records.
	 * 
	 * @return true if the list is empty.
	 */
	private boolean showEmptyText () {
		// With no records and mEmpty above 0 it shows the empty view and hides the list only for a
		// ListView without headers, so headers stay visible. With records it hides the empty view
		// and shows the list; with mEmpty at 0 or below it changes nothing.
		if ((mListView != null) && (size() < 1)) {
			if (mEmpty > 0) {
				// The list's parent must be a View, and the empty view must lie inside it.
				View emptyView = ((View) (mListView.getParent())).findViewById(mEmpty);
				if (emptyView != null) {
					emptyView.setVisibility(View.VISIBLE);
					
					if (mListView instanceof ListView) {
						if (((ListView) mListView).getHeaderViewsCount() == 0) {
							mListView.setVisibility(View.GONE);
						}
					}
				}
			}
			return true;
		}
		else if ((mListView != null) && (mEmpty > 0)) {
			View emptyView = ((View) (mListView.getParent())).findViewById(mEmpty);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			mListView.setVisibility(View.VISIBLE);
		}
		return false;
	}
	
	/**
	 * Overlapping calls are harmless because the paginator ignores triggers while loading, after
	 * an error or once finished.
	 */
	public void onListScrollEnding () {
		if (mPaginator != null) {
			mPaginator.trigger(this);
		}
	}
	
	public void setAnimation (LayoutAnimationController animation) {
		// A view that is not a ViewGroup fails the cast, which is caught and logged.
		try {
			((ViewGroup) mListView).setLayoutAnimation(animation);
		}
		catch (Exception e) {
			Log.w("RecordSetAdapter", "Error applying animation to the list.");
			e.printStackTrace(); // fail silently
		}
	}
	/**
	 * Affects adapters created afterwards and every later showEmptyText call of existing ones.
	 */
	public static void setEmpty (int empty) {
		mEmpty = empty;
	}
	
	// Overrides
	@Override
	public int getCount () {
		return mRecords.size();
	}
	
	@Override
	public void notifyDataSetChanged () {
		// Keeps the empty view in step with every add, remove, set and clear.
		super.notifyDataSetChanged();
		showEmptyText();
	}
	
	public boolean hasHeader () {
		// Only a ListView can report headers; the other types always give false.
		return (mListView instanceof ListView && ((ListView) mListView).getHeaderViewsCount() != 0); 
	}
	
	// Default function you can override
	public void onClick (Record item, Integer position, View view, View all) { };
	
	public boolean onLongClick (Record item, Integer position, View view, View all) { return false; };
	
	public View each (Record item, Integer position, View hiddenView, View viewHandle) { return viewHandle; };
	
	/**
	 * Key into mListItems; override together with a multi-entry SparseIntArray to use several row
	 * layouts.
	 */
	protected int getItemLayoutType (Record item, View reuse) {
		return 0;
	}
	
	protected View getItemToApply (Record item, View view) {
		return view;
	}
	
	/**
	 * Returning null means no footer, and reaching the list's end does nothing.
	 */
	public RecordSetPaginator definePaginator () {
		return null;
	}
}
