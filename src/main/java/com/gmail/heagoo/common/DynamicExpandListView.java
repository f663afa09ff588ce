package com.gmail.heagoo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * When the ListView scrolls to the bottom, we will load more elements(controlled by the page size)
 * NOTE: Don't use setOnScrollListener() function in client code.
 *
 */
public class DynamicExpandListView extends ListView implements AbsListView.OnScrollListener    
{
	private PagedListAdapter expandAdapter;
	
	private int pageSize = 30;   // default step size for one time
	private int scrollState;  
	
	/**
	 * Every constructor registers this view as its own scroll listener; replacing it with
	 * setOnScrollListener() stops paging.
	 */
	public DynamicExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// set scroll listener, when scroll to bottom, we load more
		this.setOnScrollListener(this);
	}
	
	public DynamicExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnScrollListener(this);
	}	
	
	public DynamicExpandListView(Context context) {
		super(context);
		this.setOnScrollListener(this);
	}
	
	/**
	 * Notifies only the wrapper, which keeps its current page count.
	 */
	public final void refresh() {
		if (expandAdapter != null) {
			expandAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * 在滚动状态改变时调用
     */
	@Override  
    public void onScrollStateChanged(AbsListView view, int scrollState)     
    {  
        this.scrollState = scrollState;  
    }  	
	
    /**
     * 在滚动时候调用
     */
	@Override  
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)     
    {        
        // the last item is visible
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
			if (this.expandAdapter != null) {
				this.expandAdapter.loadMore();
			}			
		}
    }  

	@Override
	public void setAdapter(ListAdapter source) {
        // Each call wraps the new adapter in a fresh pager, so paging restarts at pageSize items.
        this.expandAdapter = new PagedListAdapter(source, pageSize);
        // call the base class's setAdapter
        super.setAdapter(expandAdapter);
	}

}
