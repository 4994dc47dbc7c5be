/*
 * Simulates finishing a pull-down refresh or a pull-up load-more: each waits 5000 ms on a Handler,
 * then reports result 0 to the layout that triggered it.
 */
package me.maxwin.view;

import android.os.Handler;
import android.os.Message;

public class MyListener implements PullToRefreshLayout.OnRefreshListener {
	public MyListener(){
	}
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		
		// The no-argument Handler is bound to the calling thread's Looper, so the finish call runs
		// on that thread.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(0);
			}
		};
		
		handler.sendEmptyMessageDelayed(0, 5000);
		
	}
	

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		};
		handler.sendEmptyMessageDelayed(0, 5000);
		
		
	}
}
