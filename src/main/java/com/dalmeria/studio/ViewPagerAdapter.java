/*
 * Pages a ViewPager through fragments that subclasses build from a RecordSet with getFragment, and
 * reports page selection through onPageChanged. The constructor attaches the adapter to the pager
 * at once. mList tracks the live fragment at each position: getItem and instantiateItem fill it
 * and destroyItem clears it, so getCurrentFragment can find the visible page. The page count is
 * the size given at construction.
 */
package com.dalmeria.studio;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmeria.studio.data.RecordSet;

public abstract class ViewPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Holds only the pages currently instantiated. Absent positions return null.
	 */
	private final SparseArray<Fragment> mList = new SparseArray<Fragment>();
	private final RecordSet mData;
	protected ViewPager mPager;
	private final int mSize;

	public ViewPagerAdapter(FragmentManager fm, DalmeriaActivity context, ViewPager pager, RecordSet data, int size) {
        super(fm);

        mData = data;
        mSize = size;
        mPager = pager;

        // Setting the adapter here can call getCount, and so setSize, before a subclass
        // constructor body runs. Overrides of setSize and setOffscreenPageLimit therefore must not
        // rely on subclass fields.
        mPager.setAdapter(this);
        mPager.setHorizontalScrollBarEnabled(true);
        // The default of 1 keeps one page kept alive on each side of the current page.
        mPager.setOffscreenPageLimit(setOffscreenPageLimit());
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			public void onPageSelected(int i) {
				ViewPagerAdapter.this.onPageChanged(i);
			}

			public void onPageScrollStateChanged(int i) {}

			public void onPageScrolled(int position, float offset, int offsetPx) {}
        	
        });
    }

	public ViewPager getPager(){
		return mPager;
	}

	public ViewPagerAdapter(DalmeriaActivity context, int pager, RecordSet data){
		// The data must be non-null, since its size becomes the page count.
		this(context.getSupportFragmentManager(), context, (ViewPager)context.findViewById(pager), data, data.size());
	}

	public ViewPagerAdapter(FragmentManager fm, DalmeriaActivity context, int pager, RecordSet data){
		this(fm, context, (ViewPager)context.findViewById(pager), data, data.size());
	}
	
	public Fragment getItem(int position){
		Fragment fragment = getFragment(mData, position);
		// Recording the fragment here lets getFragmentOnPosition return it while it stays
		// instantiated.
		mList.put(position, fragment);
		onGetItem(fragment);
		return fragment;
	}
	
	/**
	 * Pages restored from a saved state come back without getItem, so each page is tracked here
	 * as it is shown.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position){
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mList.put(position, fragment);
		return fragment;
	}

	public Fragment getFragmentOnPosition(int position){
		// Returns null for a position that is not instantiated, such as one beyond the offscreen
		// limit.
		return mList.get(position);
	}

	public Fragment getCurrentFragment(){
		return getFragmentOnPosition(mPager.getCurrentItem());
	}
	
	public void destroyItem(ViewGroup container, int position, Object object){
		super.destroyItem(container, position, object);
		// Keeps mList in step with the fragment manager, so a destroyed page is no longer
		// returned.
		mList.remove(position);
	}

	public abstract void onPageChanged(int position);
	public abstract Fragment getFragment(RecordSet data, int position);
	
	public void onGetItem(Fragment fragment){}
	public void onPageScrolle(int position, float offset, int offsetPx, ViewPager pager){}
	public void onSetAdapter(RecordSet data, int size){}

	public int getCount() {
		return setSize();
	}

	public int setOffscreenPageLimit() {
		return 1;
	}

	public int setSize(){
		// A zero or negative size yields no pages. For example, -3 becomes 0.
		if(mSize <= 0){
			return 0;
		}else{
			return mSize;
		}
	}

	public int getCurrentPosition(){
		return mPager.getCurrentItem();
	}
}
