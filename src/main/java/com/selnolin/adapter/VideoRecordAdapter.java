/*
 * Shows watch-history records as list rows and drives an edit mode built from views owned by the
 * hosting screen: a delete icon, a select-all check box, a bottom bar and a delete button. Each
 * record carries two flags, yuan (edit mode shown) and check (selected). The listeners flip these
 * flags, and getView reads them back after notifyDataSetChanged. deleteData sends the checked ids
 * to the server on a worker thread and reports back only through handler_Delete messages with what
 * 0, 1 or 2.
 */
package com.selnolin.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.domain.VideoRecordListM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.DateUtils;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VideoRecordAdapter extends BaseAdapter {

	private Context context;
	private List<VideoRecordListM.RecordData> list;
	private LayoutInflater inflater;
	private ViewHolder holder = null;
	/**
	 * These views come from the host, and getView re-attaches their listeners for every row it
	 * builds, so each of these listeners acts on the whole list, not on one row.
	 */
	private ImageView iv_Delete;
	private CheckBox box;
	private LinearLayout ll_Bottom;
	private Button btn_Delete;
	private Handler handler_Delete;
	private ProgressDialog pd_Delete;

	public VideoRecordAdapter(Context context, List<VideoRecordListM.RecordData> list,
			ImageView iv_Delete, CheckBox box, LinearLayout ll_Bottom,
			Button btn_Delete, Handler handler_Delete) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.iv_Delete = iv_Delete;
		this.box = box;
		this.btn_Delete = btn_Delete;
		this.ll_Bottom = ll_Bottom;
		this.handler_Delete = handler_Delete;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shipin_jilu, null);
		}
		final TextView tv_Name = (TextView) convertView
				.findViewById(R.id.shipin_jilu_tv_time_name);
		TextView tv_Title = (TextView) convertView
				.findViewById(R.id.shipin_jilu_tv_title);
		TextView tv_Look = (TextView) convertView
				.findViewById(R.id.shipin_jilu_tv_kanzhi);
		TextView tv_From = (TextView) convertView
				.findViewById(R.id.shipin_jilu_tv_congtime);

		LinearLayout ll_Yuan = (LinearLayout) convertView
				.findViewById(R.id.shipin_jilu_ll_yuan);
		ImageView iv_Yuan = (ImageView) convertView.findViewById(R.id.shipin_jilu_iv);

		// Only records with isFirst 1 start a date group, so only they show the date header; the
		// text DateUtils.getTime returns is compared with the literal 今天 to color that header
		// yellow.
		if (list.get(position).getIsFirst() != 1) {
			tv_Name.setVisibility(View.GONE);
		} else {
			tv_Name.setVisibility(View.VISIBLE);
			tv_Name.setText(DateUtils.getTime(list.get(position)
					.getUpdate_time()));
			
			if ("今天"
					.equals(DateUtils.getTime(list.get(position)
							.getUpdate_time()))) {
				tv_Name.setTextColor(context.getResources().getColor(R.color.Yellow));
			}else{
				tv_Name.setTextColor(context.getResources().getColor(R.color.Font_Bl));
			}
			
		}

		tv_Title.setText(list.get(position).getTitle());
		// watch_time must be a numeric string of seconds: "125" gives 125/60 = 2 and 125%60 = 5,
		// shown as 观看至2分钟5秒, while Integer.valueOf throws on non-numeric text and getIsfinish must
		// not return null.
		if (list.get(position).getIsfinish().equals("0")) {
			tv_Look.setText("观看至"
					+ Integer.valueOf(list.get(position).getWatch_time()) / 60
					+ "分钟"
					+ Integer.valueOf(list.get(position).getWatch_time()) % 60
					+ "秒");
		} else {
			tv_Look.setText("已看完");
		}
		// The relative time from DateUtils.getFrom shows only for today's records, and the text is
		// blanked otherwise so a recycled row does not keep an older value.
		if ("今天"
				.equals(DateUtils.getTime(list.get(position)
						.getUpdate_time()))) {
			tv_From.setText(DateUtils.getFrom(list.get(position)
					.getUpdate_time()));
		}else {
			tv_From.setText("");
		}
		

		
		// Toggles edit mode for all records at once, using the first record's yuan as the current
		// state: 0 sets every record to 1, and any other value sets every record to 0; an empty
		// list only shows a toast.
		iv_Delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list.size() != 0) {

					if (list.get(0).getYuan() == 0) {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setYuan(1);
						}
					} else {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setYuan(0);
						}
					}
					notifyDataSetChanged();

				} else {
					PromptManager.showToast(context, "未选中数据");
				}
			}
		});

		iv_Yuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (list.get(position).getCheck() == 0) {
					list.get(position).setCheck(1);

				} else {
					list.get(position).setCheck(0);
				}
				notifyDataSetChanged();
			}
		});

		// Select-all copies the check box state into every record's check flag, then redraws so
		// each row's icon follows.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (box.isChecked()) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setCheck(1);
						Log.i("check", list.get(i).getCheck() + "");
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setCheck(0);
						Log.i("check2", list.get(i).getCheck() + "");
					}
				}
				notifyDataSetChanged();

			}
		});

		btn_Delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteData();
			}
		});

		// The bottom bar is shared, so its visibility follows the row bound last; it stays
		// consistent because the delete icon sets yuan on all records together.
		if (list.get(position).getYuan() == 0) {
			ll_Yuan.setVisibility(View.GONE);
			ll_Bottom.setVisibility(View.GONE);

		} else {
			ll_Yuan.setVisibility(View.VISIBLE);
			ll_Bottom.setVisibility(View.VISIBLE);

		}
		if (list.get(position).getCheck() == 1) {
			iv_Yuan.setImageResource(R.drawable.zhifu_02);
		} else {
			iv_Yuan.setImageResource(R.drawable.zhifu_01);
		}

		return convertView;
	}

	public class ViewHolder {
		TextView tv_Name;
		TextView tv_Title;
		TextView tv_Look;
		TextView tv_From;
		LinearLayout ll_Yuan;
		ImageView iv_Yuan;

	}

	/** 记录删除的数据集合 */
	private List<VideoRecordListM.RecordData> list_I = new ArrayList<VideoRecordListM.RecordData>();

	/** 删除所选择的数据 */
	protected void deleteData() {
		// list_I is reused across calls, so clearing it here also empties the list that an earlier
		// success message handed to the handler, since that message carries this same object.
		list_I.clear();

		final StringBuffer buffer = new StringBuffer();

		// Builds a comma-separated id string from the checked records: ids 3 and 7 give "3,7,"
		// until the trailing comma is cut.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCheck() == 1) {
				buffer.append(list.get(i).getId());
				list_I.add(list.get(i));
				Log.i("id", list.get(i).getId());
				buffer.append(",");
			}
		}
		Log.i("i", list_I + "");
		// Nothing checked means no request; otherwise the last character, the comma appended after
		// the final id, is removed.
		if (list_I.size() == 0) {
			PromptManager.showToast(context, "你还没有选择任何数据");
		} else {
			buffer.delete(buffer.length() - 1, buffer.length());
			new Thread() {
				public void run() {

					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("service", "Videos.DelRecord");
						params.put("id", buffer.toString());
						Log.i("params_re", params + "");
						if (params.get("id") == null) {
							PromptManager.showToast(context, "选项为空");
						} else {
							// An empty or null response is reported as what 1, the same code the
							// catch block sends.
							String jsonStr = NetUtils.sendByGet(
									HttpIp.Ip_Base, params);
							Log.i("Get", jsonStr);
							if (TextUtils.isEmpty(jsonStr)) {
								handler_Delete.sendEmptyMessage(1);
							} else {
								JSONObject job = new JSONObject(jsonStr)
										.getJSONObject("data");
								// Success requires data.code to be "0". If any exception is
								// thrown, the handler receives what 1.
								if (job.getString("code").toString()
										.equals("0")) {

									// On success the handler receives what 0 with list_I, the
									// checked records whose ids were sent.
									Message message = Message.obtain();
									message.what = 0;
									message.obj = list_I;
									handler_Delete.sendMessage(message);
								} else {
									// Any other code is passed on as what 2 with the server's
									// data.msg text.
									Message msg = new Message();
									msg.what = 2;
									msg.obj = job.getString("msg");
									handler_Delete.sendMessage(msg);
								}
							}
						}

					} catch (Exception e) {
						Log.e("VideoRecordAdapter", "delete failed", e);
						handler_Delete.sendEmptyMessage(1);
					}

				}

			}.start();
		}

	}

}
