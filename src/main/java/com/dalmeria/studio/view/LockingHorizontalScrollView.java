/*
 * A paging horizontal scroller in which each page is one screen width wide and page index equals
 * scroll offset divided by that width. The first measure pass captures the width and passes it to
 * the WideLinearLayout child, which holds the pages. Touches go through a GestureDetector. A fling
 * picks the target page, asks the EndListener for new page views near the ends, notifies the
 * change listener, updates the linear controls and smooth-scrolls. A release without a fling snaps
 * to a page. setEndListener reads child 0, so the child must be attached before it is called.
 */
package com.dalmeria.studio.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

public class LockingHorizontalScrollView extends HorizontalScrollView{
	private static final String TAG = "LockingHorizontalScrollView";
	
	/**
	 * onLayout compares this with curentPage so the position is re-applied only after the page
	 * changes.
	 */
	private int prevCurentPage = -1;
	private OnChangeListener onChangeListener = null;
	
	private EndListener endListener = null;
	private AfterScrollsListener afterScrollsListener = null;
	private View[] linearControls;
	private LienarControlsManager linearControlsManager;
	
	/**
	 * When false, onInterceptTouchEvent returns false at once, leaving the whole gesture to the
	 * children.
	 */
	private Boolean mScrollable;
	/**
	 * When positive, setEndListener copies this into both beforePrescrolls and afterPrescrolls.
	 */
	public int prescrolls = 0; //Всего пришедших строк на страницу
	public int beforePrescrolls = 0; //обязательно загруженных выыше
	public int afterPrescrolls = 0; //обязательно загруженных ниже
	public int middlePrescrolls = 0; //уже загруженных строк
	/**
	 * With the default MAX_VALUE, the end checks in setEndListener and onFling never match until a
	 * real count is set.
	 */
	public int sizeOfscrolls = Integer.MAX_VALUE; //всего строк в ленте
	public RecordSet scrolls; //строки
	/**
	 * CLICK, BACKWARD and FORWARD are the direction values passed to OnChangeListener.onChange;
	 * setPosition always reports CLICK.
	 */
	public static final int CLICK = 0;
	public static final int TO_LEFT = -1;
	public static final int TO_RIGHT = 1;
	public final int BACKWARD = -1;
	public final int FORWARD = 1;


	/**
	 * Written by onFling and by the first layout with an end listener; stays -1 until then.
	 */
	int curentPage = -1;
	public WideLinearLayout wide = null;
	
	public LockingHorizontalScrollView(Context context) {
		super(context);
		mScrollable = true;
		init(context);
	}
	
