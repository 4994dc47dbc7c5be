/*
 * Shows a paged list of free materials fetched over HTTP, with pull-down to reload and pull-up to
 * load the next page. getData builds a request from the page counter ye and two stored preference
 * values, then queues it. MyOnResponseListener parses the reply and replaces or extends the shared
 * list, and showData binds that list to the list view. onViewCreated, onStart and onResume each
 * issue a request; onResume and a pull-down refresh first reset ye to 1.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.FreeDataAdapter;
import com.selnolin.domain.FreeData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.hongchengjiaoyu.views.FreeZiLiaoDetail;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONObject;

public class FreeDataFragment extends Fragment
{
	private static PullableListView lv_Data;
	private TextView                tv_Wu;
	private PullToRefreshLayout     ptrl;
	private RequestQueue            requestQueue;
	private static final int        GET_DATA = 0;
	private ProgressDialog          pd_get;
	
	/**
	 * Page number sent to the server, starting at 1; a reply for page 1 replaces the list, and any
	 * later page is appended.
	 */
	private int ye = 1;
	
	private FreeData freeData;
	
	private FreeDataAdapter adapter;
	
	/**
	 * Filled by the response listener and read by the adapter and the row click handler, which all
	 * share this one object.
	 */
	private List<FreeData.DataInfo> list = new ArrayList<FreeData.DataInfo>();
	
	private MyDialog loadingDialog;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fragment_free_ziliao, container, false );
		return view;
	}
	
	public static FreeDataFragment instantiation()
	{
		FreeDataFragment fragment = new FreeDataFragment();
		return fragment;
	}
	
	/**
	 * While the menu is reported invisible the whole view is hidden, and it is shown again when
	 * visible; before the view exists nothing changes.
	 */
	@Override
	public void setMenuVisibility( boolean menuVisible )
	{
		super.setMenuVisibility( menuVisible );
		if ( getView() != null )
		{
			getView().setVisibility( menuVisible ? View.VISIBLE : View.GONE );
		}
		
		if ( getView() != null )
		{
		}
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		requestQueue = NoHttp.newRequestQueue();
		init( view );
		getData();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// A new dialog is made on every start; the response listener dismisses it in onFailed or
		// onFinish.
		loadingDialog = new MyDialog( getActivity() );
		loadingDialog.show();
		getData();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		ye = 1;
		getData();
	}
	
	private void init( View view )
	{
		lv_Data = ( PullableListView ) view.findViewById( R.id.free_data_list );
		tv_Wu = ( TextView ) view.findViewById( R.id.tv_dingdan_wu );
		ptrl = ( ( PullToRefreshLayout ) view.findViewById( R.id.refresh_view ) );
		
		ptrl.setOnRefreshListener( new PullToRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh( final PullToRefreshLayout pullToRefreshLayout )
			{
				// 下拉刷新操作
				new Handler()
				{
					@Override
					public void handleMessage( Message msg )
					{
						// Runs two seconds after the pull; if the fragment has detached in the
						// meantime, the reload is skipped.
						if ( getActivity() == null )
						{
							return;
						}
						// Goes back to page 1 so the reply replaces the list; the control is told
						// the refresh is done as soon as the request is queued, before the reply
						// arrives.
						ye = 1;
						getData();
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish( 0 );
					}
				}.sendEmptyMessageDelayed( 0, 2000 );
			}
			
			@Override
			public void onLoadMore( final PullToRefreshLayout pullToRefreshLayout )
			{
				// 加载操作
				new Handler()
				{
					@Override
					public void handleMessage( Message msg )
					{
						if ( getActivity() == null )
						{
							return;
						}
						// Advances the page before asking, so after pages 1 and 2 the next pull
						// requests page 3 and its rows are appended.
						ye++;
						getData();
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish( 0 );
					}
				}.sendEmptyMessageDelayed( 0, 2000 );
			}
		} );
	}
	
	private void getData()
	{
		String infoUrl = HttpIp.WIp_Base + "service=Freepaper.freepaperList&type=" + PreferencesUtils.getString( getActivity(), "tid" ) + "&page=" + ye + "&uid=" + PreferencesUtils.getString( getActivity(), "id" );
		Request< String > inforequest = NoHttp.createStringRequest( infoUrl );
		// Tries the network first and falls back to the cached response for the same URL only when
		// the network request fails.
		inforequest.setCacheMode( CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE );
		
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		// GET_DATA is the what code the listener switches on, and each request gets its own
		// listener object.
		requestQueue.add( GET_DATA , inforequest , onResponseListener );
	}
	
	protected void showData()
	{
		try
		{
			// The adapter holds the same list object, so later pages only need a change
			// notification.
			if ( adapter == null )
			{
				adapter = new FreeDataAdapter( getActivity(), list );
				lv_Data.setAdapter( adapter );
			}
			else
			{
				adapter.notifyDataSetChanged();
			}
			
			// The click handler is set again on every refresh; it opens FreeZiLiaoDetail with the
			// id of the row at the clicked position in list.
			lv_Data.setOnItemClickListener( new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
				{
					Intent intent = new Intent();
					intent.setClass( getActivity(), FreeZiLiaoDetail.class );
					intent.putExtra( "dataId" , list.get( position ).getId() );
					startActivity( intent );
				}
				
			} );
			
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		requestQueue.cancelAll();
		requestQueue.stop();
	}
	
	class MyOnResponseListener extends SimpleResponseListener< String >
	{
		@Override
		public void onStart( int what )
		{
			super.onStart( what );
		}
		
		@Override
		public void onSucceed( int what, Response< String > response )
		{
			
			if ( response.get() != null )
			{
				
				switch ( what )
				{
					case GET_DATA:
						Gson gson = new Gson();
						try
						{
							JSONObject obj = new JSONObject( response.get() );
							freeData = gson.fromJson( obj.getJSONObject( "data" ).toString(), FreeData.class );
							// A code other than "0" leaves the list unchanged; a missing data
							// object or bad JSON throws and is caught below.
							if ( freeData.getCode().toString().equals( "0" ) )
							{
								
								if ( ye == 1 )
								{
									list.clear();
								}
								list.addAll( freeData.getInfo() );
								
								showData();
							}
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}
						break;
				}
				
			}
			
		}
		
		@Override
		public void onFailed( int what, Response< String > response )
		{
			if ( loadingDialog != null && loadingDialog.isShowing() )
			{
				loadingDialog.dismiss();
			}
		}
		
		@Override
		public void onFinish( int what )
		{
			if ( loadingDialog != null && loadingDialog.isShowing() )
			{
				loadingDialog.dismiss();
			}
		}
	}
}
