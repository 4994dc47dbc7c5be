/*
 * Screen shown after a video purchase. It reads the title, price, vid and integral extras from the
 * launching intent and writes them into labels. It offers buttons to open the bought video or
 * return to the course list. At the same time, a background thread fetches share text and a logo,
 * and hands them through handler_Share to the main thread. There they are stored in fields that
 * the share button reads on each click.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PromptManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频购买成功的页面
 *
 */
public class VideoPayFinish extends BaseActivity {
	private TextView tv_PayName, tv_PayPrice, tv_Integral;
	private LinearLayout ll_Pay; // 放置在线支付信息
	private TextView tv_buyname, tv_paymoney, tv_getjifen;
	private Button btu_go, btu_back;
	private LinearLayout li_duihuanma;
	private String integral, price, title,vid;
	private Intent in;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifu_finish);
		changeTitle("支付成功");
		// The share fields are read when the click happens, not when the listener is set. A tap
		// before the fetch finishes shares the empty defaults.
		imv_share= (ImageView) findViewById(R.id.imv_share);
		imv_share.setVisibility(View.VISIBLE);
		imv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UMImage image;
				// With no fetched logo, the bundled drawable is used. Otherwise sharelogo is
				// treated as a path and appended to HttpIp.Ip.
				if (TextUtils.isEmpty(sharelogo)){
					image = new UMImage(VideoPayFinish.this, R.drawable.logo_white);
				} else {
					image = new UMImage(VideoPayFinish.this, HttpIp.Ip + sharelogo);
				}
				new ShareAction(VideoPayFinish.this)
						.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
						.withText(sharecontent)
						.withTitle(sharetitle)
						.withMedia(image)
						.withTargetUrl(HttpIp.Ip + "/index.php?g=Portal&m=Share&a=index")
						.setCallback(umShareListener)
						.open();
			}
		});
		// The fetch runs on its own thread, so it does not wait for the intent extras or init
		// below.
		getShareTitle();
		back();
		in = getIntent();
		title = in.getStringExtra("title");
		price = in.getStringExtra("price");
		vid=in.getStringExtra("vid");
		integral = in.getStringExtra("integral");
		// init must run after the extras are read, because it writes title, price and integral
		// into labels. A missing extra is null and concatenates as the text "null".
		init();
	}
	/**
	 * 统一回调
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat","platform"+platform);

			PromptManager.showToast(VideoPayFinish.this,platform + " 分享成功啦");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			PromptManager.showToast(VideoPayFinish.this,platform + " 分享失败啦");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			PromptManager.showToast(VideoPayFinish.this,platform + " 分享取消了");
		}
	};
	/**
	 * 使用友盟分享得时候  需要把分享的结果返回回来
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		tv_PayName = (TextView) findViewById(R.id.zhifu_finish_gongyong_tv_name);
		tv_PayPrice = (TextView) findViewById(R.id.zhifu_finish_gongyong_tv_price);
		tv_Integral = (TextView) findViewById(R.id.zhifu_finish_gongyong_tv_jifen);
		ll_Pay = (LinearLayout) findViewById(R.id.zhifu_finish_book_shipin_lay);
		// Both layouts are hidden, so only the name, amount and points rows are shown.
		ll_Pay.setVisibility(View.GONE);
		li_duihuanma = (LinearLayout) findViewById(R.id.li_duihuanma);
		li_duihuanma.setVisibility(View.GONE);
		tv_buyname = (TextView) findViewById(R.id.tv_buyname);
		tv_buyname.setText("购买名称：" + title);
		btu_go = (Button) findViewById(R.id.btu_go);
		btu_go.setText("立即观看");
		btu_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VideoPayFinish.this,VideoXQActivity.class);
				// The "PayFinish", vid and price extras are Strings, while "buy" is put as the int
				// 1, so the receiver must read it as an int.
				intent.putExtra("PayFinish", "PF");
				intent.putExtra("vid", vid);
				intent.putExtra("price", price);
				intent.putExtra("buy", 1);
				startActivity(intent);


			}
		});
		btu_back = (Button) findViewById(R.id.btu_back);
		btu_back.setText("继续购买");
		btu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VideoPayFinish.this,VideoCourse.class);
				startActivity(intent);
			}
		});
		tv_paymoney = (TextView) findViewById(R.id.tv_paymoney);
		// The price is shown exactly as received, with no number formatting, e.g. "12.5" becomes
		// "￥12.5元".
		tv_paymoney.setText("￥" + price + "元");
		tv_getjifen = (TextView) findViewById(R.id.tv_getjifen);
		tv_getjifen.setText(integral + "分");
	}
	@Override
	public void On_Enter(View view) {
		switch (view.getId()) {
		case 0:
			break;
		}
	}
	private ImageView imv_share;
	/**
	 * These start empty rather than null, so the TextUtils.isEmpty check and withText/withTitle
	 * get defined values before any fetch result arrives.
	 */
	private String sharetitle="",sharecontent="",sharelogo="";

	/**
	 * 获取分享的标题。内容。图标
	 */
	private void getShareTitle(){
		new Thread(){
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();
					params.put("service", "Glory.share");
					// The service name and type are sent as GET parameters to HttpIp.Ip_Base.
					params.put("type", 3);
					String result = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", result);
					// An empty response sends what 1, and a code other than "0" sends what 2. The
					// handler acts only on 0, so in both cases the share fields keep their
					// defaults.
					if (TextUtils.isEmpty(result)) {
						handler_Share.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(result);
						JSONObject datajob = job.getJSONObject("data");
						if(datajob.getString("code").toString().equals("0"))
						{
							Message message = new Message();
							message.what = 0;
							// The info object is passed via the message because the fields it
							// fills are read by the click listener on the main thread.
							message.obj = datajob.getJSONObject("info");
							handler_Share.sendMessage(message);
						}
						else {
							handler_Share.sendEmptyMessage(2);
						}
					}
				}catch (Exception e){

				}
			}
		}.start();
	}
	private Handler handler_Share = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case 0:
					try {
						JSONObject object= (JSONObject) msg.obj;
						// The keys are read in order. If a later key is missing, the fields
						// assigned before it keep their new values and the rest stay as they were.
						sharetitle=object.getString("share_title");
						sharecontent=object.getString("share_desc");
						sharelogo=object.getString("share_logo");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		};
	};

}
