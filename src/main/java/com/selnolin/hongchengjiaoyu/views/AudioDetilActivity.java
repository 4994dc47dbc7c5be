/*
 * onCreate reads the extras, wires the views and the adapter, then starts two background requests,
 * one for the course and one for its chapters. Both report to handler_get on the main thread, and
 * so do the collect, order and payment steps, each with its own what code. The course request and
 * the chapter request can finish in either order. Playing and buying wait for info, and the list's
 * lock icons change once buy and pri arrive. The fields vid, pri, buy, collect, orderId and
 * audiolist are shared between these steps, and each step reads the values the others have left
 * there.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.AudioInfoBean;
import com.selnolin.domain.AudioZhangBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.utils.OrderPay;
import com.selnolin.hongchengjiaoyu.utils.ListAndStringUtils;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyExpendListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import billing.PayService;

/**
 * 音频详情: the audio course of the "vid" extra (its "price" extra shows until the course
 * arrives): Videos.audioInfo and its chapters, Videos.audioSection. A section opens
 * AudioPlayActivity, which reads the chapters ("aulist"), vid, buy, pri, collect and the chosen
 * positions from the preferences, and answers the positions it played last. Non-VIP users who
 * have not bought a priced course hear the first three sections only. Collecting is
 * Collect.addCollect (type 2); buying is an order (Videos.audioOrder) that the payment service
 * pays, after which the server is told (Videos.orderPay).
 */
public class AudioDetilActivity extends BaseActivity {

	private ImageView iv_Pic, iv_Like;
	private TextView tv_Title, tv_Teacher, tv_Price, tv_Amount, tv_Desc;
	private MyExpendListview lv_Mulu;
	private MuluAdapter adapter;
	/**
	 * Replaced by getInfo, makeOrder and pay each time they run. The handler dismisses whichever
	 * dialog is current.
	 */
	private ProgressDialog pd_get;

	private String vid;// 音频id
	private String pri;// 价格
	/**
	 * Compared only with "1" everywhere, so any other value, including null from the server,
	 * counts as not bought or not collected.
	 */
	private String buy = "0";// 是否已购买
	private String collect = "0";// 是否收藏
	/**
	 * Null until handler case 0. While it is null, play and the buy button do nothing.
	 */
	private AudioInfoBean.Data.Info info;
	/**
	 * Filled in handler case 5, which also numbers the sections. play marks its check fields and
	 * writes it to the preferences through ListAndStringUtils.
	 */
	private ArrayList<AudioZhangBean.Data.ZhangInfo> audiolist = new ArrayList<AudioZhangBean.Data.ZhangInfo>();
	// AudioPlayActivity 上一次播放的位置，-1 为未播放
	private int lastgroupPosition = -1, lastchildPosition = -1;
	/**
	 * Request code that matches the player's result in onActivityResult.
	 */
	private static final int PLAY = 1;

