/*
 * Lets the user choose up to six labels from a server-supplied list and send the choice back. On
 * create, two GET requests are sent on one NoHttp queue: the full label list (GET_DATA) and the
 * user's current labels (GET_USERDATA). One listener class handles all requests and picks its
 * action from the request code. While the user list holds fewer than six real labels, it ends in a
 * placeholder entry with empty id and name, and the counter leaves that placeholder out. Tapping a
 * grid label adds it, the remove icon drops one, and the finish text posts the ids, closing the
 * screen when the server replies with code "0".
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.BiaoQianAdapter;
import com.selnolin.domain.BiaoQianM;
import com.selnolin.domain.UserQian;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.CustomGridView;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiaoQian extends BaseActivity {
	private CustomGridView gv_Biao,gv_User;
	private BiaoQianAdapter bAdapter;
	private TextView tv_Num,tv_Finish;
	private RequestQueue requestQueue;
	private ProgressDialog pd_get,pd_save;

	private int type = 0;
	/**
	 * Request codes are passed as the "what" argument of requestQueue.add and come back in every
	 * listener callback, where they select the dialog and the parsing branch.
	 */
	private static final int GET_DATA = 0;
	private static final int SAVE_DATA = 2;
	private static final int GET_USERDATA = 1;
	
	/**
	 * Holds the user's labels plus, when there are fewer than six, one trailing placeholder; the
	 * user-label adapter shares this same list object.
	 */
	private List<UserQian> list_User = new ArrayList<UserQian>();
	private List<BiaoQianM.BiaoQianData> list_Biao = new ArrayList<BiaoQianM.BiaoQianData>();
	/**
	 * Parsed "data" object from the last GET_DATA reply; showData copies its info list into
	 * list_Biao.
	 */
	private BiaoQianM data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biaoqian);
		requestQueue = NoHttp.newRequestQueue();

		changeTitle("编辑标签");

		showBiaoQian();

		// Must run before the requests are sent, because their handlers write to tv_Num and the
		// grids found here.
		init();

		getData();
		getUserData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void getUserData() {
		String infoUrl = HttpIp.WIp_Base + "service=User.userLabel&uid="
				+ PreferencesUtils.getString(this, "id");
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		// Asks the network first and serves the cached reply only if the network request fails.
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);// 设置缓存模式。
		BiaoQian.MyOnResponseListener onResponseListener = new BiaoQian.MyOnResponseListener();
		requestQueue.add(GET_USERDATA, inforequest, onResponseListener);
	}

	/**
	 * Rebuilds list_User from the JSON array, skipping entries whose name is empty. For example,
	 * three named entries give three labels, the text "3/6" and an added placeholder; six give
	 * "6/6" and no placeholder. The counter is set before the placeholder is added, so it counts
	 * only real labels.
	 */
	private void setBiaoQian(JSONArray arr) {
		try {
			if (arr != null) {
				list_User.clear();
				for (int i = 0; i < arr.length(); i++) {
					if (!TextUtils
							.isEmpty(arr.getJSONObject(i).getString("name"))) {
						UserQian biaoQian = new UserQian("", "");
						biaoQian.setId(arr.getJSONObject(i).getString("id"));
						biaoQian.setName(arr.getJSONObject(i).getString("name"));
						list_User.add(biaoQian);
					}
				}
			}
			tv_Num.setText(String.valueOf(list_User.size()) + "/6");
			if (list_User.size() < 6) {
				list_User.add(new UserQian("", ""));
			}
			// The adapter is created once, around list_User itself, so later calls only need to
			// notify it.
			if (userAdapter == null) {
				userAdapter = new UserBiaoQianAdapter(BiaoQian.this, list_User);
				gv_User.setAdapter(userAdapter);
			} else {
				userAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pending requests are cancelled and the queue stopped together with the activity.
		requestQueue.cancelAll();
		requestQueue.stop();
	}

	private void init() {
		tv_Num = (TextView) findViewById(R.id.biaoqian_tv_num);
		tv_Finish = (TextView) findViewById(R.id.biaoqian_tv);
		tv_Finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 1;
				// Ids are joined in list order and the last comma is dropped, so six labels with
				// ids 1 to 6 give "1,2,3,4,5,6".
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < list_User.size(); i++) {
					buffer.append(list_User.get(i).getId());
					buffer.append(",");
				}
				// 去掉末尾的逗号
				if (buffer.length() > 0) {
					buffer.delete(buffer.length() - 1, buffer.length());
				}
				save(buffer.toString());
			}
		});

		gv_Biao = (CustomGridView) findViewById(R.id.gv_biaoqian);
		gv_Biao.setPadding(CommonUtil.dip2px(this, 10),
				CommonUtil.dip2px(this, 5), CommonUtil.dip2px(this, 10),
				CommonUtil.dip2px(this, 5));
		// Spacing is half of the screen width in dp minus 290, turned back into pixels: a 360 dp
		// wide screen gives (360 - 290) / 2 = 35 dp.
		gv_Biao.setHorizontalSpacing(CommonUtil.dip2px(
				this,
				Math.round(CommonUtil.px2dip(this, getResources()
						.getDisplayMetrics().widthPixels) - 290) / 2));

		gv_User = (CustomGridView) findViewById(R.id.gv_use);
		gv_User.setPadding(CommonUtil.dip2px(this, 10),
				CommonUtil.dip2px(this, 5), CommonUtil.dip2px(this, 10),
				CommonUtil.dip2px(this, 5));
		gv_User.setHorizontalSpacing(CommonUtil.dip2px(
				this,
				Math.round(CommonUtil.px2dip(this, getResources()
						.getDisplayMetrics().widthPixels) - 290) / 2));

		gv_Biao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				type = 1;
				// Adding is allowed while the list has fewer than six entries, or has six of which
				// the last is the placeholder (five real labels).
				if (list_User.size() != 6
						|| list_User.get(list_User.size() - 1).getName()
								.equals("")) {
					// Labels are compared by name, so picking one the user already has only shows
					// a toast.
					for (int i = 0; i < list_User.size(); i++) {
						if (list_User
								.get(i)
								.getName()
								.equals(list_Biao.get(position).getName())) {
							PromptManager.showToast(BiaoQian.this, "该标签已存在");
							return;
						}
					}
					// The placeholder is taken out first, so the new label lands at the end and
					// the placeholder can be put back after it.
					for (int i = 0; i < list_User.size(); i++) {
						if (list_User.get(i).getName().equals("")) {
							list_User.remove(i);
						}
					}

					list_User.add(new UserQian(list_Biao.get(position).getId(),
							list_Biao.get(position).getName()));
					Log.i("list", list_User + "");
					// Adding the sixth label fills the list: five labels plus placeholder become
					// five, then six, with no placeholder added back.
					if (list_User.size() < 6) {
						list_User.add(new UserQian("", ""));
					}
					// Before the user labels have loaded there is no adapter yet, so the list
					// changes but the grid is not refreshed.
					if (userAdapter != null) {
						userAdapter.notifyDataSetChanged();
					}
					// With a placeholder present, the counter is one less than the list size: five
					// labels and a placeholder show "5/6".
					for (int i = 0; i < list_User.size(); i++) {
						if (list_User.get(i).getName().equals("")) {
							tv_Num.setText(String.valueOf(list_User.size() - 1)
									+ "/6");
							return;
						}
					}
					tv_Num.setText(String.valueOf(list_User.size()) + "/6");
				} else {
					PromptManager.showToast(BiaoQian.this, "用户标签已满");
				}
			}
		});

	}

	/**
	 * The comma-separated ids are added to the query string as they are, with no encoding.
	 */
	protected void save(String label) {
		String infoUrl = HttpIp.WIp_Base + "service=User.ChangeLabel&uid="
				+ PreferencesUtils.getString(this, "id") + "&label=" + label;
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		// Network only, so a save is never answered from a cached reply.
		inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);// 设置缓存模式。
		BiaoQian.MyOnResponseListener onResponseListener = new BiaoQian.MyOnResponseListener();
		requestQueue.add(SAVE_DATA, inforequest, onResponseListener);
	}

	protected void saveData() {
		finish();
	}

	/**
	 * 获取网络数据
	 */
	private void getData() {
		String infoUrl = HttpIp.WIp_Base + "service=User.GetLabel";

		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);// 设置缓存模式。
		BiaoQian.MyOnResponseListener onResponseListener = new BiaoQian.MyOnResponseListener();
		requestQueue.add(GET_DATA, inforequest, onResponseListener);
	}

	/**
	 * When data is null, the current list_Biao is kept and only the grid is refreshed or created.
	 */
	protected void showData() {
		if (data != null) {
			list_Biao.clear();
			list_Biao.addAll(data.getInfo());
		}
		if (bAdapter == null) {
			bAdapter = new BiaoQianAdapter(this, list_Biao);
			gv_Biao.setAdapter(bAdapter);
		} else {
			bAdapter.notifyDataSetChanged();
		}
	}

	private UserBiaoQianAdapter userAdapter;

	/**
	 * Shows list_User, the list it was built with, so removals made through list also change
	 * list_User.
	 */
	public class UserBiaoQianAdapter extends BaseAdapter {
		private Context context;
		private List<UserQian> list;
		private LayoutInflater inflater;

		public UserBiaoQianAdapter(Context context, List<UserQian> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_user_biaoqian,
						null);
			}
			FrameLayout layout = (FrameLayout) convertView
					.findViewById(R.id.item_user_biaoqian_fl);
			ImageView iv_Qu = (ImageView) convertView
					.findViewById(R.id.item_user_biaoqian_iv);
			TextView tv_BiaoQian = (TextView) convertView
					.findViewById(R.id.item_user_biaoqian_tv);
			tv_BiaoQian.setText(list.get(position).getName().toString());

			// The placeholder is drawn with a different background and without the remove icon.
			if (list.get(position).getName().equals("")) {
				iv_Qu.setVisibility(View.GONE);
				tv_BiaoQian.setBackgroundResource(R.drawable.bj_ico_02);
			} else {
				iv_Qu.setVisibility(View.VISIBLE);
				tv_BiaoQian.setBackgroundResource(R.drawable.sx_02);
				tv_BiaoQian.setText(list.get(position).getName());
			}
			// Removes the placeholder, then the entry at the position bound here, and adds a
			// placeholder at the end. For example, with six labels and the third removed, the list
			// goes 6 to 5 to 6 and the counter shows "5/6".
			iv_Qu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < list_User.size(); i++) {
						if (list_User.get(i).getName().equals("")) {
							list_User.remove(i);
						}
					}
					list.remove(position);
					list_User.add(new UserQian("", ""));
					notifyDataSetChanged();
					if (list_User.get(list_User.size() - 1).getName()
							.equals("")) {
						tv_Num.setText(String.valueOf(list_User.size() - 1)
								+ "/6");
					} else {
						tv_Num.setText(String.valueOf(list_User.size()) + "/6");
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * One instance per request; each callback uses the request code to pick its branch.
	 */
	class MyOnResponseListener extends SimpleResponseListener<String> {
		@Override
		public void onStart(int what) {
			super.onStart(what);
			// Both fetches share the dialog in pd_get; a new one is made only when none is showing.
			switch (what) {
				case GET_DATA:
					if (pd_get == null || !pd_get.isShowing()) {
						pd_get = new ProgressDialog(BiaoQian.this);
						pd_get.setMessage("获取数据中...");
						pd_get.show();
					}
					break;
				case GET_USERDATA:
					if (pd_get == null || !pd_get.isShowing()) {
						pd_get = new ProgressDialog(BiaoQian.this);
						pd_get.setMessage("获取数据中...");
						pd_get.show();
					}
					break;
				case SAVE_DATA:
					// The save dialog is created fresh on every save and closed in onFinish.
					pd_save = new ProgressDialog(BiaoQian.this);
					pd_save.setMessage("正在保存...");
					pd_save.show();
					break;
			}
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			switch (what) {
				case GET_DATA://获取标签
					Gson gson = new Gson();
					try {
						// The reply's "data" object is mapped by Gson; code "0" shows the labels,
						// any other code shows the server's msg.
						JSONObject json = new JSONObject(response.get());
						data = gson.fromJson(json.getJSONObject("data")
								.toString(), BiaoQianM.class);
						if (data.getCode().toString().equals("0")) {
							showData();
						} else {
							PromptManager.showToast(BiaoQian.this, data.getMsg().toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case GET_USERDATA://获取用户标签
					try {
						// Only code "0" passes the "info" array on; otherwise the server's msg is
						// shown as a toast.
						JSONObject job = new JSONObject(response.get())
								.getJSONObject("data");
						if ("0".equals(job.getString("code").toString())) {
							setBiaoQian(job.getJSONArray("info"));
						} else {
							PromptManager.showToast(BiaoQian.this, job.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SAVE_DATA://保存数据
					try {
						JSONObject job = new JSONObject(response.get())
								.getJSONObject("data");
						if ("0".equals(job.getString("code").toString())) {
							PromptManager.showToast(BiaoQian.this, "保存成功");
							// Leaves the screen only after the server confirms the save; on an
							// error code the user stays and can retry.
							saveData();
						} else {
							PromptManager.showToast(BiaoQian.this, job.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}

		}

		/**
		 * A failed request gets no handling of its own here.
		 */
		@Override
		public void onFailed(int what, Response<String> response) {

		}

		@Override
		public void onFinish(int what) {
			// Both fetches share pd_get, so whichever finishes first closes the dialog.
			switch (what) {
				case GET_DATA:
					if (pd_get.isShowing()) {
						pd_get.dismiss();
					}
					break;
				case GET_USERDATA:
					if (pd_get.isShowing()) {
						pd_get.dismiss();
					}
					break;
				case SAVE_DATA:
					if (pd_save.isShowing()) {
						pd_save.dismiss();
					}
					break;
			}
		}
	}
}
