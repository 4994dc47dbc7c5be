/*
 * Shows one video course, plays its sections, and handles collecting, the cart and purchase.
 * onCreate reads the extras and starts two independent background requests, for the detail and the
 * chapters; each reports to handler_get, which stores the detail (case 0) or numbers and expands
 * the chapters (case 5), and either may arrive first. Playing is gated by canPlay, which reads buy
 * and price as last set by the extras or the detail, and starting, completing or pausing a section
 * sends a study record. Purchase creates an order and hands it to OrderPay; orderId, money and
 * integral then persist, so a retry pays the same order.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.AudioZhangBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.utils.OrderPay;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyExpendListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import billing.PayService;

/**
 * 视频详情: the video course of the "vid" extra ("price" shows until the course arrives; "buy"
 * is 1 when the caller knows it bought), fetched by Videos.videoInfo, and its chapters,
 * Videos.videoSection (the same chapter shape as the audio courses', so AudioZhangBean reads
 * it). A section plays in the VideoView; non-VIP users who have not bought a priced course see
 * the first three sections only, and what is played is recorded (Videos.addRecord: the section,
 * whether it played to the end, and the seconds it got to, also on leaving). Collecting
 * goes through HttpIp.VideoShouCang (type 1), the cart is Videos.cartAdd (the title bar's cart
 * opens MineVideoCar), and buying is an order (Videos.videoOrder) that the payment service
 * pays; once it answers paid the server is told (Videos.orderPay) and VideoPayFinish opens.
 * VideoPayFinish's "立即观看" comes back with "PayFinish" = "PF": the first section then plays.
 */
public class VideoXQActivity extends BaseActivity {

	private VideoView vv_Video;
	private ImageView iv_Pic, iv_ShouCang;
	private TextView tv_Title, tv_Teacher, tv_Price, tv_Amount, tv_Label, tv_Desc;
	private MyExpendListview lv_ZhangJie;
	private ZhangJieAdapter adapter;
	private ProgressDialog pd_get;

	private String vid;// 视频id
	private String price;// 价格
	/**
	 * Kept as "1"/"0" text; set from the extra, then replaced by the detail's "buy" field.
	 */
	private String buy;// 是否已购买
	/**
	 * Local copy of the collect state, toggled on tap before the server answers.
	 */
	private String collect = "0";// 是否收藏
	private String title = "";
	/**
	 * True when VideoPayFinish sent the user back; makes case 5 start the first section.
	 */
	private boolean isPayFinish;
	/**
	 * Set only by handler case 0; buying is ignored until it is non-null.
	 */
	private JSONObject info;
	/**
	 * Chapters, each holding its sections in brief; check, index and finish on them serve as view
	 * state.
	 */
	private ArrayList<AudioZhangBean.Data.ZhangInfo> zhanglist = new ArrayList<AudioZhangBean.Data.ZhangInfo>();
	// 正在播放的一节
	private AudioZhangBean.Data.ZhangInfo.Brief playing;

