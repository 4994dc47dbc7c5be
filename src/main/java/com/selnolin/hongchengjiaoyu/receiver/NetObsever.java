/*
 * Reports to a NetStateListener whether the device has a connection. requestNetStateUpdate stores
 * the listener, registers a connectivity-change receiver, and reports the current state at once.
 * After that, each broadcast reports again. stopNetStateUpdate unregisters the receiver, so it
 * needs a prior request call.
 */
package com.selnolin.hongchengjiaoyu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.selnolin.utils.NetUtils;

public class NetObsever {

	private NetStateListener netListener;
	
	private Context context;

	private NetReceiver receiver;

	public NetObsever(Context context) {
		this.context = context;
		receiver = new NetReceiver();
	}
	/**
	 * 网络状态的更新
	 */
	public void requestNetStateUpdate(NetStateListener netListener) {
		// The listener is set before the receiver is registered. NetReceiver calls it without a
		// null check, so it must already exist.
		this.netListener = netListener;
		startNetBroadcastReceiver();
		// Gives the caller the state right away, since no broadcast may come until the connection
		// changes.
		firstGetNetState();
	}
	/**
	 * 启动的第一次获取网络状态
	 */
	private void firstGetNetState() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (onConnect(manager)) {
			if (netListener != null)
				netListener.onConnect();
		} else {
			if (netListener != null)
				netListener.netState();
		}
	}
	/**
	 * 注销掉网络状态更新的广播
	 */
	public void stopNetStateUpdate() {
		context.unregisterReceiver(receiver);
	}
	/**
	 * 注册网络状态更新的广播
	 */
	private void startNetBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(receiver, filter);
	}
	/**
	 * 判断网络是否是联网状态
	 * 
	 * @param connectManager
	 * @return
	 */
	private boolean onConnect(ConnectivityManager connectManager) {
		try {
			if (NetUtils.isNetworkConnected(context)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {

		}
		return false;
	}
	/**
	 * 接收器
	 *
	 */
	public class NetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				boolean isConnected = NetUtils.isNetworkConnected(context);
				if (isConnected) {
					// onConnect means a connection is up. netState means there is none.
					netListener.onConnect();
				} else {
					netListener.netState();
				}
			}
		}
	}

	/**
	 * 网络状态监听
	 */
	public interface NetStateListener {
		public abstract void onConnect();
		public abstract void netState();
	}
}
