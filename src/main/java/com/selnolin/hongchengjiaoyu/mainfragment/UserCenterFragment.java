/*
 * Builds the user-center screen: it shows profile details, points, rank, sign-in count and
 * interest tags, and starts one screen for each menu row. onViewCreated creates a NoHttp request
 * queue, binds every view in init and then wires clicks in setListener, in that order, because
 * setListener reads the fields that init fills. Each onStart with a stored "id" preference starts
 * loads of two kinds. getVip, getData and getTitle run plain worker threads that post results to
 * Handlers, while getQData, getpData and getIntegral queue NoHttp requests whose results reach
 * MyOnResponseListener under the codes GET_PH, GET_QD and GET_JF. Clicks all go through onClick,
 * and most branches send a user without an "id" to Login first.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.RankBean;
import com.selnolin.domain.UserQian;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.hongchengjiaoyu.views.BiaoQian;
import com.selnolin.hongchengjiaoyu.views.ChooseType;
import com.selnolin.hongchengjiaoyu.views.Login;
import com.selnolin.hongchengjiaoyu.views.MessageCenter;
import com.selnolin.hongchengjiaoyu.views.MineAddress;
import com.selnolin.hongchengjiaoyu.views.MineBaoBanRecord;
import com.selnolin.hongchengjiaoyu.views.MineDingdan;
import com.selnolin.hongchengjiaoyu.views.MineEBook;
import com.selnolin.hongchengjiaoyu.views.MineIntegral;
import com.selnolin.hongchengjiaoyu.views.MineKeCheng;
import com.selnolin.hongchengjiaoyu.views.MineOrder;
import com.selnolin.hongchengjiaoyu.views.MineQBank;
import com.selnolin.hongchengjiaoyu.views.MineShopCar;
import com.selnolin.hongchengjiaoyu.views.MineShouCang;
import com.selnolin.hongchengjiaoyu.views.MineVideoBuy;
import com.selnolin.hongchengjiaoyu.views.MyFootPrint;
import com.selnolin.hongchengjiaoyu.views.MyRanking;
import com.selnolin.hongchengjiaoyu.views.PersonConfig;
import com.selnolin.hongchengjiaoyu.views.PersonalInformation;
import com.selnolin.hongchengjiaoyu.views.QianDaoActivity;
import com.selnolin.hongchengjiaoyu.views.QueryHongPeng;
import com.selnolin.hongchengjiaoyu.views.ShareCodeActivity;
import com.selnolin.hongchengjiaoyu.views.StudyWake;
import com.selnolin.hongchengjiaoyu.views.VideoRecordList;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.whh.view.CircularImage;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此处用于个人中心展示
 */
public class UserCenterFragment extends Fragment implements OnClickListener {

	/**
	 * Menu rows that onClick tells apart by view id; lay_S is the header strip whose background
	 * the scroll listener in init makes opaque.
	 */
	private LinearLayout lay_Person, lay_Sign, ll_qiandaoyouli, lay_Rank, 
	lay_Order, lay_ShopCar, lay_Collect, lay_Video, lay_VideoRecord, lay_Sharecode,
	lay_QBank, lay_KeCheng, lay_EBook, lay_Address,lay_StudyNotice,
	lay_App, lay_CenterInter, lay_SchoolQ, lay_Config, lay_S,ll_fenxiao,lay_Test, lay_Online, lay_Zuji;
	private LinearLayout ll_content_dingdan, ll_content_yifu, 
	ll_content_shouhuo, ll_content_pingjia, ll_content_daifu,
	ll_jifen, ll_shoucang, ll_zuji;
	/**
	 * tv_Label01 to tv_Label06 are the six tag slots that biaoQian fills in order; tv_paihang gets
	 * the rank from getpData and tv_qiandao gets the sign-in day count from getQData.
	 */
	private TextView tv_Label01, tv_Label02, tv_Label03, tv_Label04,
			tv_Label05, tv_Label06, tv_UserNickname, tv_Type, tv_TestLevel,
			tv_paihang, tv_qiandao, Tv_Ranking, tv_Title,Tv_RIntegral, tv_Rank;
	private ImageView iv_shezhi, iv_Vip, iv_Point;
	private Button btn_Sign, btn_Back;
	/**
	 * tv_Integral is written by showIntegralData with the bare number, and by handler_QianDao and
	 * onStart with a "我的积分：" prefix, so its format depends on which path wrote it last.
	 */
	private TextView tv_Integral, tv_Integra2, tv_Integra3;
	private CircularImage iv_UserPhoto;
	private MyDialog myDialog;

	/**
	 * Created in onViewCreated and stopped in onDestroy; getIntegral, getQData and getpData add to
	 * it, so they must not run before onViewCreated.
	 */
	private RequestQueue requestQueue;

	private ScrollView sl_User;


	/**
	 * These codes serve as NoHttp request ids for MyOnResponseListener, and they are reused as
	 * message.what values in the Handlers: there 1 (GET_QD) signals an empty or failed response
	 * and 2 (GET_JF) carries a server message.
	 */
	private static final int GET_PH = 0;
	private static final int GET_QD = 1;
	private static final int GET_JF = 2;
	
