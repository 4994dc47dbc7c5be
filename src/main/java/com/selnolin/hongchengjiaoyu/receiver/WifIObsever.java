/*
 * Sorts the network state into three cases, wifi, other connection and none, and reports them to a
 * NetStateListener. requestNetStateUpdate stores the listener and registers for connectivity and
 * wifi state broadcasts. It does not report the current state, so the listener first hears on the
 * next broadcast. stopNetStateUpdate unregisters the receiver and needs a prior request call.
 */
package com.selnolin.hongchengjiaoyu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnolin.utils.NetUtils;

public class WifIObsever {

	private NetStateListener netListener;
	
	private Context context;
	
	private NetworkInfo netInfo;

	private NetReceiver receiver;

	/**
	 * The wifi state broadcast action. It is matched in NetReceiver as a second trigger.
	 */
	private String WIFI_CHANGE ="android.net.wifi.STATE_CHANGE";
	
	private ConnectivityManager mConnectivityManager;

	public WifIObsever(Context context) {
		this.context = context;
		receiver = new NetReceiver();
	}
	/**
	 * 网络状态的更新
	 */
	public void requestNetStateUpdate(NetStateListener netListener) {
		// Set before registering, because NetReceiver uses the listener without a null check.
		this.netListener = netListener;
		startNetBroadcastReceiver();
	}
	/**
	 * 启动的第一次获取网络状态
	 */
	private void firstGetNetState() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connection, noNet is reported. With a connection, wifi gives onWifi and anything
		// else gives noWifi.
		if (onConnect(manager)) {
			if (netListener != null) {
				if (NetUtils.isWifiConnected(context)) {
					netListener.onWifi();
				}else {
					netListener.noWifi();
				}
			}
		} else {
			if (netListener != null)
				netListener.noNet();
		}
	}
	/**
	 * 注销掉网络状态更新的广播
	 */
	public void stopNetStateUpdate() {
		// Throws if the receiver was never registered, so call this only after
		// requestNetStateUpdate.
		context.unregisterReceiver(receiver);
	}
	/**
	 * 注册网络状态更新的广播
	 */
	private void startNetBroadcastReceiver() {
		// Both connectivity changes and wifi state changes lead to the same check.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction(WIFI_CHANGE);
		filter.addAction("android.net.wifi.STATE_CHANGE");//监听wifi连接状态广播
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
			// Both broadcast actions run the same three-way test. For example, mobile data with no
			// wifi gives noWifi.
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				boolean isWang = NetUtils.isNetworkConnected(context);
				if (isWang) {
					//当前是连有网络状态
					if (NetUtils.isWifiConnected(context)) {
						//当前是连接的wifi,只是我们不知道这个wifi有没有注入网络
						netListener.onWifi();
					}else {
						//当前是非wifi(GPRS\N3G)网络
						netListener.noWifi();
					}
				}else {
					netListener.noNet();
				}

			}else if (WIFI_CHANGE.equals(action)) {
					boolean isWang = NetUtils.isNetworkConnected(context);
					if (isWang) {
						//当前是连有网络状态
						if (NetUtils.isWifiConnected(context)) {
							//当前是连接的wifi,只是我们不知道这个wifi有没有注入网络
							netListener.onWifi();
						}else {
							//当前是非wifi(GPRS\N3G)网络
							netListener.noWifi();
						}
					}else {
						netListener.noNet();
					}
				
			}
		}
	}

	/**
	 * 网络状态监听
	 */
	public interface NetStateListener {
		public abstract void onWifi();
		public abstract void noWifi();
		public abstract void noNet();
	}
}
