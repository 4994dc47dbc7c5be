/*
 * Shows one free study-material item chosen by the "dataId" extra of the launching intent, and
 * lets the user like it, collect it or open customer service. Every server call goes through one
 * NoHttp request queue. The what codes GET_DATA, CHECK_ZAN and SHOU_CANG tell MyOnResponseListener
 * how to parse each reply and which views to update. The like and collect states live only in
 * isZan and isShouCang, and each successful reply flips them. A network observer drives net() and
 * connect(), and a reconnect after an outage refetches the item; onDestroy releases the observer
 * and the queue.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.activity.LoginActivity;
import com.ixnotro.txtapp.ToastUtil;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeZiLiaoDetail extends BaseActivity implements View.OnClickListener {
	
	private Activity context;
	private TextView tv_Title, tv_Time;
	private WebView tv_Content;
	/**
	 * isNet follows connectivity as reported by the observer, and isNoFirst and isFirst make net()
	 * and connect() act once per outage. isShouCang starts false and nothing loads it from the
	 * server, so the first successful collect reply shows the collected icon.
	 */
	private boolean isZan = false, isShouCang = false,  isNet = true, isNoFirst = false, isFirst = false;
	private ImageView iv_zantu, iv_zixun_shoucang;
	private LinearLayout ll_dianzan, ll_zixun_shoucang, ll_kufu;
	private TextView tv_number;
	private MyDialog loadingDialog;
	
	private NetObsever obsever;
	
	private RequestQueue requestQueue;
	
	/**
	 * Request codes handed to requestQueue.add and passed back as what to the listener to pick the
	 * reply branch.
	 */
	private static final int GET_DATA = 0, CHECK_ZAN = 1, SHOU_CANG = 2;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_freedata_detail);
		context = this;
		
		// A missing or empty "title" extra falls back to a generic heading.
		if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
			changeTitle("详情");
		} else {
			changeTitle(getIntent().getStringExtra("title"));
		}
		
		requestQueue = NoHttp.newRequestQueue();//必须的请求队列
		loadingDialog = new MyDialog(this);//提示框
		
		// The views must be bound before getData(), because the reply listener writes to them.
		init();//初始化控件以及注册事件等
		
		getData();
	}

	/* 重连 */
	protected void connect() {
		// Refetches only after an outage was recorded and before any reconnect was handled. For
		// example, net() sets isNet and isFirst to false, the next onConnect runs getData once and
		// sets isFirst to true, and further onConnect calls do nothing until net() runs again.
		if (!isNet && !isFirst) {
			getData();
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	/* 断网 */
	protected void net() {
		// Only the first disconnect notice after start or after a reconnect records the outage,
		// and repeated notices are ignored.
		if (!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the observer and the request queue that onCreate and init() started.
		obsever.stopNetStateUpdate();
		requestQueue.cancelAll();
		requestQueue.stop();
	}

	private void init() {
		/*监听网络改变*/
		obsever = new NetObsever(this);
		// The observer's two callbacks only forward to connect() and net().
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
			@Override
			public void onConnect() {
				connect();
			}

			@Override
			public void netState() {
				net();
			}
		});

		tv_number = (TextView) findViewById(R.id.tv_number);
		iv_zantu = (ImageView) findViewById(R.id.iv_zantu);
		iv_zixun_shoucang = (ImageView) findViewById(R.id.iv_zixun_shoucang);

		ll_dianzan = (LinearLayout) findViewById(R.id.ll_dianzan);
		ll_zixun_shoucang = (LinearLayout) findViewById(R.id.ll_zixun_shoucang);
		ll_kufu = (LinearLayout) findViewById(R.id.ll_kufu);
		
		tv_Title = (TextView) findViewById(R.id.free_data_detail_tv_title);
		tv_Time = (TextView) findViewById(R.id.free_data_detail_tv_time);
		tv_Content = (WebView) findViewById(R.id.free_data_detail_tv_content);

		ll_kufu.setOnClickListener(this);
		ll_dianzan.setOnClickListener(this);
		ll_zixun_shoucang.setOnClickListener(this);
	}
	
	/**
	 * Builds a GET URL from the base address, the item's dataId and the stored user id.
	 * REQUEST_NETWORK_FAILED_READ_CACHE falls back to a cached reply when the network call fails.
	 */
	private void getData() {
		String infoUrl = HttpIp.WIp_Base + 
				"service=Freepaper.freepaperInfo&id="+getIntent().getStringExtra("dataId")+
				"&uid=" + PreferencesUtils.getString(this, "id");
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_DATA, inforequest, onResponseListener);//添加到请求队列
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void showData(JSONObject data) {
		try {
			
			/*当前是否已经点赞*/
			if(isZan) {
				iv_zantu.setImageDrawable(getResources().getDrawable(R.drawable.dianzan));
			} else {
				iv_zantu.setImageDrawable(getResources().getDrawable(R.drawable.zanhui));
			}
			
			/*点赞数量*/
			tv_number.setText(data.getString("news_like"));
			tv_Title.setText(data.getString("title"));
			tv_Time.setText(data.getString("time"));

			tv_Content.getSettings().setJavaScriptEnabled(true);
			// HttpIp.Ip is the base URL, so relative links and images in the HTML content resolve
			// against the server.
			tv_Content.loadDataWithBaseURL(HttpIp.Ip, data.getString("content"), "text/html", "utf-8", "");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.ll_kufu://客服
			 // Offline, the customer-service button opens the no-network screen. Online, a user
			 // with no stored id goes to Login instead of the service chat.
			 if (!isNet) {
				 startActivity(new Intent(context, WuNetActivity.class));
			 } else {
				 if(TextUtils.isEmpty(PreferencesUtils.getString(context, "id"))){
					 startActivity(new Intent(context, Login.class));
				 }else {
					 startActivity(new Intent(context, LoginActivity.class).putExtra("message_to", 1));
				 }
			 }
			 break;
		 case R.id.ll_zixun_shoucang:
			 shoucang();
			 break;
		 case R.id.ll_dianzan:
			 checkZan();
			 break;
		 }
	}

	/* 点赞 */
	private void checkZan() {
		// Unlike getData, this uses ONLY_REQUEST_NETWORK, so a like is never answered from cache.
		String infoUrl = HttpIp.WIp_Base + "service=Freepaper.freepaperLike&uid="
				+ PreferencesUtils.getString(this, "id") + "&nid=" + getIntent().getStringExtra("dataId") ;
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(CHECK_ZAN, inforequest, onResponseListener);//添加到请求队列		
	}

	/* 收藏 */
	private void shoucang() {
		// The reply carries no collect state, so the listener just toggles isShouCang after a
		// success.
		String infoUrl = HttpIp.WIp_Base + "service=Collect.addCollect&uid="
				+ PreferencesUtils.getString(this, "id") + "&sid=" + getIntent().getStringExtra("dataId") + "&type=" + "6";
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(SHOU_CANG, inforequest, onResponseListener);//添加到请求队列			
	}
	
	/**
	 * One listener class serves all three request codes. Each request gets its own instance, but
	 * all of them share the activity's loadingDialog, which onStart shows and onFinish hides.
	 */
	class MyOnResponseListener extends SimpleResponseListener<String> {
		
		@Override
	    public void onStart(int what) {
	        super.onStart(what);
	        if (loadingDialog != null) {
				loadingDialog.show();
			}
	    }
		
	    @Override
		public void onSucceed(int what, Response<String> response) {
			switch (what) {
			case GET_DATA: /* 获取数据 */
				try {
					// Replies are wrapped as data with code, msg and info. Code "0" means success,
					// and any other code shows msg as a toast.
					JSONObject job = new JSONObject(response.get()).getJSONObject("data");
					if ("0".equals(job.getString("code").toString())) {
						// State 0 marks the item as liked and 1 as not liked. Any other value
						// leaves isZan as it was.
						if(job.getJSONObject("info").getInt("state") == 0) {
							isZan = true;
						} else if(job.getJSONObject("info").getInt("state") == 1) {
							isZan = false;
						}

						showData(job.getJSONObject("info"));
					} else {
						PromptManager.showToast(FreeZiLiaoDetail.this, job.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CHECK_ZAN: {
				/*得到点赞的接口  转换点赞的状态*/
				try {
					JSONObject job = new JSONObject(response.get()).getJSONObject("data");
					// The new count is read from info.news_like, but the liked flag is toggled
					// locally rather than read from the reply.
					if (job.getInt("code") == 0) {
						ToastUtil.show(context, job.getString("msg"));
						tv_number.setText(job.getJSONObject("info").getString("news_like"));
						if(isZan) {
							isZan = false;
						} else if(!isZan) {
							isZan = true;
						}
						if(isZan) {
							iv_zantu.setImageDrawable(getResources().getDrawable(R.drawable.dianzan));
						} else {
							iv_zantu.setImageDrawable(getResources().getDrawable(R.drawable.zanhui));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case SHOU_CANG:{
				try {
					JSONObject job = new JSONObject(response.get()).getJSONObject("data");
					if (job.getInt("code") == 0) {
						ToastUtil.show(context, job.getString("msg"));
						if(isShouCang) {
							isShouCang = false;
						} else if(!isShouCang) {
							isShouCang = true;
						}
						if(isShouCang) {
							iv_zixun_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.zixun_shoucang));
						} else {
							iv_zixun_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.dian_shoucang));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			}

		}

		@Override
		public void onFailed(int what, Response<String> response) {
        }
		
		@Override
        public void onFinish(int what) {
            // With several requests in flight, the first one to finish hides the dialog, and the
            // isShowing check skips an already closed dialog.
            if (loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
	}
}