	public LockingHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScrollable = true;
		init(context);
	}

	public LockingHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollable = true;
		init(context);
	}
	
	/**
	 * Переключает возможность прокрутки блока 
	 * @param boolean
	 */
	public void setScrollable(Boolean state){
		mScrollable =  state;
	}
	
	/**
	 * Добавляет слушатель (наблюдатель) после загрузки всех страниц
	 * @param AfterScrollsListener afterScrollsListener 
	 */
	public void setAfterScrollsListener(AfterScrollsListener afterScrollsListener){
		this.afterScrollsListener = afterScrollsListener;
	}
	/**
	 * Возвращает слушатель при смене страниц 
	 * @return OnChangeListener
	 */
	public OnChangeListener getOnChangeListener(){ 
		return  onChangeListener;
	}
	
	/**
	 * Возвращает вьюху внутри скролла
	 * @param Integer pos позиция элемента вне зависимости от якорных элементов
	 */
	public View getElementAt(int pos){
		// pos counts preloader views as well, because they are ordinary children of the wide
		// layout.
		if(wide != null){
			return wide.getChildAt(pos) ;
		}else{
			return null;
		}		
	}
	
	@Override
	public void removeViewAt(int pos){ 
		// wide is resolved lazily here because init runs in the constructor, before inflation has
		// added any child.
		if ( wide == null && this.getChildAt(0) != null ){ 
			wide = ((WideLinearLayout)this.getChildAt(0));
		}
		wide.removeViewAt(pos);
	}
	
	public void clearAll(){		
		if ( wide == null && this.getChildAt(0) != null ){ 
			wide = ((WideLinearLayout)this.getChildAt(0));
		}
		wide.removeAllViews();
	}
	
	/**
	 * Определяет последний ли это элемент 
	 * @return boolean
	 */
	public boolean isLast(){
		// Uses the scroll-derived position, while isFirst uses curentPage, which only flings and
		// layout update.
		return getPosition() == wide.getChildCount()-1;
	}
	
	/**
	 * Определяет первый ли это элемент
	 * @return boolean
	 */
	public boolean isFirst(){
		return  curentPage == 0;
	}
	
    public void appendView(View view){
    	if ( wide == null && this.getChildAt(0) != null ){ 
    		wide = ((WideLinearLayout)this.getChildAt(0));
    	}
    	wide.addView(view);
    }
    
    public void setViewAt(Integer idx,View view){
    	if ( wide == null && this.getChildAt(0) != null ){ 
			wide = ((WideLinearLayout)this.getChildAt(0));
		}
    	// Inserts at idx, shifting the child already there and every later child one index right.
    	wide.addView(view,idx);
    }
    
    public void onChange(LockingHorizontalScrollView view,Integer pos,Integer direction){}
	private  android.view.GestureDetector mGestureDetector;
	public void setOnScrollChangedListener(ScrollChangedListener listener){
		mListener = listener;
	}
	public interface OnChangeListener{
		void onChange(LockingHorizontalScrollView view,Integer pos,Integer direction);
	}
	public interface AfterScrollsListener {
		void onAfterScrollsLoaded(LockingHorizontalScrollView scroll);
	}
	public interface ScrollChangedListener{
		public void  onScrollChanged(int l, int t, int oldl, int oldt);
	}
	/**
	 * refreshControls calls onActive for the control at the current position and onInactive for
	 * every other one, passing each control's array index.
	 */
	public interface LienarControlsManager {
		void onActive(View view,Integer pos);
		void onInactive(View view,Integer pos);
	}
			
	/**
	 * onHorizontall or onVertical fires once per gesture, when onScroll first decides the
	 * direction; onCancel fires on release or cancel.
	 */
	public interface ScrollingListener {
		void onCancel();
		void onHorizontall();
		void onVertical();
	}
	
	/**
	 * setNewView returns a page view for the given child index and direction. The two preloader
	 * methods return the edge views, or null for none.
	 */
	public interface EndListener {
		View setNewView(Integer pos , Integer direction);
		View setPrevPreloader();
		View setNextPreloader();
	}
	
	/**
	 * Установить блок смены страниц свайпом
	 * @param View[] linearControls линейные контролы для переключения если задан удаляет предыдущий заданный список
	 * @param boolean needClick необходимо ли добавить нажатие на элементы
	 * @param LienarControlsManager linearControlsManager дополнительный класс для реагирования на события линейных контролов
	 */
	public void setLinearControls(View[] linearControls, final boolean needClick,LienarControlsManager linearControlsManager){

		this.linearControlsManager = linearControlsManager;
		this.linearControls = linearControls;
		// Highlights the control for the page currently shown, before any click handler exists.
		refreshControls(this.getPosition());
		if(needClick){
			int it = 0;
			for (View el : linearControls) {
				// page is the control's array index, so control i scrolls smoothly to page i.
				final int page = it++;	
				el.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						LockingHorizontalScrollView.this.setPosition(page,true);
					}
				});
			}
		}
	}
	
	
	private void refreshControls(int position) {
		if ( linearControls != null && linearControlsManager != null){
			// Clamps into the control range. With 5 controls, position 7 becomes 4 and -1 becomes
			// 0.
			position = position >= linearControls.length ? linearControls.length-1 : position;
			position = position < 0 ? 0: position;
			
			int it = 0;
			for (View el : this.linearControls) {
				// it is post-incremented in the test, so it-1 is the index of el.
				if(position == it++)
				linearControlsManager.onActive(el,it-1);
				else
				linearControlsManager.onInactive(el,it-1);	
			}
		}
	}

	public void setEndListener(EndListener endListener){
		this.endListener = endListener;
		// Each call starts a new RecordSet, so the marker records describe only the preloaders
		// added now.
		scrolls = new RecordSet();
		if ( prescrolls > 0 ){
			beforePrescrolls = prescrolls;
			afterPrescrolls = prescrolls;
		}
		
		// Kept in the field too, so the next preloader can be removed before the first measure.
		ViewGroup wide = this.wide = (WideLinearLayout)this.getChildAt(0);
		// The previous preloader goes to index 0 and the next one to the end. Each gets a marker
		// record at the matching end of scrolls.
		if ( ( prevPreloader = endListener.setPrevPreloader() ) != null ){
			wide.addView(prevPreloader,0);
			scrolls.add(0,new Record("id","PreloaderStart"));
		}
		if ( ( nextPreloader = endListener.setNextPreloader() ) != null ) {
			wide.addView(nextPreloader,wide.getChildCount());
			scrolls.add(scrolls.size(),new Record("id","PreloaderEnd"));
		}
		
		// Runs exactly beforePrescrolls times. Each view is inserted just after the previous
		// preloader, so later views push earlier ones right and the last one created ends up
		// first.
		int before = beforePrescrolls;
		if ( before > 0 ){
			do {
				wide.addView(endListener.setNewView(prevPreloader != null ? 1 : 0 , BACKWARD),prevPreloader != null ? 1 : 0);
			} while ( --before > 0 );
		}
		// Middle views are appended just before the next preloader, or at the end when there is
		// none.
		int middle = middlePrescrolls;
		if ( middle > 0 ){
			do {
				wide.addView(endListener.setNewView(nextPreloader != null ? wide.getChildCount()-1 : wide.getChildCount() , FORWARD),nextPreloader != null ? wide.getChildCount()-1 : wide.getChildCount() );
			} while ( --middle > 0 );
		}
		
		int after = afterPrescrolls;
		if ( after > 0 ){
			// Example: sizeOfscrolls 10 and middlePrescrolls 5. With after 5, 10 > 9, so the
			// preloader goes and no after views are added. With after 4, 9 == 9, so the preloader
			// goes and 4 views are appended at the end.
			if ( after + middlePrescrolls > sizeOfscrolls - 1 ){
				deleteNextPreloader();
			}else{
				if ( middlePrescrolls + after == sizeOfscrolls - 1 ){
					deleteNextPreloader();
				}
				do {
					wide.addView(endListener.setNewView(nextPreloader != null ? wide.getChildCount()-1 : wide.getChildCount(), FORWARD),nextPreloader != null ? wide.getChildCount()-1 : wide.getChildCount());
				} while ( --after > 0 );
			}
		}
	}

    /**
     * Устанавливает слушатель событий касания
	 * Установить Dot блок смены страниц свайпом
	 * @param Context context
	 * @param int dots_id
	 * @param int dot_full
	 * @param int dot_blank
	 * @param int  first
     */
    public void setDotedLayout(Context context,int dots_id,int dot_full,int dot_blank,int first){
    	// The dots usually sit beside this view, so the whole window is searched.
    	setDotedLayout(context, getRootView().findViewById(dots_id),dot_full,dot_blank,first,null);
    }


	/**
	 * Устанавливает слушатель событий касания
	 * Установить Dot блок смены страниц свайпом
	 * @param Context context
	 * @param View dots
	 * @param int dot_full
	 * @param int dot_blank
	 * @param int  first
	 */
    public void setDotedLayout(final Context context, View dots, final int dot_full, final int dot_blank, int first){
    	setDotedLayout(context, dots,dot_full,dot_blank,first,null);
    }
    
    /**
     * Слушатель событий касания с установленным callback
     * Установить Dot блок смены страниц свайпом
     *
     * @param Context           context
     * @param View              dots
     * @param int               dot_full
     * @param int               dot_blank
     * @param int               first
     * @param final OnChangeListener listener
     */
    public void setDotedLayout(final Context context, View dots, final int dot_full, final int dot_blank, int first, final OnChangeListener listener) {
    	// dots must be a ViewGroup; the dot images are added to it.
    	final ViewGroup ll = (ViewGroup)dots;
    	// Runs before the new listener is installed, so any change notification here reaches the
    	// previously set listener.
    	setPosition(first);
    	
    	// One dot per child of the wide layout, counting any preloader views.
    	int count = ((ViewGroup) getChildAt(0)).getChildCount();
    	
    	for(int i = 0;i < count;i++) {
    		ImageView img = new ImageView(context);
    		img.setImageResource(i == first ? dot_full : dot_blank);
    		img.setPadding(2, 2, 2, 2);
    		ll.addView(img);
    	}
    	// Replaces any existing change listener; the optional listener passed in is called after
    	// the dots update.
    	setOnChangeListener(new OnChangeListener() {
    		int size = -1;
    		@Override
    		public void onChange(LockingHorizontalScrollView view, Integer pos, Integer direction) {

    			// The dot count is cached on the first change; pages added later get no dot.
    			if (size==-1) size = ll.getChildCount();
    			// Any exception while updating the dots, such as a child that is not an ImageView,
    			// is printed and the chained listener still runs.
    			try {
	    			for(int i = 0; i < size;i++) {
	    				((ImageView)ll.getChildAt(i)).setImageResource(dot_blank);
	    			}
	    			// getChildAt returns null for a position without a dot
	    			View v = ll.getChildAt(pos);
	    			if ( v != null ){
	    				((ImageView)v).setImageResource(dot_full);
	    			}
    			}catch( Exception e ){
					e.printStackTrace();
				}
    			if(listener != null) listener.onChange(view, pos,direction);
    		}
    	});
    }
    
	protected void init(Context context) {
		// The same detector is fed from both onInterceptTouchEvent and onTouchEvent.
		mGestureDetector = new android.view.GestureDetector(context, new GestureListener());
		wide = (WideLinearLayout)this.getChildAt(0);
	}
	
	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}
	 
	private View prevPreloader;
	private View nextPreloader;	
	/* Ширина передается когда вызываем onMeasure()*/
	
	int mScreenWidth = 0;
	/**
	 * A position requested before the width is known; onLayout applies it and resets this to -1.
	 */
	int mScheduledPosition = -1;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Only the first measure pass sets the width; later passes keep it.
	    if (mScreenWidth==0) {
	        mScreenWidth = MeasureSpec.getSize(widthMeasureSpec);
	        if (getChildCount()>0) {  
	        	if ( wide == null && this.getChildAt(0) != null ){ 
		    		if ( this.getChildAt(0) instanceof WideLinearLayout){
		    			wide = ((WideLinearLayout)this.getChildAt(0));
		    		}
		    	}
	        	wide.setScreenWidth(mScreenWidth);
	        }
	    }
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Ignoring descendants' requests means children can never stop this view from intercepting, so
	 * it keeps judging gesture direction.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		// onMeasure has run by now, so the width is set and setPosition scrolls instead of
		// rescheduling.
		if (mScheduledPosition!=-1){
			setPosition(mScheduledPosition);
			mScheduledPosition=-1;
		}
		
		if ( endListener != null ){
			if ( prevCurentPage != curentPage ){
				prevCurentPage = curentPage;
				if ( curentPage != -1){
					setPosition(curentPage);
				}else{
				// The first page shown follows the preloader and the views created before and in
				// the middle. With a previous preloader, before 2 and middle 1: 1+2+1 = 4.
				curentPage = prevPreloader == null ? 0:1;
				curentPage += beforePrescrolls + middlePrescrolls;
				setPosition(curentPage);
				}
			}
		}else if ( !been ){
			// Without an end listener, afterScrollsListener fires once, on the first layout after
			// it is set.
			if ( afterScrollsListener != null ) {
				been = true;
				afterScrollsListener.onAfterScrollsLoaded(this);
			}
		}
		
	}
	
	//Мы свайпаем влево или вправо?
	boolean  mScrollingHorizontally = false;
	//-- или свайпаем вверх или вниз?
	boolean mScrollingVertically = false;
	private ScrollingListener mScrollingListener = null;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if ( !mScrollable ) return false;
	    mGestureDetector.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mScrollingHorizontally = false;
			mScrollingVertically = false;
			if(mScrollingListener != null) mScrollingListener.onCancel();
			break;
		}
	    // Once the gesture is judged vertical, interception stops so the child receives the
	    // vertical moves.
	    if (mScrollingVertically)
	        return false;
	    return super.onInterceptTouchEvent(ev);
	}
	
	private boolean mInsensitiveEdges = true;
	public void setInsensitiveEdges(boolean value) {
		mInsensitiveEdges = value;
	}
	//Figure-out the scrolling delta on ACTION="UP"
	float mLastScrollDelta = -1;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mScrollingHorizontally = false;
			mScrollingVertically = false;
			if(mScrollingListener != null) mScrollingListener.onCancel();
			// A release within 100 ms of a fling is skipped because onFling has already started
			// the page scroll.
			if ( (SystemClock.uptimeMillis()-mLastFlingTimestamp)>100) {
			    float x = event.getRawX();
			    // A release within 20 raw pixels of either screen edge is treated separately when
			    // mInsensitiveEdges is set.
			    if ( mInsensitiveEdges && ( (x<20) || (x>(mScreenWidth-20))) ){
			        //A touch released near either edge snaps to the nearest page
			        setPosition(((computeHorizontalScrollOffset()+mScreenWidth/2)/mScreenWidth) );
			    }
			    else {
			        // Uses the last distanceX from onScroll to choose between the current page and
			        // the next one.
			        completeScroll(mLastScrollDelta);
			    }
			}
		}
		// ACTION_UP is consumed without calling the base class, so its own release handling cannot
		// start a fling that overrides the page snap.
		if (event.getAction() == MotionEvent.ACTION_UP) {
		    return true;
		}
		else {
			return super.onTouchEvent(event);
		}
	}
	
	public void scrollLeft() {
		int pos = getPosition()-1;
		// Nothing happens on the first page, and no listener is called.
		if (pos>=0) {
			smoothScrollTo(mScreenWidth*(pos), 0);
			if (onChangeListener != null) onChangeListener.onChange(this, pos,BACKWARD);
		}
	}

	public void scrollRight() {
		int pos = getPosition()+1;
		// No bound check here; smoothScrollTo itself keeps the scroll within the content range.
		smoothScrollTo(mScreenWidth*(pos) , 0);
		if (onChangeListener != null) onChangeListener.onChange(this, pos,FORWARD);
	}
	
	public int getPosition() {
		if (mScreenWidth==0) {
			Log.w(TAG, "getPosition() while mScreenWidth=0");  
			return 0;
		}
		else
			return computeHorizontalScrollOffset()/mScreenWidth;
	}
	
	public void setPosition(int pos) {        
		setPosition(pos,false);
	}
	
	public void setPosition(int pos,boolean smooth) {
		
		if (mScreenWidth==0) {
			// Held until onLayout, and the listener and controls are not notified yet.
			mScheduledPosition=pos;
		}
		else{ 
			if(smooth){
				this.smoothScrollTo(mScreenWidth*pos, 0);
			}else
				this.scrollTo(mScreenWidth*pos, 0);
			if (onChangeListener != null) onChangeListener.onChange(this, pos,CLICK); 
			this.refreshControls(pos);
		}
	}
	
	public void completeScroll(float delta) {
		if (delta==-1 || mScreenWidth==0  ) return;
		// A positive delta, a forward drag, moves one page on; any other value keeps the page at
		// the left edge, the one a backward drag came to. Example: offset 1500, width 1080 gives
		// 2160 for a positive delta and 1080 otherwise. -1 marks "no drag since last release" and
		// is cleared after use.
		smoothScrollTo(  ((computeHorizontalScrollOffset()/mScreenWidth) + (delta>0?1:0))*(mScreenWidth),0);
		mLastScrollDelta = -1;
	}
	
	private  ScrollChangedListener mListener;
	@Override
	protected void onScrollChanged(final int drawX, final int drawY, final int oldDrawX, final int oldDrawY) {
	    super.onScrollChanged(drawX, drawY, oldDrawX, oldDrawY);
	        if (mListener != null) {
	            mListener.onScrollChanged(drawX, drawY, oldDrawX, oldDrawY);
	    }
	}
	
	/**
	 * Nulling the field makes later insertion indexes append at the end instead of before the
	 * preloader.
	 */
	public void deleteNextPreloader(){
		if ( wide != null && nextPreloader != null ) {
			wide.removeView(nextPreloader);
			nextPreloader = null;
		}
	}
	
	public void setScrollingListener(ScrollingListener listener){
		mScrollingListener = listener;
	}
	
	long  mLastFlingTimestamp = 0;
	boolean been = false;
	private class GestureListener implements android.view.GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent event) { return false; }
		@Override
		public void onLongPress(MotionEvent event) { }
		@Override
		public void onShowPress(MotionEvent event) { }
		@Override
		public boolean onSingleTapUp(MotionEvent event) { return false; }

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,
		        float velocityX, float velocityY) {
			if (mScreenWidth==0) return false; 
			if (mScrollingVertically) return false;
		    // A positive velocityX (content moving back) stays on the page at the left edge, and a
		    // negative one goes to the next page. Offset 1500 and width 1080 give 1 or 2.
		    int sz = computeHorizontalScrollOffset()/mScreenWidth
		            + (velocityX>0 ? 0 : 1);		
		    if(LockingHorizontalScrollView.this.endListener != null){
		    	ViewGroup wide = (ViewGroup)LockingHorizontalScrollView.this.getChildAt(0);
		    	// The next preloader is dropped when the target is the last page, or the one
		    	// before it while the preloader is still present.
		    	if ( sz == sizeOfscrolls - 1 - (nextPreloader != null ? 1 : 0)){
		    		deleteNextPreloader();
		    	}
		    	if ( sz == sizeOfscrolls - 1 ){
		    		deleteNextPreloader();
		    	}  
		    	if ( afterPrescrolls > 0 || beforePrescrolls > 0 ) {
		    		// On a forward fling, one page is loaded when the real pages, excluding the
		    		// next preloader, number exactly afterPrescrolls + sz. It is inserted at that
		    		// index, just before the preloader, while the index stays within sizeOfscrolls
		    		// - 1.
		    		if ( afterPrescrolls > 0 && 1 == (velocityX>0?BACKWARD:FORWARD) && wide.getChildCount() - ( nextPreloader != null ? 1 : 0 ) == afterPrescrolls + sz && afterPrescrolls + sz <= sizeOfscrolls - 1 ){
		    			View generated = endListener.setNewView(afterPrescrolls + sz , FORWARD);
		    			if ( generated != null ){
		    				wide.addView(generated,afterPrescrolls + sz);
		    			}
					}
		    		// On a backward fling that comes within beforePrescrolls of the front, a view
		    		// is inserted after the previous preloader. sz grows by one because every
		    		// page, including the target, shifts one index right.
		    		if ( beforePrescrolls > 0 && BACKWARD == (velocityX>0?BACKWARD:FORWARD) && sz < beforePrescrolls + ( prevPreloader != null ? 1 : 0 ) ){
		    			sz +=1;
		    			View generated = endListener.setNewView(prevPreloader != null ? 1 : 0 , BACKWARD);
		    			if ( generated != null ){
		    				wide.addView(generated,prevPreloader != null ? 1 : 0);
		    			}
		    		 }	
		    	}else{
			    	// Without prescroll counts, a page is created only when the fling lands on the
			    	// next preloader; it is inserted in its place, pushing the preloader right.
			    	if ( nextPreloader != null && wide.getChildCount() - 1 == sz ){ 
			    		View generated = endListener.setNewView( sz , velocityX>0?BACKWARD:FORWARD);
			    		if ( generated != null ){
			    			wide.addView(generated,sz);
			    		}
			    	}
			    	// Landing on the previous preloader moves the target to index 1, and the new
			    	// view is inserted there.
			    	if ( prevPreloader != null && sz == 0 ){
			    		sz++;
				    	View generated = endListener.setNewView(sz , velocityX>0?BACKWARD:FORWARD);
				    	if ( generated != null ){
				    		wide.addView(generated,prevPreloader != null ? 1 : 0);
				    	}
			    	}	
		    	}
		    } 
		    // keep the page index within the children count
		    if ( LockingHorizontalScrollView.this.getChildCount() > 0 ){
		    	// Example: sz 7 with 6 children becomes 5.
		    	sz = Math.min(sz, ((ViewGroup)LockingHorizontalScrollView.this.getChildAt(0)).getChildCount()-1);
		    }
		    if (onChangeListener != null) onChangeListener.onChange(LockingHorizontalScrollView.this, sz,(velocityX > 0?BACKWARD:FORWARD));
		    LockingHorizontalScrollView.this.refreshControls(sz);
		    smoothScrollTo((sz)*(mScreenWidth),0);
		    // This timestamp lets onTouchEvent skip its own snap on the release that follows.
		    mLastFlingTimestamp = SystemClock.uptimeMillis();
		    // onLayout reads this to restore the page after the next layout pass.
		    curentPage = sz;
		    return false;
		   }
		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2,
		        float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, which completeScroll treats as a
			// forward drag.
			mLastScrollDelta = distanceX;
		    if ( (!mScrollingHorizontally) && (!mScrollingVertically) ){
		        // The direction is fixed by the first scroll event of a gesture and cleared on
		        // release or cancel. Equal distances count as vertical.
		        mScrollingHorizontally = (Math.abs(distanceX) > Math.abs(distanceY));
		        mScrollingVertically = !mScrollingHorizontally;
		    	if(mScrollingListener != null){
		        	if(mScrollingHorizontally) mScrollingListener.onHorizontall();
		        	else mScrollingListener.onVertical();
		        }	
		    }
			return true;
		}

	}
}
