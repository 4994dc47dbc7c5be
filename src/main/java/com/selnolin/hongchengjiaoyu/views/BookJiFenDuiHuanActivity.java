/*
 * Lets the user choose how many units of a points item to exchange and keeps the displayed total
 * equal to count × unit points (intjf_integral). Confirming sends a GET through the NoHttp
 * requestQueue with the user id, item id, count and unit points. On a code of "0" it opens
 * BookJiFenDhOkActivity with the returned cdkey, count and total, then closes itself; any other
 * code shows the server message. A NetObsever registered in init() and the request queue are both
 * released in onDestroy.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.SureJiFenM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

/**
 * 积分兑换页面
 * 
 */

public class BookJiFenDuiHuanActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_jf_title;
	private ImageView imv_duihuan_pic;
	private TextView tv_dh_num;
	private Button btu_dh_jian;
	private Button btu_dh_add;
	private TextView tv_dh_jifen;
	private Button btu_sure;
	private Intent in;

	private String jf_id;
	private String jf_name;
	private String jf_integral;
	private String stringnum;
	private int intnum;
	private int intjf_integral;
	private String cdkey;
	private String num;

	private TextView tv_title;

	private ImageLoader imageLoader;

	private static final int GET_DATA = 0;

	private RequestQueue requestQueue;
	private ProgressDialog pd_get;
	private SureJiFenM SureJiFenData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifenduihuan);
		requestQueue = NoHttp.newRequestQueue();
		in = getIntent();
		jf_id = in.getStringExtra("jf_id");
		jf_name = in.getStringExtra("jf_name");
		jf_integral = in.getStringExtra("jf_integral");
		// Throws NumberFormatException if the jf_integral extra is missing or not an integer, so
		// callers must pass a numeric string.
		intjf_integral = Integer.parseInt(jf_integral);
		changeTitle("兑换商品");
		back();
		init();
	}

	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	protected void connect() {
		if (!isNet) {
		}
	}

	protected void net() {
		isNet = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// obsever is created in init(), which onCreate always calls, so it is non-null here;
		// stopping it unregisters the listener from init().
		obsever.stopNetStateUpdate();

		// Cancelling first stops callbacks from touching this finished activity, then stop() shuts
		// down the queue's threads.
		requestQueue.cancelAll();
		requestQueue.stop();
	}

	private NetObsever obsever;

	public void init() {
		obsever = new NetObsever(this);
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
		imv_duihuan_pic = (ImageView) findViewById(R.id.imv_duihuan_pic);
		// Without a picture extra no request is made, so the ImageView keeps its layout default.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("jf_picture"))) {
			Glide.with(BookJiFenDuiHuanActivity.this)
					.load(HttpIp.ImgPath + getIntent().getStringExtra("jf_picture"))
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.moren_2)
					.placeholder(R.drawable.moren_2).into(imv_duihuan_pic);
		}

		tv_jf_title = (TextView) findViewById(R.id.tv_jf_title);
		tv_jf_title.setText(jf_name);
		tv_dh_num = (TextView) findViewById(R.id.tv_dh_num);

		btu_dh_add = (Button) findViewById(R.id.btu_dh_add);
		btu_dh_add.setOnClickListener(this);
		btu_dh_jian = (Button) findViewById(R.id.btu_dh_jian);
		btu_dh_jian.setOnClickListener(this);

		tv_dh_jifen = (TextView) findViewById(R.id.tv_dh_jifen);
		tv_dh_jifen.setText(jf_integral + "");
		btu_sure = (Button) findViewById(R.id.btu_sure);
		btu_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btu_dh_jian:
			// The current count is read back from the display instead of a field, so the layout's
			// initial text must be an integer.
			stringnum = tv_dh_num.getText().toString();
			intnum = Integer.parseInt(stringnum);

			// A count of 1 is the lower limit; e.g. with unit points 50, "3" becomes "2" and the
			// total becomes 100.
			if (intnum == 1) {
				PromptManager.showToast(BookJiFenDuiHuanActivity.this, "不能再减了");
				return;

			}
			if (intnum > 0) {
				tv_dh_num.setText(intnum - 1 + "");
				tv_dh_jifen.setText((intnum - 1) * intjf_integral + "");
				return;
			} else {
				tv_dh_num.setText("0");
				tv_dh_jifen.setText((intnum - 1) * intjf_integral + "");

			}
			break;
		case R.id.btu_dh_add:
			stringnum = tv_dh_num.getText().toString();
			intnum = Integer.parseInt(stringnum);
			// E.g. "2" with unit points 50 becomes "3" and 150; there is no upper limit in this
			// code.
			tv_dh_num.setText(intnum + 1 + "");
			tv_dh_jifen.setText((intnum + 1) * intjf_integral + "");
			break;
		case R.id.btu_sure:
			getData();
			break;
		default:
			break;
		}

	}
	private void getData() {
		// c_integral sends the unit points from the Intent, not the displayed total; num is read
		// from the count label at click time.
		String infoUrl = HttpIp.JfDuiHuanSure + "&uid=" + PreferencesUtils.getString(this, "id")
				+ "&id=" + jf_id+"&num="+tv_dh_num.getText().toString()+"&c_integral="+jf_integral;
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_DATA, inforequest, onResponseListener);
	}

	// 创建监听对象
	 class MyOnResponseListener extends SimpleResponseListener<String> {

		@Override
		public void onStart(int what) {
			super.onStart(what);
			// A new dialog is created for each request, and onFinish dismisses the latest one.
			pd_get = new ProgressDialog(BookJiFenDuiHuanActivity.this);
			pd_get.setMessage("获取数据中...");
			pd_get.show();
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
		// 请求成功的回调
		switch (what) {
		case GET_DATA:// 兑换确认请求
			// 创建解析对象
			Gson gson = new Gson();
			// 调用fromJson()方法获取数据
			SureJiFenData = gson.fromJson(response.get(), SureJiFenM.class);
			// fromJson returns null for an empty body, and SureJiFenData then throws here; a code
			// of "0" means the exchange was accepted.
			if (SureJiFenData.getData().getCode().equals("0")) {
					cdkey = SureJiFenData.getData().getInfo().getCdkey();
					Intent intent = new Intent(BookJiFenDuiHuanActivity.this,BookJiFenDhOkActivity.class);
				    intent.putExtra("cdkey", cdkey);
				    intent.putExtra("jf_id", jf_id);
				    intent.putExtra("jf_name", jf_name);
				    // Sends the total, not the unit points, so the result screen shows what was
				    // spent, e.g. 150 for three units of 50.
				    intent.putExtra("jf_integral", tv_dh_jifen.getText().toString());
				    intent.putExtra("num", tv_dh_num.getText().toString());
				    startActivity(intent);
				    // Finishing here removes the quantity screen, so Back from the result screen
				    // does not return to it.
				    finish();
			} else {
				PromptManager.showToast(BookJiFenDuiHuanActivity.this, SureJiFenData.getData().getMsg());
			}
			break;
		}
		}

		@Override
		public void onFailed(int what, Response<String> response) {
			// 请求失败的回调
		}

		@Override
		public void onFinish(int what) {// 不管请求成功还是失败，完成时的回调
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}
		}
	}
}
