/*
 * Shows the user's messages as a paged list with pull-down reload and pull-up paging, and reloads
 * when a NetObsever reports a connection. getData requests a page for the stored user id.
 * MyOnResponseListener shows a dialog while each request runs, merges the parsed rows into list
 * and calls showData to bind them. The observer's callbacks drive connect and net, which keep
 * isNet current for onItemClick. Tapping a row sets isCheck, so onResume reloads page 1 on return.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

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
import com.selnolin.adapter.MessageCenterAdapter;
import com.selnolin.domain.MessageCenterData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.hongchengjiaoyu.views.ChouJiangActivity;
import com.selnolin.hongchengjiaoyu.views.MessageCenterDetail;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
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

public class MessageCenterFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private MessageCenterData                     data;
	private Gson                                  gson;
	private static final int                      GET_DATA  = 0;
	/**
	 * Selects a branch in onSucceed that only prints the reply; getData always queues its requests
	 * with GET_DATA.
	 */
	private static final int                      GET_LOOK  = 1;
	/**
	 * A page-1 reload on reconnect happens only while this is 0; onStart resets it to 0.
	 */
	private int                                   checktype = 0;
	private RequestQueue                          requestQueue;
	private boolean                               isFirstIn = true;
	/**
	 * Set when a row is tapped, so the next onResume reloads page 1 once and then clears it.
	 */
	boolean                                       isCheck   = false;
	MessageCenterAdapter                          adapter;
	private List<MessageCenterData.MessageCenterInfo>          list      = new ArrayList<MessageCenterData.MessageCenterInfo>();
	private MyDialog myDialog;
	private TextView tv_Wu;
	
	private PullableListView    lv_Message;
	private PullToRefreshLayout ptrl;
	private NetObsever          obsever;
	/**
	 * isNet decides whether a tap opens the item. isNoFirst and isFirst make net and connect act
	 * once per change: repeated net calls do nothing until connect runs, and the reverse.
	 */
	private boolean             isNet     = true;
	private boolean             isNoFirst = false;
	private boolean             isFirst   = false;
	
	private int ye = 1;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.activity_message_center, container, false );
		return view;
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		
		myDialog = new MyDialog( getActivity() );
		// The queue is kept across view re-creation, so a rebuilt view reuses the existing one.
		if ( requestQueue == null )
		{
			requestQueue = NoHttp.newRequestQueue();
		}
		gson = new Gson();
		
		init( view );
		getData();
	}
	
	/**
	 * Trace from the start state, where isNet is true: connect does nothing. After net runs, isNet
	 * and isFirst are false, so the next connect reloads page 1 and sets isFirst. Further connect
	 * calls then do nothing until net runs again.
	 */
	protected void connect()
	{
		if ( !isNet && !isFirst )
		{
			if ( checktype == 0 )
			{
				ye = 1;
				getData();
			}
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}
	
	/**
	 * Only the first call since the last connect takes effect; it sets isNet false and clears
	 * isFirst so the next connect reloads.
	 */
	protected void net()
	{
		if ( !isNoFirst )
		{
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}
	
	@Override
	public void onStart()
	{
		// Resets paging and checktype without fetching; onViewCreated or a later reload issues the
		// request.
		super.onStart();
		ye = 1;
		checktype = 0;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if ( isCheck )
		{
			ye = 1;
			getData();
			isCheck = false;
		}
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		obsever.stopNetStateUpdate();
		requestQueue.stop();
		requestQueue.cancelAll();
	}
	
	private void init( View view )
	{
		// Stops any previous observer before replacing it, so a rebuilt view does not leave two
		// listeners registered.
		if ( obsever != null )
		{
			obsever.stopNetStateUpdate();
		}
		obsever = new NetObsever( getActivity() );
		obsever.requestNetStateUpdate( new NetObsever.NetStateListener()
		{
			@Override
			public void onConnect()
			{
				connect();
			}
			
			@Override
			public void netState()
			{
				net();
			}
		} );
		tv_Wu = ( TextView ) view.findViewById( R.id.tv_dingdan_wu );
		lv_Message = ( PullableListView ) view.findViewById( R.id.activity_message_center_list );
		// When the view is rebuilt, the new list view gets the existing adapter and its rows back.
		if ( adapter != null )
		{
			lv_Message.setAdapter( adapter );
		}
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
						// Skips the delayed reload if the fragment detached during the two-second
						// wait.
						if ( getActivity() == null )
						{
							return;
						}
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
						// The next page is appended, so after page 2 this asks for page 3.
						ye++;
						getData();
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish( 0 );
					}
				}.sendEmptyMessageDelayed( 0, 2000 );
			}
		} );
		
		lv_Message.setOnItemClickListener( this );
	}
	
	private void getData()
	{
		String infoUrl = HttpIp.WIp_Base + "service=User.Message&uid=" + PreferencesUtils.getString( getActivity(), "id" ) + "&page=" + ye;
		Request< String > inforequest = NoHttp.createStringRequest( infoUrl );
		inforequest.setCacheMode( CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE );
		
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add( GET_DATA , inforequest , onResponseListener );
	}
	
	protected void showData()
	{
		try
		{
			if ( adapter == null )
			{
				adapter = new MessageCenterAdapter( getActivity(), list );
				lv_Message.setAdapter( adapter );
			}
			else
			{
				adapter.notifyDataSetChanged();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		isCheck = true;
		// With isNet false, the tap opens a separate screen instead of the item.
		if ( !isNet )
		{
			startActivity( new Intent( getActivity(), WuNetActivity.class ) );
		}
		else
		{
			// Type "5" rows open ChouJiangActivity with the row's vote URL and the stored user id
			// appended as a uid parameter; all other rows open MessageCenterDetail by id.
			if ( list.get( position ).getType().toString().equals( "5" ) )
			{
				Intent intent = new Intent( getActivity(), ChouJiangActivity.class );
				intent.putExtra( "type" , 5 );
				intent.putExtra( "link" , "" + list.get( position ).getVoteurl() + "&uid=" + PreferencesUtils.getString( getActivity(), "id" ) );
				startActivity( intent );
			} else
			{
				Intent intent = new Intent();
				intent.setClass( getActivity(), MessageCenterDetail.class );
				intent.putExtra( "id" , list.get( position ).getId() );
				startActivity( intent );
			}
		}
	}
	
	class MyOnResponseListener extends SimpleResponseListener< String >
	{
		@Override
		public void onStart( int what )
		{
			super.onStart( what );
			// The dialog is shown at every request start and dismissed in onFinish.
			if ( myDialog != null )
			{
				myDialog.show();
			}
		}
		
		@Override
		public void onSucceed( int what, Response< String > response )
		{
			super.onSucceed( what, response );
			switch ( what )
			{
				case GET_DATA:
					try
					{
						JSONObject obj = new JSONObject( response.get() );
						data = gson.fromJson( obj.getJSONObject( "data" ).toString(), MessageCenterData.class );
						if ( data.getCode().toString().equals( "0" ) )
						{
							// Page 1 replaces the rows, and any later page appends to the same
							// list the adapter reads.
							if ( ye == 1 )
							{
								list.clear();
							}
							list.addAll( data.getInfo() );
							showData();
						}
						else
						{
							// On a code other than "0" the rows stay as they are, the adapter is
							// refreshed, and the server's msg is shown as a toast.
							if ( adapter != null )
							{
								adapter.notifyDataSetChanged();
							}
							PromptManager.showToast( getActivity(), data.getMsg() );
						}
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
					break;
				case GET_LOOK:
					System.out.println( " =" + response.get() );
					break;
			}
		}
		
		@Override
		public void onFailed( int what, Response< String > response )
		{
			super.onFailed( what, response );
		}
		
		@Override
		public void onFinish( int what )
		{
			super.onFinish( what );
			if ( myDialog.isShowing() && myDialog != null )
			{
				myDialog.dismiss();
			}
		}
	}
}