	// 服务器上生成的订单（未支付）
	private String orderId, money, integral;
	/**
	 * Chosen in the payment dialog and kept, so a retry of pay() uses the last choice.
	 */
	private int payType;
	/**
	 * Same order as the dialog's labels, so the clicked item index picks the constant.
	 */
	private static final int[] PAY_TYPES = {PayService.ALIPAY, PayService.WEIXIN, PayService.UNIONPAY};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_xq);
		changeTitle("视频详情");
		showTopCar();
		vid = getIntent().getStringExtra("vid");
		price = getIntent().getStringExtra("price");
		// Any value other than 1, including a missing extra (default 0), counts as not bought.
		buy = getIntent().getIntExtra("buy", 0) == 1 ? "1" : "0";
		// Calling equals on the constant treats a missing extra (null) as false.
		isPayFinish = "PF".equals(getIntent().getStringExtra("PayFinish"));
		init();
		getInfo();
		getZhangJie();
	}

	private void init() {
		vv_Video = (VideoView) findViewById(R.id.video_xq_vv);
		iv_Pic = (ImageView) findViewById(R.id.video_xq_iv);
		iv_ShouCang = (ImageView) findViewById(R.id.video_xq_iv_shoucang);
		tv_Title = (TextView) findViewById(R.id.video_xq_tv_title);
		tv_Teacher = (TextView) findViewById(R.id.video_xq_tv_teacher);
		tv_Price = (TextView) findViewById(R.id.video_xq_tv_price);
		tv_Amount = (TextView) findViewById(R.id.video_xq_tv_amount);
		tv_Label = (TextView) findViewById(R.id.video_xq_tv_label);
		tv_Desc = (TextView) findViewById(R.id.video_xq_tv_desc);
		lv_ZhangJie = (MyExpendListview) findViewById(R.id.video_xq_lv_zhangjie);
		// The price extra may be absent; the price then stays blank until the detail arrives.
		if (price != null) {
			tv_Price.setText("￥" + price);
		}
		adapter = new ZhangJieAdapter();
		lv_ZhangJie.setAdapter(adapter);
		lv_ZhangJie.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				play(groupPosition, childPosition);
				// Returning true marks the click as handled.
				return true;
			}
		});
		// 播放完一节：记为学完
		vv_Video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A completion with no section chosen through play() is ignored.
				if (playing != null) {
					// finish "2" switches the section to the finished icon in getChildView.
					playing.finish = "2";
					adapter.notifyDataSetChanged();
					addRecord(playing.id, "1");
				}
			}
		});
		// 标题栏购物车：视频购物车
		((FrameLayout) findViewById(R.id.frame_shopcar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(PreferencesUtils.getString(VideoXQActivity.this, "id"))) {
					startActivity(new Intent(VideoXQActivity.this, Login.class));
				} else {
					startActivity(new Intent(VideoXQActivity.this, MineVideoCar.class));
				}
			}
		});
	}

	/**
	 * Leaving the screen records how far the playing section got.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Only a running video is recorded, with isfinish "0" and its current position.
		if (playing != null && vv_Video.isPlaying()) {
			addRecord(playing.id, "0");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback and releases the player when the screen goes away.
		vv_Video.stopPlayback();
	}

	/**
	 * 视频详情
	 */
	private void getInfo() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Videos.videoInfo");
					params.put("id", vid);
					params.put("uid", PreferencesUtils.getString(VideoXQActivity.this, "id"));
					String json = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", json);
					if (TextUtils.isEmpty(json)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(json).getJSONObject("data");
						Message msg = new Message();
						if (job.getString("code").equals("0")) {
							msg.what = 0;
							msg.obj = job.getJSONObject("info");
						} else {
							msg.what = 2;
							msg.obj = job.getString("msg");
						}
						handler_get.sendMessage(msg);
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * 视频章节
	 */
	private void getZhangJie() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Videos.videoSection");
					params.put("vid", vid);
					params.put("uid", PreferencesUtils.getString(VideoXQActivity.this, "id"));
					String json = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", json);
					if (TextUtils.isEmpty(json)) {
						handler_get.sendEmptyMessage(1);
					} else {
						// Parsed with Gson into the same bean as the audio chapters; a reply
						// without data throws and ends as message 1.
						AudioZhangBean bean = new Gson().fromJson(json, AudioZhangBean.class);
						Message msg = new Message();
						// Code 0 sends the chapter list as message 5; otherwise the server's msg
						// goes as message 2.
						msg.what = bean.data.code == 0 ? 5 : 2;
						msg.obj = bean.data.code == 0 ? bean.data.info : bean.data.msg;
						handler_get.sendMessage(msg);
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private void showInfo() {
		// The detail can come after the user has left; a finished screen takes no more images.
		if (isFinishing()) {
			return;
		}
		title = info.optString("title");
		// Detail values replace the extras, so from here on canPlay and the buy checks follow the
		// server.
		price = info.optString("price");
		buy = info.optString("buy");
		collect = info.optString("collect");
		tv_Title.setText(title);
		tv_Teacher.setText("主讲老师：" + info.optString("teacher"));
		tv_Price.setText("￥" + price);
		tv_Amount.setText(info.optString("amount") + "人已购买");
		// Labels joined by two spaces and trimmed, e.g. ["a","b"] shows "a  b".
		StringBuilder label = new StringBuilder();
		JSONArray labels = info.optJSONArray("label");
		if (labels != null) {
			for (int i = 0; i < labels.length(); i++) {
				label.append(labels.optString(i)).append("  ");
			}
		}
		tv_Label.setText(label.toString().trim());
		tv_Desc.setText(info.optString("v_desc"));
		Glide.with(this).load(HttpIp.ImgPath + info.optString("v_logo"))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.error(R.drawable.video_moren)
				.placeholder(R.drawable.video_moren)
				.into(iv_Pic);
		iv_ShouCang.setImageResource("1".equals(collect) ? R.drawable.star_01 : R.drawable.star_02);
		// Sections are redrawn because canPlay may answer differently with the new buy and price.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Whether the section may be played: VIP users, buyers and free courses see every section,
	 * others the first three (index counts the sections from 1 across the chapters).
	 */
	private boolean canPlay(AudioZhangBean.Data.ZhangInfo.Brief brief) {
		// isvip comes from stored preferences; either it or buy "1" unlocks every section.
		if ("1".equals(PreferencesUtils.getString(this, "isvip")) || "1".equals(buy)) {
			return true;
		}
		try {
			// Price is text: "0" or "0.00" makes the course free, while a null or unparseable
			// price throws and falls back to the three-section limit, e.g. index 4 is refused.
			return Double.parseDouble(price) <= 0 || brief.index <= 3;
		} catch (Exception e) {
			return brief.index <= 3;
		}
	}

	/**
	 * 播放一节
	 */
	private void play(int groupPosition, int childPosition) {
		AudioZhangBean.Data.ZhangInfo.Brief brief = zhanglist.get(groupPosition).brief.get(childPosition);
		if (!canPlay(brief)) {
			PromptManager.showToast(this, "非示例VIP用户需要购买才能观看哦~");
			return;
		}
		// Marks exactly the chosen chapter and section with check 1 and clears every other, so the
		// adapter highlights one row.
		for (int i = 0; i < zhanglist.size(); i++) {
			zhanglist.get(i).check = i == groupPosition ? 1 : 0;
			for (int j = 0; j < zhanglist.get(i).brief.size(); j++) {
				zhanglist.get(i).brief.get(j).check = (i == groupPosition && j == childPosition) ? 1 : 0;
			}
		}
		adapter.notifyDataSetChanged();
		playing = brief;
		// The cover image is hidden once a section plays in the VideoView.
		iv_Pic.setVisibility(View.GONE);
		vv_Video.setVideoURI(Uri.parse(brief.link));
		vv_Video.start();
		// Starting a section records it at once as not finished.
		addRecord(brief.id, "0");
	}

	/**
	 * 学习记录（登录后）：播放的一节，是否播完，播放到的秒数
	 */
	private void addRecord(final String sectionid, final String isfinish) {
		// Without a stored user id nothing is recorded.
		if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
			return;
		}
		// Position in milliseconds is taken as whole seconds before the thread starts, e.g. 95500
		// ms gives 95.
		final int watchTime = vv_Video.getCurrentPosition() / 1000;
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Videos.addRecord");
					params.put("uid", PreferencesUtils.getString(VideoXQActivity.this, "id"));
					params.put("vid", vid);
					params.put("sectionid", sectionid);
					params.put("isfinish", isfinish);
					params.put("watch_time", watchTime);
					// Failures are ignored; the reply is only logged.
					Log.i("Post", NetUtils.sendByPost(HttpIp.Ip_Base, params));
				} catch (Exception e) {

				}
			}
		}.start();
	}

	@Override
	public void On_Enter(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// 收藏（再点一次取消收藏）
		case R.id.video_xq_iv_shoucang:
			if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
				startActivity(new Intent(this, Login.class));
				return;
			}
			// The star flips at once and shouCang sends the request; the reply only shows its
			// message and does not change collect.
			collect = "1".equals(collect) ? "0" : "1";
			iv_ShouCang.setImageResource("1".equals(collect) ? R.drawable.star_01 : R.drawable.star_02);
			shouCang();
			break;
		// 加入购物车
		case R.id.video_xq_btn_addcar:
			if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
				startActivity(new Intent(this, Login.class));
				return;
			}
			if ("1".equals(buy)) {
				PromptManager.showToast(this, "您已购买该视频");
				return;
			}
			addCar();
			break;
		// 立即购买
		case R.id.video_xq_btn_buy:
			if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
				startActivity(new Intent(this, Login.class));
				return;
			}
			// Without the detail there is no price or buy state from the server, so the tap is
			// ignored.
			if (info == null) {
				return;
			}
			if ("1".equals(buy)) {
				PromptManager.showToast(this, "您已购买该视频");
				return;
			}
			new AlertDialog.Builder(this).setTitle("选择支付方式")
					.setItems(new String[]{"支付宝", "微信支付", "银联支付"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							payType = PAY_TYPES[which];
							// The first purchase creates the order; later ones reuse orderId with
							// the newly picked payType.
							if (orderId == null) {
								makeOrder();
							} else {
								pay();
							}
						}
					}).show();
			break;
		}
	}

	private void shouCang() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("sid", vid);
					params.put("type", 1);
					params.put("uid", PreferencesUtils.getString(VideoXQActivity.this, "id"));
					String json = NetUtils.sendByPost(HttpIp.VideoShouCang, params);
					Log.i("Post", json);
					sendMsg(json);
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private void addCar() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Videos.cartAdd");
					params.put("uid", PreferencesUtils.getString(VideoXQActivity.this, "id"));
					params.put("vid", vid);
					String json = NetUtils.sendByPost(HttpIp.Ip_Base, params);
					Log.i("Post", json);
					sendMsg(json);
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Shows the reply's message, whatever its code.
	 */
	private void sendMsg(String json) throws Exception {
		// Used for both the collect and cart replies; a reply without data or msg throws to the
		// caller's catch and becomes message 1.
		if (TextUtils.isEmpty(json)) {
			handler_get.sendEmptyMessage(1);
		} else {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = new JSONObject(json).getJSONObject("data").getString("msg");
			handler_get.sendMessage(msg);
		}
	}

	/**
	 * 生成视频订单
	 */
	private void makeOrder() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("提交订单中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Videos.videoOrder");
					params.put("uid", PreferencesUtils.getString(VideoXQActivity.this, "id"));
					params.put("vid", vid);
					String json = NetUtils.sendByPost(HttpIp.Ip_Base, params);
					Log.i("Post", json);
					if (TextUtils.isEmpty(json)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(json).getJSONObject("data");
						if (job.getString("code").equals("0")) {
							// Stored before message 3 is sent, so pay() sees the order.
							orderId = job.getJSONObject("info").getString("orderid");
							money = job.getJSONObject("info").getString("amount");
							integral = job.getJSONObject("info").getString("integral");
							handler_get.sendEmptyMessage(3);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * 支付订单：支付成功后通知服务器（Videos.orderPay），未支付时订单保持未支付
	 */
	private void pay() {
		// A fresh dialog is handed over together with handler_get and code 4, which handler_get's
		// case 4 turns into VideoPayFinish.
		pd_get = new ProgressDialog(this);
		OrderPay.pay(this, "Videos.orderPay", "paytype", orderId, money, payType, pd_get, handler_get, 4);
	}

	@SuppressWarnings("unchecked")
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Chapters (5) come from a request that shows no dialog, so they leave getInfo's
			// dialog open until the detail arrives.
			if (pd_get != null && pd_get.isShowing() && msg.what != 5) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				info = (JSONObject) msg.obj;
				showInfo();
				break;
			case 1:
				PromptManager.showToast(VideoXQActivity.this, "网络不给力，请重试");
				break;
			case 2:
				PromptManager.showToast(VideoXQActivity.this, (String) msg.obj);
				break;
			// 订单已生成
			case 3:
				pay();
				break;
			// 已支付
			case 4:
				// VideoPayFinish receives the title, the order amount as price, the vid and
				// integral, and this screen closes.
				Intent intent = new Intent(VideoXQActivity.this, VideoPayFinish.class);
				intent.putExtra("title", title);
				intent.putExtra("price", money);
				intent.putExtra("vid", vid);
				intent.putExtra("integral", integral);
				startActivity(intent);
				finish();
				break;
			// 章节
			case 5:
				zhanglist.clear();
				zhanglist.addAll((List<AudioZhangBean.Data.ZhangInfo>) msg.obj);
				// Sections are numbered from 1 across all chapters: chapters with 2 and 3 sections
				// get 1,2 and 3,4,5, so a non-buyer can play both sections of the first chapter
				// and the first of the second.
				int num = 1;
				for (int i = 0; i < zhanglist.size(); i++) {
					for (int j = 0; j < zhanglist.get(i).brief.size(); j++) {
						zhanglist.get(i).brief.get(j).index = num;
						num++;
					}
				}
				adapter.notifyDataSetChanged();
				// Every chapter is expanded so all sections show.
				for (int i = 0; i < zhanglist.size(); i++) {
					lv_ZhangJie.expandGroup(i);
				}
				// 支付完成后"立即观看"：从第一节开始
				if (isPayFinish && zhanglist.size() > 0 && zhanglist.get(0).brief.size() > 0) {
					play(0, 0);
				}
				break;
			}
		}
	};

	/**
	 * 章节：章及其各节
	 */
	private class ZhangJieAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return zhanglist.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return zhanglist.get(groupPosition).brief.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return zhanglist.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return zhanglist.get(groupPosition).brief.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(VideoXQActivity.this).inflate(R.layout.item_video_zhangjieparents, null);
			}
			TextView tv_teamfu = (TextView) convertView.findViewById(R.id.tv_mltitlefu);
			ImageView iv_video = (ImageView) convertView.findViewById(R.id.zhangjie_video_iv);
			tv_teamfu.setText(zhanglist.get(groupPosition).s_title);
			// The icon marks the chapter that holds the playing section.
			iv_video.setBackgroundResource(zhanglist.get(groupPosition).check == 1 ? R.drawable.kjsp_ico_04 : R.drawable.kjsp_ico_03);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(VideoXQActivity.this).inflate(R.layout.item_video_zhangjisun, null);
			}
			AudioZhangBean.Data.ZhangInfo.Brief brief = zhanglist.get(groupPosition).brief.get(childPosition);
			TextView tv_team = (TextView) convertView.findViewById(R.id.tv_mltitle);
			ImageView img = (ImageView) convertView.findViewById(R.id.imv_bofang);
			tv_team.setText(brief.s_title);
			// Locked icon first, then finished, then the plain play icon.
			if (!canPlay(brief)) {
				img.setBackgroundResource(R.drawable.kjsp_ico_07);
			} else if ("2".equals(brief.finish)) {
				img.setBackgroundResource(R.drawable.kjsp_ico_06);
			} else {
				img.setBackgroundResource(R.drawable.kjsp_ico_05);
			}
			// The playing section is shown in Font_Bl, the others in dark grey.
			tv_team.setTextColor(brief.check == 1 ? getResources().getColor(R.color.Font_Bl) : 0xFF333333);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
