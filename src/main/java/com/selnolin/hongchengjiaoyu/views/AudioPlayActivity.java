/*
 * Plays a course's audio chapters. It loads the chapter list, the purchase, price and collect
 * flags and the selected group and child position from preferences. Every playback action follows
 * one pattern: write the shared MediaUtils.current_state, update the play icon and titles, then
 * start MediaService with the current chapter's link. A static handler gets progress and
 * completion messages and updates the time labels, the seekbar and the icon, which is why those
 * views are static fields. Two requests share one queue and one listener, told apart by their what
 * codes: a user-info request whose result gates paid chapters for non-VIPs, and a collect toggle.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.domain.AudioZhangBean;
import com.selnolin.domain.ConstantsValue;
import com.selnolin.domain.LikeBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.MediaService;
import com.selnolin.hongchengjiaoyu.utils.ListAndStringUtils;
import com.selnolin.hongchengjiaoyu.utils.MediaUtils;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyExpendListview;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频详情播放页面
 */
public class AudioPlayActivity extends BaseActivity implements OnClickListener {
	private ImageView btn_back,ll_mulu,ll_like,iv_pre,iv_next;
	/**
	 * Static so the static progress handler can change the icon when playback completes.
	 */
	private static ImageView iv_play;
	private TextView tv_title,tv_zhang;
	private MyExpendListview lv_mulu;
	private  static SeekBar seekbar;
	private static TextView textViewCurTime;
	private static TextView textViewTotalTime;
	/**
	 * Adapter for the chapter popup; a new instance is made on each showMulu call.
	 */
	MuluAdapter muluAdapter;
	private ArrayList<String> musiclist;
	private ArrayList<AudioZhangBean.Data.ZhangInfo> audiolist;
	/**
	 * Current chapter: groupPosition indexes audiolist, and childPosition indexes that group's
	 * brief list.
	 */
	private int groupPosition,childPosition;
	/**
	 * Chapter played before; comparing it with the current one decides between restarting the
	 * service on a new link and toggling the existing playback.
	 */
	private int lastgroupPosition,lastchildPosition;
	private PopupWindow pop;
	/**
	 * Static so stopMediaService and the adapter can reach it; it is set in onCreate before either
	 * is used.
	 */
	private static Context context;
	private String vid;//视频id
	private String buy;//是否已购买
	private String pri;//价格
	private String collect;//是否收藏
	/**
	 * Request what codes; MyOnResponseListener.onSucceed switches on them to route each response.
	 */
	private static final int AUDIO_LIKE = 0;
	private static final int AUDIO_VIP = 3;
	private RequestQueue requestQueue;
	private List list;// 页面的条目的集合

	private String course_item_id;
	private AudioZhangBean.Data.ZhangInfo.Brief info;
	private String stringPid = "";

