/*
 * A fragment that fetches a paged video list by POST on a worker thread and appends each page to a
 * list that grows as the user pulls up from the bottom. getData shows a progress dialog and starts
 * a thread that reads uid, tid and gid from preferences along with the page ye. The thread reports
 * back through handler_get: message 0 runs showData, which appends to Temp_List and binds
 * NewLvAdapter, while message 2 carries text to toast. Every message closes the dialog and ends
 * the pull animation. NewLvAdapter draws each row with an image, a title, a teacher, a price and a
 * row of five stars built from the level.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.domain.VideoM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.AsyncImageLoader;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class Video_jbFragment extends Fragment implements AdapterView.OnItemClickListener {

	private View v;
	private AsyncImageLoader asyncImageLoader;
	private PullToRefreshListView lv_video;
	private BaseAdapter adapter;
	/**
	 * Five slots that getView refills for each row. The array's length sets how many star images a
	 * row gets.
	 */
	private ImageView[] indicator_imgs;
	private VideoM VideoData;
	List<VideoM.VideoInfo> list;
	private int stars;
	private String level;
	/**
	 * Page sent as "page". It starts at 1 and only increases.
	 */
	int ye = 1;
	String keyword;

	@SuppressLint("ValidFragment")
	public Video_jbFragment(String keyword) {
		this.keyword = keyword;
	}

	public Video_jbFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// v and indicator_imgs must exist before init and getData, which both use them.
		v = inflater.inflate(R.layout.video_fragment_layout, null);
		indicator_imgs = new ImageView[5];
		init();
		getData();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void init() {
		asyncImageLoader = AsyncImageLoader.getInstance(getActivity());
		lv_video = (PullToRefreshListView) v.findViewById(R.id.lv_video);
		// On a recreated view the existing adapter is attached again, so rows already loaded
		// reappear.
		if (adapter != null) {
			lv_video.setAdapter(adapter);
		}
	

		// Only pulling from the end is enabled, so the gesture always loads the next page and
		// never reloads the first.
		lv_video.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_video.setOnItemClickListener(this);
		lv_video.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page advances before the request and is never stepped back, so a failed load
				// skips that page on the next pull.
				ye = ye + 1;
				getData();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {


	}

	/**
	 * A new dialog is created on each getData call. The handler dismisses whichever one was
	 * created last.
	 */
	private ProgressDialog pd_get;
	/**
	 * This Handler is created with the fragment, so its messages are handled on that thread's
	 * looper, and all view work happens here rather than on the worker thread.
	 */
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}
			lv_video.onRefreshComplete();
			switch (msg.what) {
			case 0:
				showData();
				break;
			case 2:
				PromptManager.showToast(getActivity(), (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	private void getData() {
		pd_get = new ProgressDialog(getActivity());
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		new Thread() {
			private int gid;

			public void run() {
				try {
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("uid", PreferencesUtils.getString(getActivity(), "id"));
					// The stored tid and gid must be numeric. A missing or non-numeric value
					// throws, and the catch reports a load failure.
					params.put("tid", Integer.parseInt(PreferencesUtils.getString(getActivity(), "tid")));
					gid = Integer.parseInt(PreferencesUtils.getString(getActivity(), "gid"));
					params.put("gid",  Integer.parseInt(PreferencesUtils.getString(getActivity(), "gid")));
					params.put("page", ye);
					// A blank reply, or a ret other than "200", sends message 1, which only closes
					// the dialog and the pull animation.
					String jsonStr = NetUtils.sendByClientPost(HttpIp.video_List, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						// The worker thread writes this field, and showData reads it after message
						// 0 arrives.
						VideoData = gson.fromJson(jsonStr,VideoM.class);
						// Success requires ret "200" and code "0". When ret is anything else, an
						// empty message only closes the dialog.
						if (VideoData.getRet().equals("200")) {
							if (VideoData.getData().getCode().equals("0")) {
								handler_get.sendEmptyMessage(0);

							} else {
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = VideoData.getData().getMsg();
								handler_get.sendMessage(msg);
							}
						} else {
							handler_get.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// Any exception, including a failed number parse or a JSON mismatch, ends with
					// the fixed failure text shown as a toast.
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = "获取数据失败";
					handler_get.sendMessage(msg);
				}
			}

		}.start();
	}

    /**
     * Accumulates every page that loads successfully. Nothing in this class clears it.
     */
    private List<VideoM.VideoInfo> Temp_List=new ArrayList<VideoM.VideoInfo>();
	private void showData() {
		try {
			if (VideoData != null) {
				    // Each successful page is appended after the rows already loaded.
				    Temp_List.addAll(VideoData.getData().getInfo());
			}

			if (adapter == null) {
				adapter = new NewLvAdapter();
				lv_video.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
		}
	}

	public class NewLvAdapter extends BaseAdapter {
		private int price;
		private Button btu_startlearn ;
	    private TextView tv_money ;
		private LinearLayout li_star;
		private TextView tv_free;
		private ImageView imv_video;
		private String imc_url;
		private String  pri;
		public class ViewHolder {
			public ImageView imv_video;
			public TextView tv_title;
			public TextView tv_score;
			public TextView tv_teacher;
		}

		@Override
		public int getCount() {
			return Temp_List.size();
		}

		@Override
		public Object getItem(int arg0) {
			return Temp_List.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup parent) {
            // Only a row that is not recycled is inflated. The child views are looked up again on
            // every call.
            if (convertView==null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_kejian_shipin, null);
			}
			btu_startlearn = (Button) convertView.findViewById(R.id.btu_startlearn);
			tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			li_star = (LinearLayout) convertView.findViewById(R.id.li_star);
			tv_free = (TextView) convertView.findViewById(R.id.tv_free);
			imv_video =  (ImageView) convertView.findViewById(R.id.imv_video);
			TextView tv_title =  (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_score = (TextView) convertView.findViewById(R.id.tv_score);
		    TextView tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);

			imc_url = Temp_List.get(arg0).getV_logo();
			String url= HttpIp.ImgPath+Temp_List.get(arg0).getV_logo();
			Glide.with(getActivity())
					.load(url)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.centerCrop()
					.error(R.drawable.moren_1)
					.placeholder(R.drawable.moren_1)
					.into(imv_video);

			pri = Temp_List.get(arg0).getPrice();
			// A price of "0" hides the amount. Any other price is shown with a ￥ prefix.
			if (pri.equals("0")) {
				tv_free = (TextView) convertView.findViewById(R.id.tv_free);
				tv_money.setVisibility(View.GONE);
			} else {
	            tv_money.setText("￥" + Temp_List.get(arg0).getPrice());
		        tv_money.setVisibility(View.VISIBLE);
			}
			level = Temp_List.get(arg0).getLevel();
			// The level must be numeric. For example, level "3" gives stars 3, so slots 0 to 2 get
			// star_01 and slots 3 and 4 get star_02.
			stars = Integer.parseInt(level);
			tv_title.setText(Temp_List.get(arg0).getTitle());
			tv_score.setText(Temp_List.get(arg0).getLevel()+"分");
			tv_teacher.setText(Temp_List.get(arg0).getTeacher());
			// recycled rows already hold stars from an earlier bind
			li_star.removeAllViews();
			for (int i = 0; i < indicator_imgs.length; i++) {
                // Fresh image views are created on every bind, each 30 by 30 with fixed margins.
                ImageView imgView = new ImageView(getActivity());
			    LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
					    30, 30);
		        params_linear.setMargins(0, 10, 7, 10);
			    imgView.setLayoutParams(params_linear);
			    imgView.setMaxHeight(25);
			    imgView.setMaxWidth(25);
			    indicator_imgs[i] = imgView;
			   if (i <= stars - 1) {
				indicator_imgs[i].setBackgroundResource(R.drawable.star_01);
			} else {
				indicator_imgs[i].setBackgroundResource(R.drawable.star_02);
				}
	                li_star.addView(indicator_imgs[i]);
			}
			return convertView;
		}
	}
}