	// 服务器上生成的订单（未支付）
	private String orderId, money;
	/**
	 * Set from the payment dialog before makeOrder or pay runs. A non-null orderId makes the next
	 * purchase reuse that unpaid order instead of creating another.
	 */
	private int payType;
	/**
	 * Indexed by the dialog's item position: choosing which = 1 (微信支付) gives PayService.WEIXIN.
	 * Reordering either list breaks the mapping.
	 */
	private static final int[] PAY_TYPES = {PayService.ALIPAY, PayService.WEIXIN, PayService.UNIONPAY};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_detil);
		changeTitle("音频详情");
		vid = getIntent().getStringExtra("vid");
		pri = getIntent().getStringExtra("price");
		// init must run first: the handler's replies use the adapter and the views that init
		// creates.
		init();
		getInfo();
		getMulu();
	}

	private void init() {
		iv_Pic = (ImageView) findViewById(R.id.audio_detil_iv);
		iv_Like = (ImageView) findViewById(R.id.audio_detil_iv_like);
		tv_Title = (TextView) findViewById(R.id.audio_detil_tv_title);
		tv_Teacher = (TextView) findViewById(R.id.audio_detil_tv_teacher);
		tv_Price = (TextView) findViewById(R.id.audio_detil_tv_price);
		tv_Amount = (TextView) findViewById(R.id.audio_detil_tv_amount);
		tv_Desc = (TextView) findViewById(R.id.audio_detil_tv_desc);
		lv_Mulu = (MyExpendListview) findViewById(R.id.audio_detil_lv_mulu);
		// The price extra may be absent. Once it is shown, it stays only until showInfo overwrites
		// it with the server's price.
		if (pri != null) {
			tv_Price.setText("￥" + pri);
		}
		adapter = new MuluAdapter();
		lv_Mulu.setAdapter(adapter);
		lv_Mulu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				play(groupPosition, childPosition);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	/**
	 * 音频详情
	 */
	private void getInfo() {
		// A fresh dialog on every call. getInfo also runs again after the player returns and after
		// a payment.
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Videos.audioInfo");
					params.put("id", vid);
					params.put("uid", PreferencesUtils.getString(AudioDetilActivity.this, "id"));
					String json = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", json);
					// An empty reply and any exception both become what 1, the network toast.
					if (TextUtils.isEmpty(json)) {
						handler_get.sendEmptyMessage(1);
					} else {
						AudioInfoBean bean = new Gson().fromJson(json, AudioInfoBean.class);
						Message msg = new Message();
						// Code 0 sends the info as what 0. Any other code sends the server's
						// message as what 2, which is only toasted.
						msg.what = bean.data.code == 0 ? 0 : 2;
						msg.obj = bean.data.code == 0 ? bean.data.info : bean.data.msg;
						handler_get.sendMessage(msg);
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * 音频目录
	 */
	private void getMulu() {
		// Shows no dialog of its own. The handler skips the dismiss for what 5, so chapters
		// arriving first do not close getInfo's dialog. Its failures use 1 and 2, and those do
		// dismiss it.
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Videos.audioSection");
					params.put("vid", vid);
					params.put("uid", PreferencesUtils.getString(AudioDetilActivity.this, "id"));
					String json = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", json);
					if (TextUtils.isEmpty(json)) {
						handler_get.sendEmptyMessage(1);
					} else {
						AudioZhangBean bean = new Gson().fromJson(json, AudioZhangBean.class);
						Message msg = new Message();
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
		// From here on, the server's values for price, purchase and collect state replace the
		// extra and the defaults.
		pri = info.price;
		buy = info.buy;
		collect = info.collect;
		tv_Title.setText(info.title);
		tv_Teacher.setText("主讲老师：" + info.teacher);
		tv_Price.setText("￥" + info.price);
		tv_Amount.setText(info.amount + "人已购买");
		tv_Desc.setText(info.v_desc);
		Glide.with(this).load(HttpIp.ImgPath + info.image)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.error(R.drawable.video_moren)
				.placeholder(R.drawable.video_moren)
				.into(iv_Pic);
		iv_Like.setImageResource("1".equals(collect) ? R.drawable.xihuanhong : R.drawable.xihuan);
		// Redraws the list because canPlay depends on buy and pri, which have just changed.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Whether the section may be played: VIP users, buyers and free courses hear every section,
	 * others the first three (index counts the sections from 1 across the chapters).
	 */
	private boolean canPlay(AudioZhangBean.Data.ZhangInfo.Brief brief) {
		// The isvip preference and buy are both string flags compared with "1".
		if ("1".equals(PreferencesUtils.getString(this, "isvip")) || "1".equals(buy)) {
			return true;
		}
		try {
			// Example for a non-VIP user who has not bought the course, with pri "9.9": index 3
			// plays and index 4 is locked. With pri "0", every section plays. A null or unparsable
			// pri, as before showInfo, falls to the catch and allows the first three.
			return Double.parseDouble(pri) <= 0 || brief.index <= 3;
		} catch (Exception e) {
			return brief.index <= 3;
		}
	}

	/**
	 * 播放一节：保存目录及位置，打开 AudioPlayActivity
	 */
	private void play(int groupPosition, int childPosition) {
		// Order of checks: logged in, course loaded, section allowed. Only then is anything saved
		// or opened.
		if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
			startActivity(new Intent(this, Login.class));
			return;
		}
		if (info == null) {
			return;
		}
		if (!canPlay(audiolist.get(groupPosition).brief.get(childPosition))) {
			PromptManager.showToast(this, "非示例VIP用户需要购买才能收听哦~");
			return;
		}
		// Leaves exactly one chapter and one section with check 1 and every other one at 0, which
		// the adapter uses for highlighting.
		for (int i = 0; i < audiolist.size(); i++) {
			audiolist.get(i).check = i == groupPosition ? 1 : 0;
			for (int j = 0; j < audiolist.get(i).brief.size(); j++) {
				audiolist.get(i).brief.get(j).check = (i == groupPosition && j == childPosition) ? 1 : 0;
			}
		}
		adapter.notifyDataSetChanged();
		// 换了一门课程：上一次的位置不再是这门课程的
		if (!vid.equals(PreferencesUtils.getString(this, "vid"))) {
			lastgroupPosition = -1;
			lastchildPosition = -1;
		}
		try {
			// If the list cannot be serialized, nothing else is stored and the player is not
			// opened, so the stored vid and positions never point into an older list.
			PreferencesUtils.putString(this, "aulist", ListAndStringUtils.listToString(audiolist));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		PreferencesUtils.putString(this, "vid", vid);
		PreferencesUtils.putString(this, "buy", buy);
		PreferencesUtils.putString(this, "pri", pri);
		PreferencesUtils.putString(this, "collect", collect);
		PreferencesUtils.putInt(this, "groupPosition", groupPosition);
		PreferencesUtils.putInt(this, "childPosition", childPosition);
		Intent intent = new Intent(this, AudioPlayActivity.class);
		intent.putExtra("lastgroupPosition", lastgroupPosition);
		intent.putExtra("lastchildPosition", lastchildPosition);
		startActivityForResult(intent, PLAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply with data updates the positions; a cancel keeps the previous
		// ones.
		if (requestCode == PLAY && resultCode == RESULT_OK && data != null) {
			lastgroupPosition = data.getIntExtra("lastgroupPosition", -1);
			lastchildPosition = data.getIntExtra("lastchildPosition", -1);
			// 播放页可能改变了收藏
			getInfo();
		}
	}

	@Override
	public void On_Enter(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// 收藏
		case R.id.audio_detil_iv_like:
			if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
				startActivity(new Intent(this, Login.class));
				return;
			}
			// Toggled before the server answers, so the icon changes at once. Handler case 6 flips
			// it back if the request fails.
			collect = "1".equals(collect) ? "0" : "1";
			iv_Like.setImageResource("1".equals(collect) ? R.drawable.xihuanhong : R.drawable.xihuan);
			addLike();
			break;
		// 购买
		case R.id.audio_detil_btn_buy:
			if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
				startActivity(new Intent(this, Login.class));
				return;
			}
			if (info == null) {
				return;
			}
			// A bought course never reaches the payment dialog.
			if ("1".equals(buy)) {
				PromptManager.showToast(this, "您已购买该音频");
				return;
			}
			new AlertDialog.Builder(this).setTitle("选择支付方式")
					.setItems(new String[]{"支付宝", "微信支付", "银联支付"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							payType = PAY_TYPES[which];
							// The first purchase creates the order, and handler case 3 then pays
							// it. A later try after an unpaid attempt pays the same order.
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

	/**
	 * 收藏（再点一次取消收藏）
	 */
	private void addLike() {
		// The same request is sent for collecting and uncollecting. Success is what 2, which
		// toasts the server's message, and any failure is what 6.
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("sid", vid);
					params.put("type", 2);
					params.put("uid", PreferencesUtils.getString(AudioDetilActivity.this, "id"));
					String json = NetUtils.sendByPost(HttpIp.VideoShouCang, params);
					Log.i("Post", json);
					if (TextUtils.isEmpty(json)) {
						handler_get.sendEmptyMessage(6);
					} else {
						JSONObject job = new JSONObject(json).getJSONObject("data");
						Message msg = new Message();
						// Code 0 counts as success. Any other code takes the revert path in case
						// 6, carrying the server's message.
						msg.what = job.getString("code").equals("0") ? 2 : 6;
						msg.obj = job.getString("msg");
						handler_get.sendMessage(msg);
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	/**
	 * 生成音频订单
	 */
	private void makeOrder() {
		// On code 0 it keeps the order id and the amount from info, then sends what 3 so pay
		// starts on the main thread. A server refusal is what 2, and other failures are what 1.
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("提交订单中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Videos.audioOrder");
					params.put("uid", PreferencesUtils.getString(AudioDetilActivity.this, "id"));
					params.put("aid", vid);
					String json = NetUtils.sendByPost(HttpIp.Ip_Base, params);
					Log.i("Post", json);
					if (TextUtils.isEmpty(json)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(json).getJSONObject("data");
						if (job.getString("code").equals("0")) {
							// Written on the worker thread before the message is sent, so the
							// handler reads it after it is set.
							orderId = job.getJSONObject("info").getString("orderid");
							money = job.getJSONObject("info").getString("amount");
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
		pd_get = new ProgressDialog(this);
		// OrderPay shows this dialog only once the payment service reports the order paid, and
		// success comes back as what 4.
		OrderPay.pay(this, "Videos.orderPay", "paytype", orderId, money, payType, pd_get, handler_get, 4);
	}

	/**
	 * Created as a field of the activity, so it runs on the thread that built the activity. The
	 * unchecked warning covers the list cast in case 5.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the current dialog except the chapter list (what 5).
			if (pd_get != null && pd_get.isShowing() && msg.what != 5) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				info = (AudioInfoBean.Data.Info) msg.obj;
				showInfo();
				break;
			case 1:
				PromptManager.showToast(AudioDetilActivity.this, "网络不给力，请重试");
				break;
			case 2:
				PromptManager.showToast(AudioDetilActivity.this, (String) msg.obj);
				break;
			// 收藏失败：恢复原来的收藏状态
			case 6:
				// Undoes the toggle made by the click, restoring the earlier state and icon.
				collect = "1".equals(collect) ? "0" : "1";
				iv_Like.setImageResource("1".equals(collect) ? R.drawable.xihuanhong : R.drawable.xihuan);
				// sendEmptyMessage(6) leaves obj null, which shows the network toast; a server
				// refusal shows its own message.
				PromptManager.showToast(AudioDetilActivity.this, msg.obj == null ? "网络不给力，请重试" : (String) msg.obj);
				break;
			// 订单已生成
			case 3:
				pay();
				break;
			// 已支付
			case 4:
				// The paid order is cleared so a later purchase makes a new one. buy is set at
				// once, and getInfo then reloads the server's state.
				orderId = null;
				buy = "1";
				PromptManager.showToast(AudioDetilActivity.this, "购买成功");
				getInfo();
				break;
			// 目录
			case 5:
				audiolist.clear();
				audiolist.addAll((List<AudioZhangBean.Data.ZhangInfo>) msg.obj);
				// Numbers the sections from 1 across all chapters. For chapters of 2 and 3
				// sections, the indexes are 1, 2 and 3, 4, 5, so canPlay's limit of three opens
				// all of chapter one and the first section of chapter two.
				int num = 1;
				for (int i = 0; i < audiolist.size(); i++) {
					for (int j = 0; j < audiolist.get(i).brief.size(); j++) {
						audiolist.get(i).brief.get(j).index = num;
						num++;
					}
				}
				adapter.notifyDataSetChanged();
				// Every chapter is opened so that all sections show without a tap.
				for (int i = 0; i < audiolist.size(); i++) {
					lv_Mulu.expandGroup(i);
				}
				break;
			}
		}
	};

	/**
	 * 目录：章及其各节
	 */
	private class MuluAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// One group per chapter; each child is one of that chapter's brief entries.
			return audiolist.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return audiolist.get(groupPosition).brief.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return audiolist.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return audiolist.get(groupPosition).brief.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// The ids are plain positions, which is why hasStableIds returns false.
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
				// Inflated without a parent, so the root's layout parameters from the XML are not
				// applied.
				convertView = LayoutInflater.from(AudioDetilActivity.this).inflate(R.layout.item_video_zhangjieparents, null);
			}
			TextView tv_teamfu = (TextView) convertView.findViewById(R.id.tv_mltitlefu);
			ImageView iv_video = (ImageView) convertView.findViewById(R.id.zhangjie_video_iv);
			tv_teamfu.setText(audiolist.get(groupPosition).s_title);
			// The chapter holding the chosen section, marked by play, gets the other icon.
			iv_video.setBackgroundResource(audiolist.get(groupPosition).check == 1 ? R.drawable.kjsp_ico_04 : R.drawable.kjsp_ico_03);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AudioDetilActivity.this).inflate(R.layout.item_video_zhangjisun, null);
			}
			AudioZhangBean.Data.ZhangInfo.Brief brief = audiolist.get(groupPosition).brief.get(childPosition);
			TextView tv_team = (TextView) convertView.findViewById(R.id.tv_mltitle);
			ImageView img = (ImageView) convertView.findViewById(R.id.imv_bofang);
			tv_team.setText(brief.s_title);
			// The lock icon wins over the finish state. A finish value of "2" shows its own icon,
			// and any other value shows the default.
			if (!canPlay(brief)) {
				img.setBackgroundResource(R.drawable.kjsp_ico_07);
			} else if ("2".equals(brief.finish)) {
				img.setBackgroundResource(R.drawable.kjsp_ico_06);
			} else {
				img.setBackgroundResource(R.drawable.kjsp_ico_05);
			}
			// The selected section uses the Font_Bl color; every other section uses the fixed gray
			// 0xFF333333.
			tv_team.setTextColor(brief.check == 1 ? getResources().getColor(R.color.Font_Bl) : 0xFF333333);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Must return true; otherwise the children cannot be clicked and play is never
			// reached.
			return true;
		}
	}
}