	/**
	 * Created on the thread that constructs the fragment and bound to that thread's looper, so
	 * getData's worker thread can pass its result here and the view updates run there. Only code 0
	 * is acted on; the GET_QD and GET_JF messages that getData also sends are ignored.
	 */
	private  Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONArray arr = (JSONArray) msg.obj;
				showData(arr);
				break;
			}
		}
	};

	/**
	 * Filled by showData with the tags that have non-empty names and read by biaoQian, which shows
	 * at most six of them.
	 */
	private List<UserQian> list_User = new ArrayList<UserQian>();


	/**
	 * Share-sheet callback set in the recommend-app branch of onClick; every outcome shows a
	 * toast, and only a successful share calls addJiFen to add points on the server.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
			PromptManager.showToast(getActivity(), " 分享成功");
			addJiFen();
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			PromptManager.showToast(getActivity(), " 分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			PromptManager.showToast(getActivity(), " 取消分享");
		}
	};

	/**
	 * Plain factory that passes no arguments.
	 */
	public static UserCenterFragment instantiation() {
		UserCenterFragment fragment = new UserCenterFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_center, container, false);
	}

	/**
	 * Hides the whole view whenever the host marks this fragment's menu invisible, and shows it
	 * again when the menu becomes visible; before onCreateView there is no view and only the super
	 * call takes effect.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		if (this.getView() != null) {
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// If the view is rebuilt, a queue from the earlier view still exists; cancelling and
		// stopping it keeps old responses from landing on views that are gone before a fresh queue
		// replaces it.
		if (requestQueue != null) {
			requestQueue.cancelAll();
			requestQueue.stop();
		}
		requestQueue = NoHttp.newRequestQueue();
		myDialog = new MyDialog(getActivity());
		init(view);
		setListener();
	}

	JSONObject job;
	JSONObject job_In;
	
	private ImageLoader imageLoader;

	/**
	 * Asks for the current point total of the stored uid, which is placed straight into the URL;
	 * the answer comes back in MyOnResponseListener under GET_JF and ends in showIntegralData.
	 */
	private void getIntegral() {//积分
		String infoUrl = HttpIp.WIp_Base
				+ "service=User.userCurrentIntegral&uid="
				+ PreferencesUtils.getString(getActivity(), "id");
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		// Network first; NoHttp falls back to the cached reply only when the network request
		// fails, so the last known total can still appear offline.
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_JF, inforequest, onResponseListener);
	}

	/**
	 * Expects the "info" object of the reply and shows its "integral" value without a prefix; a
	 * missing key is only logged and leaves the earlier text in place.
	 */
	protected void showIntegralData(JSONObject arr) {
		try {

			tv_Integral.setText(arr.getString("integral"));
			Log.i("显示我的积分",arr.getString("integral"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs init to have run, since every field used here is assigned there; setOnClickListener
	 * also makes each view clickable, which covers lay_Sharecode, the one row init never marks
	 * clickable.
	 */
	private void setListener() {
		lay_Test.setOnClickListener(this);
		lay_Rank.setOnClickListener(this);
		lay_Online.setOnClickListener(this);
		lay_Order.setOnClickListener(this);
		ll_content_dingdan.setOnClickListener(this);
		ll_content_yifu.setOnClickListener(this);
		ll_content_shouhuo.setOnClickListener(this);
		ll_content_pingjia.setOnClickListener(this);
		ll_content_daifu.setOnClickListener(this);
		lay_Sharecode.setOnClickListener(this);
		lay_ShopCar.setOnClickListener(this);
		lay_Collect.setOnClickListener(this);
		lay_Video.setOnClickListener(this);
		lay_VideoRecord.setOnClickListener(this);
		lay_QBank.setOnClickListener(this);
		lay_KeCheng.setOnClickListener(this);
		lay_EBook.setOnClickListener(this);
		lay_Zuji.setOnClickListener(this);
		lay_Address.setOnClickListener(this);
		lay_StudyNotice.setOnClickListener(this);
		lay_App.setOnClickListener(this);
		lay_CenterInter.setOnClickListener(this);
		lay_SchoolQ.setOnClickListener(this);
		ll_fenxiao.setOnClickListener(this);
		lay_Config.setOnClickListener(this);
		lay_Person.setOnClickListener(this);
		btn_Sign.setOnClickListener(this);
		lay_Sign.setOnClickListener(this);
		ll_qiandaoyouli.setOnClickListener(this);
		iv_shezhi.setOnClickListener(this);
	}

	/**
	 * Looks up every view and applies first-pass values from preferences; onStart overwrites most
	 * of these values each time the fragment starts.
	 */
	private void init(View view) {
		iv_shezhi = (ImageView) view.findViewById(R.id.iv_shezhi);
		tv_paihang = (TextView) view.findViewById(R.id.tv_paihang);
		tv_qiandao = (TextView) view.findViewById(R.id.tv_qiandao);
		tv_Label01 = (TextView) view.findViewById(R.id.biaoqian_01);
		tv_Label02 = (TextView) view.findViewById(R.id.biaoqian_02);
		tv_Label03 = (TextView) view.findViewById(R.id.biaoqian_03);
		tv_Label04 = (TextView) view.findViewById(R.id.biaoqian_04);
		tv_Label05 = (TextView) view.findViewById(R.id.biaoqian_05);
		tv_Label06 = (TextView) view.findViewById(R.id.biaoqian_06);
		iv_Vip = (ImageView) view.findViewById(R.id.center_user_vip);
		iv_Point = (ImageView) view.findViewById(R.id.share_iv_point);
		// The red dot stays only while the "point" preference is absent (read as -1); the
		// recommend-app branch of onClick stores 1 there, so after the first tap the dot never
		// returns.
		if (PreferencesUtils.getInt(getActivity(), "point", -1) != -1) {
			iv_Point.setVisibility(View.GONE);
		}
		iv_UserPhoto = (CircularImage) view
				.findViewById(R.id.fragment_center_iv_photo);

		lay_S = (LinearLayout) view.findViewById(R.id.user_lay_sc);
		sl_User = (ScrollView) view.findViewById(R.id.user_center_scroll);
		// Once the user drags the scroll view more than 20 pixels down, the header background is
		// set fully opaque; nothing in this file lowers the alpha again.
		sl_User.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (sl_User.getScrollY() > 20) {
						lay_S.getBackground().setAlpha(255);
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});

		// With no stored "logo" a bundled default is shown; otherwise Glide loads the image-path
		// prefix plus the stored name, caching all versions on disk and showing a fallback
		// drawable while loading or on error.
		if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "logo"))) {
			iv_UserPhoto.setImageResource(R.drawable.center_zl_img);
		} else {
			Glide.with(getActivity())
					.load(HttpIp.ImgPath + PreferencesUtils.getString(getActivity(), "logo"))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.centerCrop()
					.error(R.drawable.moren_2)
					.placeholder(R.drawable.moren_2)
					.into(iv_UserPhoto);
		}
		tv_UserNickname = (TextView) view
				.findViewById(R.id.fragment_center_tv_nicheng);
		tv_Integral = (TextView) view
				.findViewById(R.id.fragment_center_tv_jifen);
		tv_Integra2 = (TextView) view
				.findViewById(R.id.fragment_center_tv_shoucang);
		tv_Integra3 = (TextView) view
				.findViewById(R.id.fragment_center_tv_zuji);
		// With no stored uid the point total reads "0"; onStart later replaces this with the
		// prefixed zero.
		if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
			tv_Integral.setText("0");
		}
		tv_Type = (TextView) view
				.findViewById(R.id.fragment_center_tv_kaoshileixing);
		if (TextUtils
				.isEmpty(PreferencesUtils.getString(getActivity(), "nickname"))) {
			tv_UserNickname.setText("暂无昵称");
		} else {
			tv_UserNickname.setText(PreferencesUtils.getString(getActivity(), "nickname"));
		}
		Tv_Ranking = (TextView) view
				.findViewById(R.id.fragment_center_tv_paihang);
		lay_Person = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_person);
		lay_Person.setClickable(true);
		lay_Test = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_test);
		lay_Test.setClickable(true);
		lay_Sign = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_qiandao);
		lay_Sign.setClickable(true);
		ll_qiandaoyouli = (LinearLayout) view
				.findViewById(R.id.ll_qiandaoyouli);
		ll_qiandaoyouli.setClickable(true);
		btn_Sign = (Button) view.findViewById(R.id.fragment_center_btn_qiandao);
		lay_Rank = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_paihang);
		lay_Rank.setClickable(true);
		lay_Online = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_online_baoban);
		lay_Online.setClickable(true);
		lay_Order = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_dingdan);
		lay_Order.setClickable(true);
		ll_content_dingdan = (LinearLayout) view.findViewById(R.id.ll_content_dingdan);
		ll_content_dingdan.setClickable(true);
		ll_content_yifu = (LinearLayout) view.findViewById(R.id.ll_content_yifu);
		ll_content_yifu.setClickable(true);
		ll_content_shouhuo = (LinearLayout) view.findViewById(R.id.ll_content_shouhuo);
		ll_content_shouhuo.setClickable(true);
		ll_content_pingjia = (LinearLayout) view.findViewById(R.id.ll_content_pingjia);
		ll_content_pingjia.setClickable(true);
		ll_content_daifu = (LinearLayout) view.findViewById(R.id.ll_content_daifu);
		ll_content_daifu.setClickable(true);
		lay_ShopCar = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_shopcar);
		lay_ShopCar.setClickable(true);
		lay_Collect = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_shoucang);
		lay_Collect.setClickable(true);
		lay_Sharecode = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_myshare_code);
		
		lay_Video = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_shipin);
		lay_Video.setClickable(true);

		lay_VideoRecord = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_shipinjilu);
		lay_VideoRecord.setClickable(true);

		lay_QBank = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_tiku);
		lay_QBank.setClickable(true);

		lay_KeCheng = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_kecheng);
		lay_KeCheng.setClickable(true);

		lay_EBook = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_dianzishu);
		lay_Zuji = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_zuji);
		lay_EBook.setClickable(true);

		lay_Address = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_dizhi);
		lay_Address.setClickable(true);

		lay_StudyNotice = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_xuexitixing);
		lay_StudyNotice.setClickable(true);
		
		ll_jifen = (LinearLayout) view
				.findViewById(R.id.ll_jifen);
		ll_jifen.setClickable(true);

		ll_shoucang = (LinearLayout) view
				.findViewById(R.id.ll_shoucang);
		ll_shoucang.setClickable(true);

		ll_zuji = (LinearLayout) view
				.findViewById(R.id.ll_zuji);
		ll_zuji.setClickable(true);

		lay_App = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_tuijianapp);
		lay_App.setClickable(true);

		lay_CenterInter = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_xiaoxizhongxin);
		lay_CenterInter.setClickable(true);

		lay_SchoolQ = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_xiaoquchaxun);
		lay_SchoolQ.setClickable(true);
		
		ll_fenxiao = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_fenxiao);
		ll_fenxiao.setClickable(true);



		lay_Config = (LinearLayout) view
				.findViewById(R.id.fragment_center_user_lay_shezhi);
		lay_Config.setClickable(true);

		// These views get listeners here instead of in setListener; all are routed through onClick
		// by id.
		tv_Integral.setOnClickListener(this);
		tv_UserNickname.setOnClickListener(this);
		iv_UserPhoto.setOnClickListener(this);
		ll_jifen.setOnClickListener(this);
		ll_shoucang.setOnClickListener(this);
		ll_zuji.setOnClickListener(this);
	}
	/**
	 * Loads the user's tags on a worker thread and hands the "info" array to handler_get; it is
	 * called from onStart only when a uid is stored, though the uid parameter is still added
	 * conditionally.
	 */
	private  void getData(){
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "User.userLabel");
					if (!TextUtils
							.isEmpty(PreferencesUtils.getString(getActivity(), "id")))
						params.put("uid",
								PreferencesUtils.getString(getActivity(), "id"));

					Log.i("params", ""+params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("User_Label", jsonStr);

					// An empty reply sends GET_QD, which handler_get ignores, so the tag slots
					// keep whatever they showed before.
					if (TextUtils.isEmpty(jsonStr))
						handler_get.sendEmptyMessage(GET_QD);
					else {
						JSONObject job = new JSONObject(jsonStr)
								.getJSONObject("data");
						// The server wraps its payload in "data" and signals success by a code of
						// "0", compared as a string; the same envelope is read by qianDao,
						// getTitle and getVip.
						if (job.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = GET_PH;
							message.obj = job.getJSONArray("info");
							handler_get.sendMessage(message);
						} else {
							// Error replies carry their text in "msg", but handler_get has no case
							// for GET_JF, so the message is dropped.
							Message msg = new Message();
							msg.what = GET_JF;
							msg.obj = job.getString("msg");
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {

				}
			}
		}.start();

	}
	/**
	 * Runs on the handler's thread; it rebuilds list_User from scratch and then refreshes the tag
	 * slots, and it also removes the empty-name entries from the array it receives.
	 */
	protected void showData(JSONArray arr) {
		try {
			list_User.clear();
			// Example: names ["a", "", "b"] give i=0 add "a"; i=1 is empty, so it is removed and i
			// drops to 0, then the loop moves to i=1, where "b" now sits and is added, ending with
			// list_User = [a, b].
			for (int i = 0; i < arr.length(); i++) {
				if(arr.getJSONObject(i).getString("name").equals("")) {
					arr.remove(i);
					// the next element has moved to index i
					i--;
				} else {

					list_User.add(new UserQian(arr.getJSONObject(i).getString("id").toString(), arr.getJSONObject(i).getString("name").toString()));
				}
			}
			// A JSONException partway through skips this call, so the slots keep their previous
			// state even though list_User was already cleared.
			biaoQian();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All six slots are hidden first, and then the first n are shown for n = list_User.size() from
	 * 1 to 6; an empty list or more than six tags leaves every slot hidden, which is how onStart
	 * clears them after logout.
	 */
	private void biaoQian() {
		tv_Label01.setVisibility(View.GONE);
		tv_Label02.setVisibility(View.GONE);
		tv_Label03.setVisibility(View.GONE);
		tv_Label04.setVisibility(View.GONE);
		tv_Label05.setVisibility(View.GONE);
		tv_Label06.setVisibility(View.GONE);
		if (list_User.size() == 1) {
			tv_Label01.setVisibility(View.VISIBLE);
			tv_Label01.setText(list_User.get(0).getName().toString());
			// A name of exactly three characters gets a smaller 12 sp font, presumably to fit the
			// slot; this check repeats for each slot in every branch below.
			if(list_User.get(0).getName().toString().length() == 3) {
				tv_Label01.setTextSize(12);
			}

			// Every visible tag opens the same BiaoQian screen whichever tag is tapped.
			tv_Label01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});

		} else if (list_User.size() == 2) {
			tv_Label01.setVisibility(View.VISIBLE);
			tv_Label02.setVisibility(View.VISIBLE);
			tv_Label01.setText(list_User.get(0).getName().toString());
			tv_Label02.setText(list_User.get(1).getName().toString());
			if(list_User.get(0).getName().toString().length() == 3) {
				tv_Label01.setTextSize(12);
			}
			if(list_User.get(1).getName().toString().length() == 3) {
				tv_Label02.setTextSize(12);
			}
			tv_Label01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label02.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
		}
		else if (list_User.size() == 3) {
			tv_Label01.setVisibility(View.VISIBLE);
			tv_Label02.setVisibility(View.VISIBLE);
			tv_Label03.setVisibility(View.VISIBLE);
			tv_Label01.setText(list_User.get(0).getName().toString());
			tv_Label02.setText(list_User.get(1).getName().toString());
			tv_Label03.setText(list_User.get(2).getName().toString());
			if(list_User.get(0).getName().toString().length() == 3) {
				tv_Label01.setTextSize(12);
			}
			if(list_User.get(1).getName().toString().length() == 3) {
				tv_Label02.setTextSize(12);
			}
			if(list_User.get(2).getName().toString().length() == 3) {
				tv_Label03.setTextSize(12);
			}
			tv_Label01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label02.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label03.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
		}
		else if (list_User.size() == 4) {
			tv_Label01.setVisibility(View.VISIBLE);
			tv_Label02.setVisibility(View.VISIBLE);
			tv_Label03.setVisibility(View.VISIBLE);
			tv_Label04.setVisibility(View.VISIBLE);
			tv_Label01.setText(list_User.get(0).getName().toString());
			tv_Label02.setText(list_User.get(1).getName().toString());
			tv_Label03.setText(list_User.get(2).getName().toString());
			tv_Label04.setText(list_User.get(3).getName().toString());
			if(list_User.get(0).getName().toString().length() == 3) {
				tv_Label01.setTextSize(12);
			}
			if(list_User.get(1).getName().toString().length() == 3) {
				tv_Label02.setTextSize(12);
			}
			if(list_User.get(2).getName().toString().length() == 3) {
				tv_Label03.setTextSize(12);
			}
			if(list_User.get(3).getName().toString().length() == 3) {
				tv_Label04.setTextSize(12);
			}
			tv_Label01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label02.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label03.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label04.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
		}
		else if (list_User.size() == 5) {
			tv_Label01.setVisibility(View.VISIBLE);
			tv_Label02.setVisibility(View.VISIBLE);
			tv_Label03.setVisibility(View.VISIBLE);
			tv_Label04.setVisibility(View.VISIBLE);
			tv_Label05.setVisibility(View.VISIBLE);
			tv_Label01.setText(list_User.get(0).getName().toString());
			tv_Label02.setText(list_User.get(1).getName().toString());
			tv_Label03.setText(list_User.get(2).getName().toString());
			tv_Label04.setText(list_User.get(3).getName().toString());
			tv_Label05.setText(list_User.get(4).getName().toString());
			if(list_User.get(0).getName().toString().length() == 3) {
				tv_Label01.setTextSize(12);
			}
			if(list_User.get(1).getName().toString().length() == 3) {
				tv_Label02.setTextSize(12);
			}
			if(list_User.get(2).getName().toString().length() == 3) {
				tv_Label03.setTextSize(12);
			}
			if(list_User.get(3).getName().toString().length() == 3) {
				tv_Label04.setTextSize(12);
			}
			if(list_User.get(4).getName().toString().length() == 3) {
				tv_Label05.setTextSize(12);
			}

			tv_Label01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label02.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label03.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label04.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label05.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
		}
		else if (list_User.size() == 6) {
			tv_Label01.setVisibility(View.VISIBLE);
			tv_Label02.setVisibility(View.VISIBLE);
			tv_Label03.setVisibility(View.VISIBLE);
			tv_Label04.setVisibility(View.VISIBLE);
			tv_Label05.setVisibility(View.VISIBLE);
			tv_Label06.setVisibility(View.VISIBLE);
			tv_Label01.setText(list_User.get(0).getName().toString());
			tv_Label02.setText(list_User.get(1).getName().toString());
			tv_Label03.setText(list_User.get(2).getName().toString());
			tv_Label04.setText(list_User.get(3).getName().toString());
			tv_Label05.setText(list_User.get(4).getName().toString());
			tv_Label06.setText(list_User.get(5).getName().toString());
			if(list_User.get(0).getName().toString().length() == 3) {
				tv_Label01.setTextSize(12);
			}
			if(list_User.get(1).getName().toString().length() == 3) {
				tv_Label02.setTextSize(12);
			}
			if(list_User.get(2).getName().toString().length() == 3) {
				tv_Label03.setTextSize(12);
			}
			if(list_User.get(3).getName().toString().length() == 3) {
				tv_Label04.setTextSize(12);
			}
			if(list_User.get(4).getName().toString().length() == 3) {
				tv_Label05.setTextSize(12);
			}
			if(list_User.get(5).getName().toString().length() == 3) {
				tv_Label06.setTextSize(12);
			}

			tv_Label01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label02.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label03.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label04.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label05.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
			tv_Label06.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), BiaoQian.class));

				}
			});
		}
	}

	/**
	 * One switch handles every registered view by id. Most branches start Login when the "id"
	 * preference is empty and the target screen otherwise, so the stored uid serves as the login
	 * flag throughout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The settings icon opens PersonConfig without the login check that the settings row
		// further down applies.
		case R.id.iv_shezhi:
			startActivity(new Intent(getActivity(), PersonConfig.class));
			break;
		// The profile row, the avatar and the nickname all lead to the same place.
		case R.id.fragment_center_user_lay_person:// 个人信息
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),
						PersonalInformation.class));
			}
			break;
		case R.id.fragment_center_iv_photo:// 个人信息
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),
						PersonalInformation.class));
			}
			break;
		case R.id.fragment_center_tv_nicheng:// 个人信息
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),
						PersonalInformation.class));
			}
			break;
		// The sign-in gift row and the sign-in row below both open QianDaoActivity; only the
		// button calls qianDao directly.
		case R.id.ll_qiandaoyouli:// 签到有礼
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				getActivity().startActivity(new Intent(getActivity(),QianDaoActivity.class));
			}
			break;
		case R.id.ll_jifen:// 积分
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineIntegral.class));
			}
			break;
		case R.id.ll_shoucang:// 收藏
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineShouCang.class));
			}
			break;
		case R.id.ll_zuji:// 足迹
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MyFootPrint.class));
			}
			break;
		case R.id.fragment_center_user_lay_qiandao:// 签到
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				getActivity().startActivity(new Intent(getActivity(),QianDaoActivity.class));
			}
			break;
		// Signs in on the server via qianDao instead of opening a screen; the result comes back
		// through handler_QianDao.
		case R.id.fragment_center_btn_qiandao:// 我要签到
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				qianDao();
			}
			break;
		case R.id.fragment_center_user_lay_online_baoban:// 在线报班
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineBaoBanRecord.class));
			}
			break;
		case R.id.fragment_center_user_lay_xiaoxizhongxin:// 消息中心
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MessageCenter.class));
			}
			break;
		case R.id.fragment_center_user_lay_paihang:// 排行榜
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MyRanking.class));
			}
			break;
		case R.id.fragment_center_user_lay_test:// 立即测试
		{
			// Open to logged-out users. Before ChooseType starts, the current "tid" is copied to
			// "yuan_tid" so it can be restored later, and the extra marks the exam mode as
			// "choice".
			Intent intent = new Intent(getActivity(), ChooseType.class);
			PreferencesUtils.putString(getActivity(), "yuan_tid", PreferencesUtils.getString(getActivity(), "tid"));
			intent.putExtra("exam", "choice");
			startActivity(intent);
		}
			break;
		// The four order-status entries and the order summary box all open MineDingdan with no
		// extra, so the target cannot tell which one was tapped; the order row below opens
		// MineOrder instead.
		case R.id.ll_content_daifu:
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineDingdan.class));
			}
			break;
		case R.id.ll_content_yifu:
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineDingdan.class));
			}
			break;
		case R.id.ll_content_shouhuo:
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineDingdan.class));
			}
			break;
		case R.id.ll_content_pingjia:
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineDingdan.class));
			}
			break;
		case R.id.ll_content_dingdan://订单
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineDingdan.class));
			}
			break;
		case R.id.fragment_center_user_lay_myshare_code:// 我的二维码
		{
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				Intent intent = new Intent(getActivity(), ShareCodeActivity.class);
				startActivity(intent);
			}
		}
			break;
		case R.id.fragment_center_user_lay_shipin:// 视频课
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineVideoBuy.class));
			}
			break;
		case R.id.fragment_center_user_lay_kecheng:// 课程
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineKeCheng.class));
			}
			break;
		case R.id.fragment_center_user_lay_tiku:// 题库
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineQBank.class));
			}
			break;
		case R.id.fragment_center_user_lay_dianzishu:// 电子书
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineEBook.class));
			}
			break;
		case R.id.fragment_center_user_lay_shoucang:// 收藏
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineShouCang.class));
			}
			break;
		case R.id.fragment_center_user_lay_zuji:// 足迹
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MyFootPrint.class));
			}
			break;
		case R.id.fragment_center_user_lay_dingdan:// 订单
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineOrder.class));
			}
			break;
		case R.id.fragment_center_user_lay_shopcar:// 购物车
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineShopCar.class));
			}
			break;
		
		case R.id.fragment_center_user_lay_fenxiao:// 分销码
		{
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				// Clears the stored "cepid" before opening the share-code screen; the campus query
				// branch below does the same.
				PreferencesUtils.putString(getActivity(), "cepid", "");

				startActivity(new Intent(getActivity(),ShareCodeActivity.class));
			}
		}
			break;
		case R.id.fragment_center_user_lay_shipinjilu:// 视频记录
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),VideoRecordList.class));
			}
			break;
		case R.id.fragment_center_user_lay_dizhi:// 地址
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),MineAddress.class));
			}
			break;
		case R.id.fragment_center_user_lay_xuexitixing:// 学习提醒
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),StudyWake.class));
			}
			break;
		case R.id.fragment_center_user_lay_tuijianapp:// 推荐应用
		{
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				// Storing "point" makes init hide the red dot on later views, and it is hidden at
				// once here as well.
				PreferencesUtils.putInt(getActivity(), "point", 1);
				iv_Point.setVisibility(View.GONE);
				// sharetitle, sharecontent and sharelogo are set by handler_Share after getTitle
				// returns; before that they are still empty strings, so the sheet shows no text
				// and the image URL is only the base address.
				UMImage image = new UMImage(getActivity(), HttpIp.Ip + sharelogo);
				// Offers four share targets and reports the outcome to umShareListener, whose
				// success path awards points through addJiFen.
				new ShareAction(getActivity())
						.setDisplayList(
								SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
								SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
						.withText(sharecontent).withTitle(sharetitle).withMedia(image)
						.withTargetUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.selnolin.hongchengjiaoyu")
						.setCallback(umShareListener).open();
			}
		}
			break;
		case R.id.fragment_center_user_lay_xiaoquchaxun:// 校区查询
		{
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				PreferencesUtils.putString(getActivity(), "cepid", "");

				startActivity(new Intent(getActivity(), QueryHongPeng.class));
			}
		}
			break;
		case R.id.fragment_center_user_lay_shezhi:// 设置
			if (TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "id"))) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(),PersonConfig.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reports a completed share to the server as point-change type 2; the reply is only logged, so
	 * the on-screen total changes only on the next getIntegral.
	 */
	private void addJiFen() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "User.ChangeIntegral");
					if (!TextUtils
							.isEmpty(PreferencesUtils.getString(getActivity(), "id")))
						params.put("uid",
								PreferencesUtils.getString(getActivity(), "id"));
					params.put("type", 2);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get_addJiFen", jsonStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Written by the worker thread in qianDao before it sends message 0, and read by
	 * handler_QianDao, since that message carries no object.
	 */
	private JSONObject job_Qian;

	/**
	 * Posts a sign-in as point-change type 4 on a worker thread. The uid is added unchecked
	 * because onClick calls this only after confirming that "id" is not empty.
	 */
	private void qianDao() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "User.ChangeIntegral");
					params.put("uid",
							PreferencesUtils.getString(getActivity(), "id"));
					params.put("type", 4);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get_qianDao", jsonStr);
					// An empty reply and any exception both send GET_QD (1), which handler_QianDao
					// shows as a sign-in failure toast.
					if (TextUtils.isEmpty(jsonStr))
						handler_QianDao.sendEmptyMessage(GET_QD);
					else {
						job_Qian = new JSONObject(jsonStr).getJSONObject("data");
						Log.i("Get_qianDao", "" + job_Qian.toString());
						if (job_Qian.getString("code").toString().equals("0")) {
							// Success sends only the code; the handler reads the reply from
							// job_Qian, which is assigned just before this call.
							handler_QianDao.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = GET_JF;
							msg.obj = job_Qian.getString("msg");
							handler_QianDao.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler_QianDao.sendEmptyMessage(GET_QD);
				}
			}
		}.start();
	}


	private ProgressDialog pd_QianDao,pd_get;

	/**
	 * Message 0 is a successful sign-in read from job_Qian, 1 is a failure toast and 2 shows the
	 * server's "msg" text passed in msg.obj.
	 */
	private  Handler handler_QianDao = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					PromptManager.showToast(getActivity(),
							"签到成功，积分+" + job_Qian.getJSONObject("info").getString("score"));
					// With a non-empty "score", the total becomes the prefixed score; the streak
					// check inside may then replace it with the "append" value.
					if (!TextUtils.isEmpty(job_Qian.getJSONObject("info").getString("score"))) {
						tv_Integral.setText("我的积分：" + job_Qian.getJSONObject("info").getString("score"));
						if (!TextUtils.isEmpty(job_Qian.getJSONObject("info").getString("sign_num"))) {
							// Streaks of exactly 7, 10, 20 and 30 days add a bonus toast for 20,
							// 30, 50 and 100 points. For example, sign_num "10" shows the remark
							// plus "额外奖励30积分" and sets the total to "append"; any other count
							// keeps the score text.
							if (job_Qian.getJSONObject("info").getString("sign_num").equals("7")) {
								Toast.makeText(getActivity(), "恭喜!"+job_Qian.getJSONObject("info").getString("remark")+"额外奖励20积分", Toast.LENGTH_SHORT).show();
								tv_Integral.setText("我的积分：" + job_Qian.getJSONObject("info").getString("append"));
							} else if (job_Qian.getJSONObject("info").getString("sign_num").equals("10")) {
								Toast.makeText(getActivity(), "恭喜!"+job_Qian.getJSONObject("info").getString("remark")+"额外奖励30积分", Toast.LENGTH_SHORT).show();
								tv_Integral.setText("我的积分：" + job_Qian.getJSONObject("info").getString("append"));
							} else if (job_Qian.getJSONObject("info").getString("sign_num").equals("20")) {
								Toast.makeText(getActivity(), "恭喜!"+job_Qian.getJSONObject("info").getString("remark")+"额外奖励50积分", Toast.LENGTH_SHORT).show();
								tv_Integral.setText("我的积分：" + job_Qian.getJSONObject("info").getString("append"));
							} else if (job_Qian.getJSONObject("info").getString("sign_num").equals("30")) {
								Toast.makeText(getActivity(), "恭喜!"+job_Qian.getJSONObject("info").getString("remark")+"额外奖励100积分", Toast.LENGTH_SHORT).show();
								tv_Integral.setText("我的积分：" + job_Qian.getJSONObject("info").getString("append"));
							}
						}
					} else {
						// Reached only when "score" is empty, so the label shows the prefix with
						// nothing after it.
						tv_Integral.setText("我的积分：" + job_Qian.getJSONObject("info").getString("score"));

					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 1:
				PromptManager.showToast(getActivity(), "签到失败");
				break;
			case 2:
				PromptManager.showToast(getActivity(),
						(String) msg.obj);
				break;
			}
		}
	};
	/**
	 * Set by MyOnResponseListener from the GET_QD reply; it holds the "data" object whose
	 * "info.count" gives the sign-in day count.
	 */
	public JSONObject json_Sign;//签到天数
	/**
	 * Caches the share text from getTitle for the recommend-app branch of onClick; codes 1 and 2
	 * from getTitle are not handled, so the fields keep their earlier values.
	 */
	private Handler handler_Share = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONObject arr = (JSONObject) msg.obj;
					sharetitle = arr.getString("share_title");
					sharecontent = arr.getString("share_desc");
					sharelogo = arr.getString("share_logo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Start empty and stay empty until handler_Share receives a code-0 reply.
	 */
	private String sharetitle = "";
	private String sharecontent = "";
	private String sharelogo = "";

	/**
	 * Fills the favourites and footprint counters from getVip's "info" object; codes 1 and 2 are
	 * ignored.
	 */
	private Handler handler_Vip = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject arr = (JSONObject) msg.obj;
				try {
					tv_Integra2.setText(arr.getString("shoucang"));
					tv_Integra3.setText(arr.getString("zuji"));
					// Only the string "1" shows the VIP badge; any other value, including a
					// missing key caught below, leaves it hidden or unchanged.
					if (arr.getString("isvip").toString().equals("1")) {
						iv_Vip.setVisibility(View.VISIBLE);
					} else {
						iv_Vip.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Passes results on to the Umeng share SDK, which needs them to finish the share flow started
	 * from onClick and fire umShareListener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Stops only the NoHttp queue; the worker threads started by getData, getVip, getTitle,
	 * addJiFen and qianDao are not tied to it and run to the end.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		requestQueue.cancelAll();
		requestQueue.stop();
	}

	/**
	 * Runs on every start, so returning from login or profile screens refreshes the page. A stored
	 * uid starts all six loads and fills the profile text from preferences; without one, the else
	 * branch resets every field to its logged-out state.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!TextUtils.isEmpty(PreferencesUtils
				.getString(getActivity(), "id"))) {
			getVip();
			getData();
			getQData();
			getpData();
			getIntegral();
			getTitle();
			if (!TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "logo"))) {
				Glide.with(getActivity())
						.load(HttpIp.ImgPath + PreferencesUtils.getString(getActivity(), "logo"))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.centerCrop()
						.error(R.drawable.moren_2)
						.placeholder(R.drawable.moren_2)
						.into(iv_UserPhoto);
			} else {
				iv_UserPhoto.setImageResource(R.drawable.center_zl_img);
			}
			// The stored "rank" is shown when present; otherwise the view is hidden.
			if (!TextUtils.isEmpty(PreferencesUtils.getString(getActivity(),"rank"))) {
				Tv_Ranking.setText(PreferencesUtils.getString(getActivity(),"rank"));
			} else {
				Tv_Ranking.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "nickname"))) {
				tv_UserNickname.setText(PreferencesUtils
						.getString(getActivity(), "nickname"));
			} else {
				tv_UserNickname.setText("还未设置昵称");
			}
			// "tid" values "1" to "4" pick one of four fixed exam-type labels; any other value
			// leaves tv_Type unchanged.
			if (PreferencesUtils
					.getString(getActivity(), "tid") != null) {
				if (PreferencesUtils
						.getString(getActivity(), "tid").equals("1")) {
					tv_Type.setText("教师资格证");
				} else if (PreferencesUtils
						.getString(getActivity(), "tid").equals("2")) {
					tv_Type.setText("招教");
				} else if (PreferencesUtils
						.getString(getActivity(), "tid").equals("3")) {
					tv_Type.setText("特岗");
				} else if (PreferencesUtils
						.getString(getActivity(), "tid").equals("4")) {
					tv_Type.setText("导游");
				}

			}
		} else {
			// Logged-out reset: the avatar still follows the stored "logo", while the badge, rank
			// and tags are hidden and the counters and nickname show fixed placeholder text.
			if (!TextUtils.isEmpty(PreferencesUtils
					.getString(getActivity(), "logo"))) {
				Glide.with(getActivity())
						.load(HttpIp.ImgPath + PreferencesUtils.getString(getActivity(), "logo"))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.centerCrop()
						.error(R.drawable.moren_2)
						.placeholder(R.drawable.moren_2)
						.into(iv_UserPhoto);
			} else {
				iv_UserPhoto.setImageResource(R.drawable.center_zl_img);
			}
			iv_Vip.setVisibility(View.GONE);
			Tv_Ranking.setVisibility(View.GONE);
			tv_UserNickname.setText("请先登录账号");
			tv_Integral.setText("我的积分：0");
			list_User.clear();
			// Calling biaoQian with an empty list hides all six tag slots.
			biaoQian();
			btn_Sign.setText("我要签到");
			btn_Sign.setBackgroundResource(R.drawable.btn);
			btn_Sign.setTextColor(getResources().getColor(R.color.White));
		}
	}

	/**
	 * Fetches the share title, text and logo on a worker thread for handler_Share; exceptions are
	 * swallowed, so the share fields simply stay as they were.
	 */
	private void getTitle() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Glory.share");
					params.put("type", 1);

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					// Empty replies send 1 and non-zero codes send 2, and handler_Share acts on
					// neither.
					if (TextUtils.isEmpty(jsonStr))
						handler_Share.sendEmptyMessage(1);
					else {
						JSONObject job = new JSONObject(jsonStr)
								.getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							Message message = new Message();
							message.what = 0;
							message.obj = job.getJSONObject("info");
							handler_Share.sendMessage(message);
						} else {
							handler_Share.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {

				}
			}
		}.start();
	}

	/**
	 * Loads profile details (favourite and footprint counts and the VIP flag) on a worker thread
	 * and passes the "info" object to handler_Vip.
	 */
	private void getVip() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "user.getUserInfo");
					if (!TextUtils
							.isEmpty(PreferencesUtils.getString(getActivity(), "id")))
						params.put("uid",
								PreferencesUtils.getString(getActivity(), "id"));
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr))
						handler_Vip.sendEmptyMessage(1);
					else {
						JSONObject job = new JSONObject(jsonStr)
								.getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							Message message = new Message();
							message.what = 0;
							message.obj = job.getJSONObject("info");
							handler_Vip.sendMessage(message);
						} else {
							handler_Vip.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {

				}
			}
		}.start();
	}
	/**
	 * Asks for the sign-in record of the stored uid; the reply arrives under GET_QD and sets
	 * tv_qiandao.
	 */
	private void getQData() {
		String infoUrl = HttpIp.WIp_Base
				+ "service=User.getRecordIntegral&uid="
				+ PreferencesUtils.getString(getActivity(), "id");
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_QD, inforequest, onResponseListener);
	}
	/**
	 * Holds the last parsed rank reply, replaced on every GET_PH success.
	 */
	private RankBean rank;
	/**
	 * Asks for the user's rank; the reply arrives under GET_PH and is parsed with Gson into a
	 * RankBean.
	 */
	private void getpData() {
		String infoUrl = HttpIp.WIp_Base
				+ "service=Glory.userGlory&uid="
				+ PreferencesUtils.getString(getActivity(), "id");
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_PH, inforequest, onResponseListener);
	}
	/**
	 * One listener class serves all three NoHttp requests and tells them apart by the what code.
	 * Every request shows the shared myDialog when it starts and dismisses it when it finishes.
	 */
	class MyOnResponseListener extends SimpleResponseListener<String> {
		@Override
		public void onStart(int what) {
			super.onStart(what);
			if (myDialog != null)
				myDialog.show();
		}

		// 请求成功的后续处理
		@Override
		public void onSucceed(int what, Response<String> response) {
			super.onSucceed(what, response);
			// Each branch catches its own exceptions, so a bad reply leaves that view's earlier
			// text in place and does not affect the others.
			switch (what) {
				case GET_PH:
					try {
						Gson gson = new Gson();
						// Parsing falls back to nothing when the body is not valid JSON for
						// RankBean; the null check and the code 0 test decide whether the label is
						// touched at all.
						rank = gson.fromJson(response.get(),RankBean.class);
						if (rank != null && rank.data.code == 0) {
							// The server's "未上榜" value is shown as it stands; any other value is
							// wrapped, for example rank "5" becomes "第5名".
							if ("未上榜".equals(rank.data.info.rank)) {
								tv_paihang.setText(rank.data.info.rank);
							} else {
								tv_paihang.setText("第" + rank.data.info.rank + "名");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					 break;
				case GET_QD:
					try {
						// Only code 0 updates the label, appending "天" to info.count, so a count
						// of 12 shows "12天".
						json_Sign = new JSONObject(response.get()).getJSONObject("data");
						if (json_Sign.getInt("code") == 0) {
								tv_qiandao.setText(json_Sign.getJSONObject("info").getString("count")+"天");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case GET_JF:
					try {
						// The reply is not checked for code 0 here; a reply without "info" throws
						// and is only logged.
						job_In = new JSONObject(response.get()).getJSONObject("data");
						showIntegralData(job_In.getJSONObject("info"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}

		// 请求失败的后续处理
		@Override
		public void onFailed(int what, Response<String> response) {
			// No view changes on failure; because of the cache mode, a cached reply, when one
			// exists, has already gone to onSucceed instead.
			super.onFailed(what, response);
		}

		// 请求完成的后续处理(成功或者失败都会进)
		@Override
		public void onFinish(int what) {
			super.onFinish(what);
			// Runs after both success and failure, so the dialog shown in onStart is always
			// dismissed if it is still showing.
			if (myDialog.isShowing() && myDialog != null)
				myDialog.dismiss();
		}

	}
}
