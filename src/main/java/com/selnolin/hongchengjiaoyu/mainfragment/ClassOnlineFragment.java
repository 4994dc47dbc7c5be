/*
 * Shows a filterable, paged list of online classes that can be signed up for, with three dropdown
 * filters for level, class type and subject. onStart sends four requests through one NoHttp queue:
 * the level, class-type and subject option lists, plus page 1 of classes. A MyOnResponseListener
 * routes each reply by its what code into the matching list field. Each filter popup lists one of
 * those option lists, stores the picked row position in preferences for highlighting, updates the
 * pid, cid or subject field and reloads page 1. Pull-to-refresh reloads page 1, load-more advances
 * the page field ye, and tapping a class opens OnlineBaoBanDetail with its id.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ixnotro.txtapp.ToastUtil;
import com.selnolin.domain.BanCiBean;
import com.selnolin.domain.BaoMingBean;
import com.selnolin.domain.JiBieBean;
import com.selnolin.domain.KeMuBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.hongchengjiaoyu.views.OnlineBaoBanDetail;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

/**
 * The fragment itself is the click listener for the three filter tabs wired in initView.
 */
public class ClassOnlineFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request codes passed to requestQueue.add; MyOnResponseListener switches on them to choose
	 * which bean to parse and which list to fill.
	 */
	private static final int GET_BANCI = 0;
	private static final int GET_JIBIE = 1;
	private static final int GET_KEMU = 2;
	private static final int GET_DATA = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_online_baoban, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// The queue, Gson, context and dialog are created here, before onStart, which sends the
		// first requests through requestQueue and parses replies with gson.
		requestQueue = NoHttp.newRequestQueue();
		gson = new Gson();
		context = getActivity();
		myDialog = new MyDialog(context);
		
		// The initial level id comes from the stored "gid" preference; it is sent as grade and pid
		// until a level row is picked.
		pid = PreferencesUtils.getString(context, "gid");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling and stopping the queue keeps replies from reaching the views being torn down.
		if (requestQueue != null) {
			requestQueue.cancelAll();
			requestQueue.stop();
		}
		// Clearing the adapter makes the next showBanCi attach a new adapter to the list view
		// inflated on recreation, rather than only notifying one bound to the old view.
		baoAdapter = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// All three option lists are refetched on every start; their replies land asynchronously
		// in jiBielist, list_Class and list_Kemu.
		getJbieData();
		getBanciData();
		getKeMuData();
		// Resetting to page 1 makes the GET_DATA reply clear list_baoban before adding, so
		// returning to the fragment shows a fresh first page.
		ye = 1;
		getData();
	}

	private void getData() {
		// Builds the query from the current filters and page; for example pid "3", subject "0",
		// cid "0" and ye 2 give "...&grade=3&subject=0&class=0&page=2", with type taken from the
		// stored "tid".
		String infoUrl = HttpIp.WIp_Base + "service=Class.GetClassList&type=" + PreferencesUtils.getString(getActivity(), "tid")
				+ "&grade=" + pid + "&subject=" + subject + "&class=" + cid + "&page=" + ye;
		System.out.println("url = " + infoUrl);
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		// With this cache mode the network is tried first and a cached reply is used only if that
		// request fails.
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_DATA, inforequest, onResponseListener);
	}

	private void getKeMuData() {
		// The subject list is requested for the current pid, so it is reissued whenever the level
		// or class type changes.
		String infoUrl = HttpIp.WIp_Base + "service=Test.GetSubject&tid=" + PreferencesUtils.getString(getActivity(), "tid")
				+ "&pid=" + pid;
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_KEMU, inforequest, onResponseListener);
	}

	private void getBanciData() {
		// Class types are requested with no parameters.
		String infoUrl = HttpIp.WIp_Base + "service=Class.GetClassType";
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_BANCI, inforequest, onResponseListener);
	}

	private void initView(View view) {
		// 标题
		((Button) view.findViewById(R.id.btn_back)).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_title)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.tv_title)).setText("在线报班");

		// The three tabs share one highlight scheme: the open one gets kjsp_line_03, colour
		// Font_Bl and icon kjsp_ico_01, the others the _04, Font_B and _02 set.
		rel_Level = (RelativeLayout) view.findViewById(R.id.online_baoban_rel_jibie);
		rel_Classes = (RelativeLayout) view.findViewById(R.id.online_baoban_rel_banci);
		rel_Course = (RelativeLayout) view.findViewById(R.id.online_baoban_rel_kimu);
		tv_Level = (TextView) view.findViewById(R.id.online_baoban_tv_jibie);
		tv_Course = (TextView) view.findViewById(R.id.online_baoban_tv_kemu);
		tv_Classes = (TextView) view.findViewById(R.id.online_baoban_tv_banci);
		iv_Level = (ImageView) view.findViewById(R.id.online_baoban_iv_jibie);
		iv_Classes = (ImageView) view.findViewById(R.id.online_baoban_iv_banci);
		iv_Course = (ImageView) view.findViewById(R.id.online_baoban_iv_kemu);
		rel_Level.setOnClickListener(this);
		rel_Classes.setOnClickListener(this);
		rel_Course.setOnClickListener(this);
		
		lv_Class = (PullableListView) view.findViewById(R.id.lv_onlineclass_list);
		ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		// Pull and load-more gestures are handled by MyPTRLListener, which adjusts ye before
		// calling getData.
		ptrl.setOnRefreshListener(new MyPTRLListener());
	}

	@Override
	public void onClick(View view) {
		// Each tab opens a popup built from the same layout with a different adapter.
		switch (view.getId()) {
		case R.id.online_baoban_rel_jibie: // 级别
			initJBPopWindow();
			break;
		case R.id.online_baoban_rel_banci: // 班次
			initBanCiPopWindow();
			break;
		case R.id.online_baoban_rel_kimu: // 科目
			initKeMuPopWindow();
			break;
		}
	}

	private void initKeMuPopWindow() {
		// Subject popup: highlights the subject tab, lists list_Kemu and, on a pick, filters the
		// class list by that subject.
		View view = View.inflate(getActivity(), R.layout.pop_online_baoban, null);

		rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
		rel_Classes.setBackgroundResource(R.drawable.kjsp_line_04);
		rel_Course.setBackgroundResource(R.drawable.kjsp_line_03);
		tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
		tv_Classes.setTextColor(getResources().getColor(R.color.Font_B));
		tv_Course.setTextColor(getResources().getColor(R.color.Font_Bl));
		iv_Level.setImageResource(R.drawable.kjsp_ico_02);
		iv_Classes.setImageResource(R.drawable.kjsp_ico_02);
		iv_Course.setImageResource(R.drawable.kjsp_ico_01);

		listView = (ListView) view.findViewById(R.id.pop_online_baoban_list);
		keAdapter = new KeMuAdapter();
		listView.setAdapter(keAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				popupWindow.dismiss();
				// The stored position is read back by KeMuAdapter.getView to colour the selected
				// row, while the row's id goes into subject for the next query.
				PreferencesUtils.putInt(context, "kemunum", position);
				subject = list_Kemu.get(position).id;
				ye = 1;
				getData();
				
				// After a subject is chosen, all three tabs return to the unselected style.
				rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
				rel_Classes.setBackgroundResource(R.drawable.kjsp_line_04);
				rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);
				tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
				tv_Classes.setTextColor(getResources().getColor(R.color.Font_B));
				tv_Course.setTextColor(getResources().getColor(R.color.Font_B));
				iv_Level.setImageResource(R.drawable.kjsp_ico_02);
				iv_Classes.setImageResource(R.drawable.kjsp_ico_02);
				iv_Course.setImageResource(R.drawable.kjsp_ico_02);
			}
		});

		// A full-size popup is created on every tap and replaces the reference in popupWindow,
		// which the item click listener dismisses.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		// An empty bitmap drawable gives the popup a background, which older Android releases need
		// before outside touches or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// All three popups anchor below the level tab, so they open at the same place whichever
		// tab was tapped.
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	/**
	 * Class-type popup: a pick sets cid, clears the subject filter, refetches the subject list and
	 * reloads page 1.
	 */
	private void initBanCiPopWindow() {
		View view = View.inflate(getActivity(), R.layout.pop_online_baoban, null);

		rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
		rel_Classes.setBackgroundResource(R.drawable.kjsp_line_03);
		rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);
		tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
		tv_Classes.setTextColor(getResources().getColor(R.color.Font_Bl));
		tv_Course.setTextColor(getResources().getColor(R.color.Font_B));
		iv_Level.setImageResource(R.drawable.kjsp_ico_02);
		iv_Classes.setImageResource(R.drawable.kjsp_ico_01);
		iv_Course.setImageResource(R.drawable.kjsp_ico_02);

		listView = (ListView) view.findViewById(R.id.pop_online_baoban_list);
		banAdapter = new BanCiAdapter();
		listView.setAdapter(banAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				PreferencesUtils.putInt(context, "bancinum", position);
				popupWindow.dismiss();
				cid = list_Class.get(position).id;
				// Subject goes back to "0" and kemunum to -1, so no subject row stays highlighted
				// and the next query carries subject=0.
				subject = "0";
				PreferencesUtils.putInt(context, "kemunum", -1);
				getKeMuData();
				ye = 1;
				getData();
			}
		});

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	private void getJbieData() {
		// Levels come from the same GetSubject service as subjects, asked with pid=0.
		String infoUrl = HttpIp.WIp_Base + "service=Test.GetSubject&tid=" + PreferencesUtils.getString(getActivity(), "tid") + "&pid=0";
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_JIBIE, inforequest, onResponseListener);
	}

	/**
	 * Level popup: a pick changes pid, which the class-type and subject lists and the class query
	 * all use.
	 */
	private void initJBPopWindow() {
		View view = View.inflate(getActivity(), R.layout.pop_online_baoban, null);

		rel_Level.setBackgroundResource(R.drawable.kjsp_line_03);
		rel_Classes.setBackgroundResource(R.drawable.kjsp_line_04);
		rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);
		tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));
		tv_Classes.setTextColor(getResources().getColor(R.color.Font_B));
		tv_Course.setTextColor(getResources().getColor(R.color.Font_B));
		iv_Level.setImageResource(R.drawable.kjsp_ico_01);
		iv_Classes.setImageResource(R.drawable.kjsp_ico_02);
		iv_Course.setImageResource(R.drawable.kjsp_ico_02);

		listView = (ListView) view.findViewById(R.id.pop_online_baoban_list);
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				popupWindow.dismiss();
				PreferencesUtils.putInt(context, "jibienum", position);
				pid = jiBielist.get(position).id;
				// The class-type popup opens at once, so a level pick leads straight into choosing
				// a class type.
				initBanCiPopWindow();
				subject = "0";
				PreferencesUtils.putInt(context, "kemunum", -1);
				// Both dependent option lists are refetched and page 1 is reloaded with the new
				// pid, while cid keeps its previous value.
				getBanciData();
				getKeMuData();
				ye = 1;
				getData();
			}
		});

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	/**
	 * These adapters return null items and zero ids; the click listeners index the backing lists
	 * directly by position.
	 */
	private class BanCiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_Class.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(context, R.layout.select_city_item, null);

			TextView tv_Name = (TextView) convertView.findViewById(R.id.select_shi_name);
			tv_Name.setText(list_Class.get(position).name);
			// The row whose position equals the stored "bancinum" gets Font_Bl; the default -1
			// matches no row, so nothing is highlighted until a pick.
			if (PreferencesUtils.getInt(context, "bancinum", -1) == position) {
				tv_Name.setTextColor(context.getResources().getColor(R.color.Font_Bl));
			} else {
				tv_Name.setTextColor(context.getResources().getColor(R.color.Font_B));
			}
			return convertView;
		}
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jiBielist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(context, R.layout.select_city_item, null);

			TextView tv_Name = (TextView) convertView.findViewById(R.id.select_shi_name);
			tv_Name.setText(jiBielist.get(position).name);
			if (PreferencesUtils.getInt(context, "jibienum", -1) == position) {
				tv_Name.setTextColor(context.getResources().getColor(R.color.Font_Bl));
			} else {
				tv_Name.setTextColor(context.getResources().getColor(R.color.Font_B));
			}
			return convertView;
		}
	}

	private class KeMuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_Kemu.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(context, R.layout.select_city_item, null);

			TextView tv_Name = (TextView) convertView.findViewById(R.id.select_shi_name);
			tv_Name.setText(list_Kemu.get(position).name);
			if (PreferencesUtils.getInt(context, "kemunum", -1) == position) {
				tv_Name.setTextColor(context.getResources().getColor(R.color.Font_Bl));
			} else {
				tv_Name.setTextColor(context.getResources().getColor(R.color.Font_B));
			}
			return convertView;
		}
	}

	/**
	 * A new instance is created per request, and the same class handles all four request codes.
	 */
	class MyOnResponseListener extends SimpleResponseListener<String> {

		@Override
		public void onStart(int what) {
			super.onStart(what);
			// The loading dialog shows at each request start and is hidden in onFinish, whether
			// the request succeeded or failed.
			if (myDialog != null)
				myDialog.show();
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			super.onSucceed(what, response);
			BanCiBean banCiBean;
			JiBieBean jiBieBean;
			KeMuBean kemuBean;
			BaoMingBean baomingBean;
			switch (what) {
			case GET_BANCI:
				banCiBean = gson.fromJson(response.get(), BanCiBean.class);
				// Option lists are replaced only when the reply's code is 0; otherwise their
				// previous contents remain.
				if (banCiBean.data.code == 0) {
					list_Class.clear();
					list_Class.addAll(banCiBean.data.info);
				}
				break;
			case GET_KEMU:
				kemuBean = gson.fromJson(response.get(), KeMuBean.class);
				if (kemuBean.data.code == 0) {
					list_Kemu.clear();
					list_Kemu.addAll(kemuBean.data.info);
				}
				break;
			case GET_JIBIE:
				jiBieBean = gson.fromJson(response.get(), JiBieBean.class);
				if (jiBieBean.data.code == 0) {
					jiBielist.clear();
					jiBielist.addAll(jiBieBean.data.info);
				}
				break;
			case GET_DATA:
				baomingBean = gson.fromJson(response.get(), BaoMingBean.class);
				if (baomingBean.data.code == 0) {
					// Page 1 replaces the class list and later pages append to it; for example,
					// with ye 3 the new rows go after those from pages 1 and 2.
					if(ye == 1){
						list_baoban.clear();
					}
					list_baoban.addAll(baomingBean.data.info);
					showBanCi();
				}else {
					// A non-zero code on page 1 empties the list so classes from the old filters
					// disappear, while on later pages the loaded rows stay; the server message is
					// then shown as a toast.
					if(ye == 1){
						list_baoban.clear();
					}
					showBanCi();
					ToastUtil.show(context, baomingBean.data.msg);
				}
				break;
			}
		}

		@Override
		public void onFailed(int what, Response<String> response) {
			super.onFailed(what, response);
		}

		@Override
		public void onFinish(int what) {
			super.onFinish(what);
			if (myDialog != null && myDialog.isShowing())
				myDialog.dismiss();
		}
	}

	private BaoBanAdapter baoAdapter;
	/**
	 * Attaches the class adapter on first use after view creation and afterwards only notifies it;
	 * runs after every GET_DATA reply whose JSON parses.
	 */
	public void showBanCi() {
		if (baoAdapter == null) {
			baoAdapter = new BaoBanAdapter();
			lv_Class.setAdapter(baoAdapter);
		} else {
			baoAdapter.notifyDataSetChanged();
		}
		// The click listener is set again on each call; a tap looks up the row in list_baoban by
		// position and passes its id as "classId".
		lv_Class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent intent = new Intent(getActivity(), OnlineBaoBanDetail.class);
				intent.putExtra("classId", list_baoban.get(position).id);
				startActivity(intent);
			}
		});
	}

	private class BaoBanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_baoban.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(context, R.layout.item_online_baoban, null);

			TextView tv_Title = (TextView) convertView.findViewById(R.id.online_baoban_tv_title);
			TextView tv_Teacher = (TextView) convertView.findViewById(R.id.online_baoban_tv_teacher);
			TextView online_baoban_tv_price = (TextView) convertView.findViewById(R.id.online_baoban_tv_price);
			ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			tv_Title.setText(list_baoban.get(position).m_title);
			// Teacher and price are shown with a fixed label and currency prefix.
			tv_Teacher.setText("主讲老师：" + list_baoban.get(position).teacher);
			online_baoban_tv_price.setText("￥" + list_baoban.get(position).price);
			
			// Glide loads the cover picture, cropped to fill the view, and shows moren_1 while
			// loading or when the load fails; DiskCacheStrategy.ALL keeps both source and
			// transformed images on disk.
			Glide.with(context).load(list_baoban.get(position).picture)
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.moren_1)
					.placeholder(R.drawable.moren_1).into(iv_pic);
			
			return convertView;
		}
	}
	
	/**
	 * Both gestures wait 2000 ms on a Handler before acting, then return early if the fragment is
	 * no longer attached to an activity.
	 */
	class MyPTRLListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The Handler binds to the looper of the thread that calls onRefresh and runs
			// handleMessage on it.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (getActivity() == null) {
						return;
					}
					ye = 1;
					getData();
					// The refresh indicator closes right after the request is queued, not when its
					// reply arrives.
					pullToRefreshLayout.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 2000);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// Load-more requests the page after ye. Only a page-1 response clears the list before
			// appending.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (getActivity() == null) {
						return;
					}
					// Since ye is incremented before the request, it already holds the new page
					// number when the reply reaches the GET_DATA branch.
					ye = ye + 1;
					getData();
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 2000);
		}
		
	}
	
	/**
	 * Shared request state is created in onViewCreated and is null before it.
	 */
	private Gson gson;
	private RequestQueue requestQueue;
	private MyDialog myDialog;
	// popu
	private ListView listView;
	private PopupWindow popupWindow;
	private BanCiAdapter banAdapter;
	private ListAdapter adapter;
	private KeMuAdapter keAdapter;
	private TextView tv_Level, tv_Classes, tv_Course;
	private ImageView iv_Level, iv_Classes, iv_Course;
	private RelativeLayout rel_Level, rel_Classes, rel_Course;
	/**
	 * 列表
	 */
	private PullableListView lv_Class;
	private PullToRefreshLayout ptrl;
	
	/**
	 * Subject and class-type filters start at "0", the same value a level or class-type pick
	 * resets the subject to.
	 */
	private String subject = "0";	//科目id
	private String cid = "0";	//班次id
	/**
	 * Current page number sent as page in getData; it returns to 1 on start, refresh or any filter
	 * pick.
	 */
	private int ye = 1;
	/**
	 * Set from getActivity in onViewCreated; used for preferences, dialogs, toasts and inflating
	 * rows.
	 */
	Activity context;
	/**
	 * Overwritten in onViewCreated from the "gid" preference, so "0" holds only until then.
	 */
	private String pid = "0"; // 报名级别
	/**
	 * 级别
	 */
	private ArrayList<JiBieBean.JiBieData.JiBieInfo> jiBielist = new ArrayList<JiBieBean.JiBieData.JiBieInfo>();
	/**
	 * 班次
	 */
	private ArrayList<BanCiBean.BanCiData.BanCiInfo> list_Class = new ArrayList<BanCiBean.BanCiData.BanCiInfo>();
	/**
	 * 科目
	 */
	private ArrayList<KeMuBean.KeMuData.KeMuInfo> list_Kemu = new ArrayList<KeMuBean.KeMuData.KeMuInfo>();

	/**
	 * 在线报班
	 */
	private ArrayList<BaoMingBean.BaoMingData.BaoMingInfo> list_baoban = new ArrayList<BaoMingBean.BaoMingData.BaoMingInfo>();

}