	private String stringSectionid = "";
	private boolean isShouye=false;
	/**
	 * Local collect flag, 1 meaning collected; it is parsed from the stored collect string and
	 * flipped on each like tap.
	 */
	int iscoll=0;  //0未收藏
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_play);
		isShouye= getIntent().getBooleanExtra("isShouye", false);
		context = this;
		//清空上一次的数据
		if (audiolist!=null) {
			audiolist.clear();
		}

		//根据key "aulist" 获取保存的歌曲列表
		try {
			// The chapter list is stored as a serialized string under "aulist"; a parse failure is
			// only logged.
			audiolist=(ArrayList)ListAndStringUtils.stringToList(PreferencesUtils.getString(context, "aulist"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		//vid
		vid = PreferencesUtils.getString(context, "vid");

		//是否已购买
		buy = PreferencesUtils.getString(context, "buy");

		//价格
		pri = PreferencesUtils.getString(context, "pri");

		//是否收藏
		collect = PreferencesUtils.getString(context, "collect");

		//群组及子条目位置
		groupPosition = PreferencesUtils.getInt(context, "groupPosition", 0);
		childPosition = PreferencesUtils.getInt(context, "childPosition", 0);
		// Parsed after the preference reads because it needs the stored collect string.
		iscoll = Integer.parseInt(collect);
		//上一次子条目位置
		lastgroupPosition=getIntent().getIntExtra("lastgroupPosition", groupPosition);
		lastchildPosition=getIntent().getIntExtra("lastchildPosition", childPosition);
		findView();

		if ("1".equals(collect)) {
			ll_like.setImageResource(R.drawable.xihuanhong);
		}else {
			ll_like.setImageResource(R.drawable.xihuan);
		}

		requestQueue = NoHttp.newRequestQueue();

		//如果是同一条子音频的话就开始播放音频，如果不是的话就切换并播放音频
		if (lastgroupPosition==groupPosition&&lastchildPosition==childPosition) {

			//如果是从首页进入的音频则默认播放
			if (isShouye) {
				//播放
				MediaUtils.current_state = ConstantsValue.state_continuePlay;
				// Same chapter as before. From the home page playback resumes through
				// state_continuePlay; otherwise play() toggles from whatever state is current.
				startMediaService();

			}else {
				//播放
				play();
			}

		}else {
			// A different chapter was selected, so state_play makes the service start on the new
			// link.
			MediaUtils.current_state = ConstantsValue.state_play;
			startMediaService();
		}


		//判断是否是vip
		getVip();

		//根据播放状态设置按钮图标
		if (MediaUtils.current_state== ConstantsValue.state_play ) {
			// The icon mirrors the state: play and continuePlay show the pause icon, pause and
			// stop show the play icon, and any other state such as drag leaves the icon as it is.
			iv_play.setImageResource(R.drawable.pause);
		} else if (MediaUtils.current_state== ConstantsValue.state_pause ) {
			iv_play.setImageResource(R.drawable.play);
		} else if (MediaUtils.current_state== ConstantsValue.state_continuePlay) {
			iv_play.setImageResource(R.drawable.pause);
		} else if (MediaUtils.current_state== ConstantsValue.state_stop ) {
			iv_play.setImageResource(R.drawable.play);
		}


		// Only releasing the thumb seeks. The previous state is kept in last_state, the state
		// becomes state_drag, and the released progress is sent as dragedprogress. Progress uses
		// the same units as currentPosition, because the handler sets max to the duration.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  

			//滑动中  
			@Override  
			public void onProgressChanged(SeekBar seekBar, int progress,  
					boolean fromUser) {  
			}  

			//按住  
			@Override  
			public void onStartTrackingTouch(SeekBar seekBar) {  
			}  

			//松开  
			@Override  
			public void onStopTrackingTouch(SeekBar seekBar) {  
				//记录上一次的播放状态  
				MediaUtils.last_state = MediaUtils.current_state;  

				//获取拖拽的点  
				int dragedprogress = seekbar.getProgress();  

				//设置当前状态为停止拖拽  
				MediaUtils.current_state = ConstantsValue.state_drag;  

				//启动MediaService  
				startMediaService(dragedprogress);  
			}  
		});  


		musiclist= new ArrayList<String>();
		// Numbers every chapter from 1 across all groups in order. Groups of 2 and 3 chapters get
		// indexes 1,2 and 3,4,5. The adapter treats an index of 3 or less as playable without
		// purchase. musiclist collects the links in the same order.
		int num = 1;
		for (int i = 0; i < audiolist.size(); i++) {
			for (int j = 0; j < audiolist.get(i).brief.size(); j++) {
				audiolist.get(i).brief.get(j).index = num;
				num++;
				musiclist.add(audiolist.get(i).brief.get(j).link);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		tv_title = (TextView) findViewById(R.id.tv_timu);
		// Reads audiolist at the stored positions, so the list must be loaded before findView
		// runs.
		tv_title.setText(audiolist.get(groupPosition).s_title);
		tv_zhang = (TextView) findViewById(R.id.tv_zhang);
		tv_zhang.setText(audiolist.get(groupPosition).brief.get(childPosition).s_title);
		textViewCurTime = (TextView) findViewById(R.id.textViewCurTime);
		textViewTotalTime = (TextView) findViewById(R.id.textViewTotalTime);
		seekbar = (SeekBar) findViewById(R.id.seekBar);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		ll_mulu = (ImageView) findViewById(R.id.ll_mulu);
		ll_like = (ImageView) findViewById(R.id.ll_like);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_pre = (ImageView) findViewById(R.id.iv_pre);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		btn_back.setOnClickListener(this);
		ll_mulu.setOnClickListener(this);
		ll_like.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_pre.setOnClickListener(this);
		iv_next.setOnClickListener(this);
	}
	
	/**
	 * 判断是否是VIP
	 */
	private void getVip() {
		// Fetches user info for the stored uid. The response's data object becomes jobVip, which
		// the gating checks in playNext and in the chapter click read.
		String infoUrl = HttpIp.WIp_Base
				+ "service=user.getUserInfo&uid="
				+ PreferencesUtils.getString(this, "id");

		Request<String> inforequest = NoHttp
				.createStringRequest(infoUrl);
		// If the network fails the cached response is used instead.
		inforequest
				.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);

		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(AUDIO_VIP, inforequest,
				onResponseListener);
	}

	/**
	 * 回退，保存结果并返回上一个界面
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Returns the current positions under the same keys onCreate reads as last positions.
		intent.putExtra("lastgroupPosition", groupPosition);
		intent.putExtra("lastchildPosition", childPosition);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Same result as onBackPressed.
			Intent intent = new Intent();
			intent.putExtra("lastgroupPosition", groupPosition);
			intent.putExtra("lastchildPosition", childPosition);
			setResult(RESULT_OK, intent);
			finish();
			break;
			//上一个
		case R.id.iv_pre:
			playPre();
			break;
			//播放oo暂停
		case R.id.iv_play:
			play();
			break;
			//下一个
		case R.id.iv_next:
			playNext();
			break;
		case R.id.ll_like:
			// Tapping is disabled for 2 seconds, until btnhandler turns it back on, so repeated
			// taps can't queue requests. The icon and iscoll flip before the request is sent.
			ll_like.setClickable(false);
			btnhandler.sendEmptyMessageDelayed(0, 2000);
			if (iscoll==1) {
				ll_like.setImageResource(R.drawable.xihuan);
				iscoll=0;
			}else {
				ll_like.setImageResource(R.drawable.xihuanhong);
				iscoll=1;
			}
			addLike();
			break;
		case R.id.ll_mulu:
			showMulu();
			break;
		}
	}

	/**
	 * 显示目录列表
	 */
	private void showMulu() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new popup view, adapter and window are built on every call, and the current group is
		// shown expanded.
		View v = inflater.inflate(R.layout.pop_mulu, null);
		ImageView iv_guanbi = (ImageView)v.findViewById(R.id.iv_guanbi);
		// With an empty list only a toast is shown and no popup opens.
		if (audiolist.size()==0) {
			PromptManager.showToast(AudioPlayActivity.this, "暂时没有数据");
		}else {
			lv_mulu = (MyExpendListview) v.findViewById(R.id.lv_mulu);
			muluAdapter = new MuluAdapter();
			lv_mulu.setAdapter(muluAdapter);
			lv_mulu.expandGroup(groupPosition);
			int w = LayoutParams.MATCH_PARENT;
			int h = LayoutParams.MATCH_PARENT;
			pop = new PopupWindow(v, w, h);
			pop.setFocusable(true);
			//主要是为了点击别的区域 Dimss
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
			pop.showAtLocation(ll_mulu, Gravity.BOTTOM, 0, 0);
			iv_guanbi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
		}
	}

	/**
	 * 收藏
	 */
	private void addLike() {

		// Collect request for vid with type 2; the URL carries no collected or uncollected flag.
		String Url = HttpIp.WIp_Base
				+ "service=Collect.addCollect&uid="
				+ PreferencesUtils.getString(this, "id")
				+"&sid="+vid
				+"&type=2";

		Request<String> inforequest = NoHttp
				.createStringRequest(Url);

		inforequest
				.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);

		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(AUDIO_LIKE, inforequest,
				onResponseListener);
	}

	/**
	 * 上一个
	 */
	private void playPre() {
		// Moves only within the current group. At child 0 it shows a toast and does not go to the
		// previous group. Only childPosition is saved to preferences.
		if (childPosition == 0) {
			Toast.makeText(context, "已经是第一个了", 0).show();
		} else {
			childPosition--;
			lastchildPosition=childPosition;
			MediaUtils.current_state = ConstantsValue.state_play;
			iv_play.setImageResource(R.drawable.pause);
			setTitle();
			startMediaService();
			PreferencesUtils.putInt(context, "childPosition", lastchildPosition);
		}
	}

	/**
	 * 播放或暂停
	 */
	private void play() {
		//根据audio当前状态决定播放还是暂停  
		switch (MediaUtils.current_state) {  
		// State machine: stop goes to play, play to pause, pause to continuePlay and continuePlay
		// to pause. Any other state does nothing and starts no service.
		case ConstantsValue.state_stop://停止状态  
			//修改播放状态为：播放  
			MediaUtils.current_state = ConstantsValue.state_play;  
			iv_play.setImageResource(R.drawable.pause);
			startMediaService();  
			break;  
		case ConstantsValue.state_play://播放  
			//修改播放状态为：暂停  
			MediaUtils.current_state = ConstantsValue.state_pause;  
			iv_play.setImageResource(R.drawable.play);
			startMediaService();  
			break;  

		case ConstantsValue.state_pause://暂停  
			//修改播放状态为：继续播放  
			MediaUtils.current_state = ConstantsValue.state_continuePlay;  
			iv_play.setImageResource(R.drawable.pause);
			startMediaService();  
			break;  
		case ConstantsValue.state_continuePlay://继续播放  
			//修改播放状态为：暂停  
			MediaUtils.current_state = ConstantsValue.state_pause;  
			iv_play.setImageResource(R.drawable.play);
			startMediaService();  
			break;  
		}
	}

	/**
	 * 下一个
	 */
	private void playNext() {
		try {


			// A null jobVip, before the user info arrives or if it never does, counts as non-VIP.
			// For an unbought course priced above 0 with at least 3 chapters in group 0, moving on
			// from child 2 or later is blocked. From child 2, the third chapter, the fourth can't
			// be reached. A number parse error on pri skips the gate.
			if (jobVip == null || !jobVip.getJSONObject("info").getString("isvip").toString().equals("1")) {
				if (!"1".equals(buy)&&Double.parseDouble(pri)>0
						&&groupPosition==0
						&&audiolist.get(groupPosition).brief.size()>=3
						&&childPosition>=2) {


					Toast.makeText(context, "非示例VIP用户需要购买才能收听哦~", 0).show();
					return;
				}
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}



		// Stops at the last child of the current group and does not go on to the next group.
		if (childPosition == audiolist.get(groupPosition).brief.size()-1) {
			Toast.makeText(context, "已经是最后一个了", 0).show();
		} else {
			childPosition++;
			lastchildPosition=childPosition;
			MediaUtils.current_state = ConstantsValue.state_play;
			iv_play.setImageResource(R.drawable.pause);
			setTitle();
			startMediaService();
			PreferencesUtils.putInt(context, "childPosition", lastchildPosition);
		}

	}

	/**
	 * The "data" object of the user-info response; it stays null until AUDIO_VIP succeeds.
	 */
	private JSONObject jobVip;
	/**
	 * 设置标题
	 */
	private void setTitle() {
		tv_title.setText(audiolist.get(groupPosition).s_title);
		tv_zhang.setText(audiolist.get(groupPosition).brief.get(childPosition).s_title);

	}

	//启动MediaService  
	private void startMediaService() {  
		// Callers set MediaUtils.current_state before calling; the intent carries only the current
		// chapter's link as "music".
		Intent intent = new Intent(AudioPlayActivity.this, MediaService.class);  

		intent.putExtra("music", audiolist.get(groupPosition).brief.get(childPosition).link);  
		startService(intent);  
	}  

	//启动MediaService  拖拽 
	private void startMediaService(int dragedprogress) {  
		Intent intent = new Intent(AudioPlayActivity.this, MediaService.class);  
		//把停止拖拽的进度传递给MediaService  
		intent.putExtra("dragedprogress", dragedprogress);  
		intent.putExtra("music", audiolist.get(groupPosition).brief.get(childPosition).link);  
		startService(intent);  
	}  

	//停止服务  
	private static void stopMediaService() {  
		// Static so the static handler can stop the service on completion; it uses the static
		// context.
		Intent intent = new Intent(context, MediaService.class);  
		context.stopService(intent);  
	}  


	/**
	 * 条目列表的具体条目的页面的适配器
	 */
	public class MuluAdapter extends BaseExpandableListAdapter  implements OnPreparedListener{

		private TextView tv_team;
		private ImageView img;
		private RelativeLayout relative_lay;
		class ViewHolder{
			ImageView img;
			RelativeLayout relative_lay;
			public TextView tv_teamfu;
			public RelativeLayout coure_chirldren_item;
			TextView tv_team;
		}
		@Override
		public int getGroupCount() {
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
		public long getGroupId(int arg0) {
			return arg0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		private TextView tv_teamfu;
		private String name;
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses convertView. The group icon depends on the group's check flag.
				convertView = LayoutInflater.from(AudioPlayActivity.context).inflate(R.layout.item_video_zhangjieparents, null);
			}
			TextView tv_teamfu=(TextView) convertView.findViewById(R.id.tv_mltitlefu);
			ImageView   iv_video=(ImageView) convertView.findViewById(R.id.zhangjie_video_iv);

			tv_teamfu.setText(audiolist.get(groupPosition).s_title);
			if(audiolist.get(groupPosition).check==1){
				iv_video.setBackgroundResource(R.drawable.kjsp_ico_04);
			}else {
				iv_video.setBackgroundResource(R.drawable.kjsp_ico_03);
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// convertView is ignored, so each child row is inflated fresh and the adapter's view
			// fields point at the latest row.
			View view = LayoutInflater.from(AudioPlayActivity.context).inflate(R.layout.item_video_zhangjisun, null);
			tv_team=(TextView) view.findViewById(R.id.tv_mltitle);
			img=(ImageView) view.findViewById(R.id.imv_bofang);
			relative_lay=(RelativeLayout) view.findViewById(R.id.coure_chirldren_item);
			stringPid =audiolist.get(groupPosition).id;
			tv_team.setText(audiolist.get(groupPosition).brief.get(childPosition).s_title);
			info=audiolist.get(groupPosition).brief.get(childPosition);
			try {
				// Icon choice: bought, free (price 0 or below) or index up to 3 shows ico_06 when
				// finish is "2" and ico_05 otherwise. A priced, unbought chapter past index 3
				// shows ico_07. A parse failure is logged and leaves that row's icon unset.
				if ("1".equals(buy)) {
					if (audiolist.get(groupPosition).brief.get(childPosition).finish.equals("2")) {
						img.setBackgroundResource(R.drawable.kjsp_ico_06);
					}else {
						img.setBackgroundResource(R.drawable.kjsp_ico_05);
					}
				}else {
					if (Double.parseDouble(pri)>0) {
						if (audiolist.get(groupPosition).brief.get(childPosition).index<=3) {
							if (audiolist.get(groupPosition).brief.get(childPosition).finish.equals("2")) {
								img.setBackgroundResource(R.drawable.kjsp_ico_06);
							}else {
								img.setBackgroundResource(R.drawable.kjsp_ico_05);
							}
						}else {
							img.setBackgroundResource(R.drawable.kjsp_ico_07);
						}
					}else {
						if (audiolist.get(groupPosition).brief.get(childPosition).finish.equals("2")) {
							img.setBackgroundResource(R.drawable.kjsp_ico_06);
						}else {
							img.setBackgroundResource(R.drawable.kjsp_ico_05);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			relative_lay.setOnClickListener(new OnClickListener() {

				private int clickedChild;
				private int checkValue;
				private String vourl;
				private String pcourse_item_id;
				private String item_id;
				private String playtimelast;
				private String linkurl;
				private String vedioUrl;
				private String link;
				private int tempIndex;
				@Override
				public void onClick(View v) {
					link = info.link;
					course_item_id=audiolist.get(groupPosition).brief.get(childPosition).id;
					clickedChild = childPosition;
					// Sets check to 1 only on the tapped child and clears it on every other child
					// in all groups. Re-tapping a checked child leaves it at 1 and leaves
					// stringSectionid unchanged.
					for (int i = 0; i < audiolist.size(); i++) {
						for (int j = 0; j < audiolist.get(i).brief.size(); j++) {
							if (i == groupPosition && j == childPosition) { //将点的子条目置为1
								if (audiolist.get(i).brief.get(j).check == 0) {
									audiolist.get(i).brief.get(j).check = 1;
									stringSectionid = audiolist.get(i).brief.get(j).id;
								}
							} else {
								audiolist.get(i).brief.get(j).check = 0;//将其他的子条目置为0
							}
						}
					}

					checkValue = info.check;
					try {
						// Same VIP rule as playNext but by global index: a non-VIP on an unbought,
						// priced course can't play chapters past index 3. It returns after the
						// check flags change but before the positions do.
						if (jobVip == null || !jobVip.getJSONObject("info").getString("isvip").toString().equals("1")) {
							if (!"1".equals(buy)&&Double.parseDouble(pri)>0
									&&info.index>3) {
								Toast.makeText(context, "非示例VIP用户需要购买才能收听哦~", 0).show();
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					AudioPlayActivity.this.groupPosition = groupPosition;
					AudioPlayActivity.this.childPosition = childPosition;
					// The service is restarted only for a different chapter. Tapping the chapter
					// already playing just closes the popup.
					if (lastgroupPosition!=AudioPlayActivity.this.groupPosition
							||lastchildPosition!=AudioPlayActivity.this.childPosition) {
						MediaUtils.current_state = ConstantsValue.state_play;
						iv_play.setImageResource(R.drawable.pause);
						setTitle();
						startMediaService();
						lastgroupPosition=AudioPlayActivity.this.groupPosition;
						lastchildPosition=AudioPlayActivity.this.childPosition;
					}
					if (pop!=null&&pop.isShowing()) {
						pop.dismiss();
					}
					PreferencesUtils.putInt(context, "childPosition", childPosition);
				}


			});


			// A checked child's icon is overridden to ico_05 and its text recoloured, after the
			// purchase-based choice above.
			if(audiolist.get(groupPosition).brief.get(childPosition).check==1){
				img.setBackgroundResource(R.drawable.kjsp_ico_05);
				tv_team.setTextColor(getResources().getColor(R.color.Font_Bl));
			}

			return view;

		}

		public void ShowTIShi() {
			final View view2=View.inflate(AudioPlayActivity.context, R.layout.setting_tishi_dialog, null);
			TextView view = (TextView) view2.findViewById(R.id.text_dialog);
			//初始化这个dialog,得进行传参
			final Dialog dialog2 = new AlertDialog.Builder(AudioPlayActivity.context).create();
			// show() comes before setContentView on the window, so the custom layout replaces the
			// dialog's default content.
			dialog2.show();
			dialog2.getWindow().setContentView(view2);
			TextView btn_Cancel2 = (TextView) view2.findViewById(R.id.cancle);
			btn_Cancel2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			}); 


		}

		public void ShowDialog(final String tishi , final String url) {
			final View view2=View.inflate(AudioPlayActivity.context, R.layout.setting_custom_dialog, null);
			TextView text = (TextView) view2.findViewById(R.id.text_dialog);
			text.setText(tishi);
			//初始化这个dialog,得进行传参
			final Dialog dialog2 = new AlertDialog.Builder(AudioPlayActivity.context).create();
			dialog2.show();
			dialog2.getWindow().setContentView(view2);
			TextView btn_Cancel2 = (TextView) view2.findViewById(R.id.cancle);
			btn_Cancel2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});

			TextView btn_OK2 = (TextView) view2.findViewById(R.id.sure);
			btn_OK2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			// Rows aren't selectable; taps are handled by the listener on each row's layout.
			return false;
		}


		@Override
		public void onPrepared(MediaPlayer mp) {
		}
	}


	/**
	 * handler Like
	 */
	Gson gson;
	class MyOnResponseListener extends SimpleResponseListener<String> {
		
		@Override
		public void onSucceed(int what, Response<String> response) {
			switch (what) {
			case AUDIO_LIKE:
				gson = new Gson();
				LikeBean like = gson.fromJson(response.get(), LikeBean.class);
				// A toast appears only when the response code is 0; other codes are silent.
				if (like.data.code==0) {
					Toast.makeText(context, like.data.msg, 0).show();
				}
				break;
			case AUDIO_VIP:
				try {
					// Keeps only the "data" object; a parse failure leaves jobVip as it was.
					jobVip = new JSONObject(response.get()).getJSONObject("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailed(int what, Response<String> response) {

		}

	}

	/**
	 * Any message turns the like button back on; it is paired with the 2-second delayed message in
	 * onClick.
	 */
	Handler btnhandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			ll_like.setClickable(true);
		};
	};



	/**
	 * Static, so senders outside this activity can post to it. A progress message must carry int
	 * extras "duration" and "currentPosition", which timeToString turns into labels.
	 */
	public static Handler handler = new Handler(){  
		public void handleMessage(Message msg) { 
			switch (msg.what) {  
			case ConstantsValue.msg_update_progress: 
				Bundle bundle = msg.getData(); 
				int duration = bundle.getInt("duration");  
				int currentPosition = bundle.getInt("currentPosition");  
				String duration_s = MediaUtils.timeToString(duration);  
				String currentPosition_s = MediaUtils.timeToString(currentPosition);  

				//设置当前时间  
				textViewCurTime.setText(currentPosition_s);
				//设置总时间  
				textViewTotalTime.setText(duration_s);

				//设置进度  
				seekbar.setProgress(currentPosition); 
				seekbar.setMax(duration); 
				break;
			// Completion resets the labels and seekbar and sets state_stop, so the next play tap
			// goes from stop to play and starts the service again.
			case ConstantsValue.msg_completion://播放结束  
				//设置为停止状态，重置进度条和时间  
				textViewCurTime.setText("00:00");  
				textViewTotalTime.setText("00:00");  
				seekbar.setProgress(0); 
				iv_play.setImageResource(R.drawable.play);
				MediaUtils.current_state = ConstantsValue.state_stop;
				//停止服务  
				stopMediaService();  
				break;  

			}  
		} 

	}; 

	/**
	 * Cancels pending requests and stops the queue, so no response reaches the listener after
	 * destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消队列当中所有的请求
		requestQueue.cancelAll();
		// 释放资源
		requestQueue.stop();
	}	
}
