/*
 * Loads a paged list of videos from the server on a background thread and shows it in a
 * pull-to-refresh list. getData posts the request with the saved "tid" preference and the page
 * counter ye, parses the JSON into VideoData, and sends the handler a message code. handler_get
 * runs on the main thread: it closes the dialog, ends the refresh animation, and on code 0 calls
 * showData. showData appends the new page to Temp_List, the list the adapter reads. Pulling up
 * from the end of the list raises ye and fetches the next page, so pages pile up in order.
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
import android.widget.ImageView;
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
public class Video_jkmFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	
	private View v;
	private ProgressDialog pd_get;
	private PullToRefreshListView lv_video;
	private BaseAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Written by the worker thread and read by showData on the main thread. The handler message
	 * sent after the write orders the two.
	 */
	private VideoM VideoData;
	List<VideoM.VideoInfo> list;
	/**
	 * Page number sent to the server. The first load asks for page 1, and each pull-up adds one:
	 * 2, 3, and so on.
	 */
	int ye = 1;
	/**
	 * 加载数据
	 */
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each getData call makes a new dialog, so this closes the one from the latest
			// request.
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}
			lv_video.onRefreshComplete();
			// Code 1, for an empty reply or a ret other than "200", falls to default: the dialog
			// closes and the refresh ends, with no toast.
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
	/**
	 * Holds every page loaded so far, in load order. The adapter reads this list, not VideoData.
	 */
	private List<VideoM.VideoInfo> Temp_List = new ArrayList<VideoM.VideoInfo>();
	String keyword;
	
	public Video_jkmFragment(String id) {
		this.keyword=id;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		   v = inflater.inflate(R.layout.video_fragment_layout, null);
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
		// PULL_FROM_END allows only pulling up at the bottom, which is the load-more gesture.
		lv_video.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_video.setOnItemClickListener(this);
		
		
		lv_video.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ye++;
				getData();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	private void getData() {
		// The dialog is shown on the calling main thread before the worker starts, so the handler
		// always has a dialog to close.
		pd_get = new ProgressDialog(getActivity());
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					// 设置请求参数
					HashMap<String, Object> params = new HashMap<String, Object>();
					// A missing or non-numeric "tid" preference makes parseInt throw. The catch
					// below reports a load failure.
					params.put("tid", Integer.parseInt(PreferencesUtils
							.getString(getActivity(), "tid")));
					params.put("page", ye);
					String jsonStr = NetUtils.sendByClientPost(HttpIp.video_List, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						VideoData = gson.fromJson(jsonStr, VideoM.class);
						// Both checks are needed: ret "200" means the call itself worked, and the
						// data code "0" means the list is valid. Any other data code sends the
						// server's message to be shown as a toast.
						if (VideoData.getRet().equals("200")) {
							if (VideoData.getData().getCode().equals("0")) {
								handler_get.sendEmptyMessage(0);
							} else {
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = VideoData.getData()
										.getMsg();
								handler_get.sendMessage(msg);
							}
						} else {
							handler_get.sendEmptyMessage(1);
						}
					}

				} catch (Exception e) {
					handler_get.sendMessage(handler_get.obtainMessage(2, "获取数据失败"));
				}
			}
		}.start();
	}
	
	private void showData() {
		
		try {
			if (this.VideoData != null) {
			// Adds the new page to the old pages rather than replacing them. If getInfo returns
			// null, addAll throws and the catch leaves the list as it was.
			Temp_List.addAll(this.VideoData.getData().getInfo());
			}
			// The adapter is made and attached only on the first load. Later pages only tell it
			// the data changed, so the list keeps its scroll position.
			if (adapter == null) {
				adapter = new NewLvAdapter();
				lv_video.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
		
	}
	
	
	public  class NewLvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Temp_List.size();
		}

		@Override
		public Object getItem(int position) {
			return Temp_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imv_video;
			TextView tv_title;
			TextView tv_score;
			TextView tv_teacher;
			// A row view is inflated only when there is none to reuse. Its child views are looked
			// up again on every call.
			if (convertView==null) {
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_kejian_shipin, null);
			}

			imv_video = (ImageView) convertView.findViewById(R.id.imv_video);
			tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
			String url=HttpIp.ImgPath+Temp_List.get(position).getV_logo();
			// The image path is the server image base plus the item's logo name. The same default
			// drawable shows while the image loads and if it fails, and DiskCacheStrategy.ALL
			// caches the image on disk.
			Glide.with(getActivity()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.video_moren).placeholder(R.drawable.video_moren).into(imv_video);
			tv_title.setText(Temp_List.get(position).getTitle());
			// The price value is shown in the score field.
			tv_score.setText(Temp_List.get(position).getPrice());
			tv_teacher.setText(Temp_List.get(position).getTeacher());
			return convertView;
		}
		public class ViewHolder {
			public ImageView imv_video;
			public TextView tv_title;
			public TextView tv_score;
			public TextView tv_teacher;
		}
		
	}

	

}
