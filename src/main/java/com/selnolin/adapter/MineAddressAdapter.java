/*
 * Shows address entries as rows with name, phone and a joined region-plus-street address, and
 * gives each row three actions: set as default, delete after a confirm dialog, and edit in
 * ChangeAddress. Set-default and delete show the shared ProgressDialog, send a GET request on a
 * new thread, and report back only through the caller's Handler: 0 carrying the position after a
 * delete, 102 after a set-default, 2 carrying the server's msg text, and 1 for an empty reply or
 * any exception. Nothing here dismisses pd_Set or removes list entries; whatever handles those
 * messages does that. Edits come back to the activity's onActivityResult with request code 100.
 */
package com.selnolin.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.domain.MineAddressData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.ChangeAddress;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({ "unused" })
public class MineAddressAdapter extends BaseAdapter {
	
	// Held by reference, not copied: getView and both worker threads read whatever the caller's
	// list holds at that moment.
	private List<MineAddressData.AddressInfo> list;
	private Activity context;
	private LayoutInflater inflater;
	private Handler handler_Set;
	private ProgressDialog pd_Set;
	// Records the last row action: 1 before set-default, 2 before delete, or the constructor value
	// until a button is pressed.
	private int checktype = 0;

	public MineAddressAdapter(Activity context, List<MineAddressData.AddressInfo> list, Handler handler_Set,
			              ProgressDialog pd_Set, int checktype) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.handler_Set = handler_Set;
		this.pd_Set = pd_Set;
		this.checktype = checktype;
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
		// The row index is used as the id, so ids follow list order rather than the server id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Only the inflation is skipped on reuse. Every text, visibility and listener below is set
		// again on each call, so a recycled row never keeps the previous entry's state.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_shouhuo_address, null);
		}
		
		TextView tv_Name = (TextView) convertView.findViewById(R.id.shouhuo_dizhi_tv_name);
		TextView tv_Phone = (TextView) convertView.findViewById(R.id.shouhuo_dizhi_tv_phone);
		TextView tv_Address = (TextView) convertView.findViewById(R.id.shouhuo_dizhi_tv_address);
		TextView tv_Delete = (TextView) convertView.findViewById(R.id.shouhuo_dizhi_tv_shanchu);
		TextView tv_XiuGai = (TextView) convertView.findViewById(R.id.shouhuo_dizhi_tv_xiugai);
		
		ImageView iv_Tag = (ImageView) convertView.findViewById(R.id.shouhuo_dizhi_iv_tag);
		TextView tv_MoRen = (TextView) convertView.findViewById(R.id.shouhuo_dizhi_tv_moren);
		LinearLayout lay_MoRen = (LinearLayout) convertView.findViewById(R.id.shouhuo_address_lay_moren);
		
		tv_Name.setText(list.get(position).getName());
		// The province, city, area and street parts are joined with no separator between them.
		tv_Address.setText(list.get(position).getPname()+list.get(position).getCname()+list.get(position).getAname()+
	    				   list.get(position).getAddress());
		tv_Phone.setText(list.get(position).getTel());
		
		// A moren value of "1" marks the default entry: the tag and label show and the set-default
		// button hides. A lone entry is shown the same way even without the flag, so it never
		// offers set-default.
		if (list.get(position).getMoren().equals("1")) {
			iv_Tag.setVisibility(View.VISIBLE);
			tv_MoRen.setVisibility(View.VISIBLE);
			lay_MoRen.setVisibility(View.GONE);
		}else{
			if (list.size() == 1) {
				iv_Tag.setVisibility(View.VISIBLE);
				tv_MoRen.setVisibility(View.VISIBLE);
				lay_MoRen.setVisibility(View.GONE);
			}else{
				lay_MoRen.setVisibility(View.VISIBLE);
				iv_Tag.setVisibility(View.GONE);
				tv_MoRen.setVisibility(View.GONE);
			}
		}
		
		// Listeners are attached again on every bind and capture this call's final position, so a
		// click acts on the entry the row shows now.
		lay_MoRen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checktype = 1;
				setMoRen(list.get(position).getId(),position);
			}
		});
		
		tv_Delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checktype = 2;
				showD(position);
			}
		});
		
		tv_XiuGai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored region selections are cleared first, so the row's own region is
				// saved unless another is picked. If this activity was opened with a "pay" extra,
				// that value is passed on; otherwise pay is sent as 3.
				// pid, cid and aid must be numeric strings, or Integer.valueOf throws on the UI
				// thread.
				PreferencesUtils.putString(context, "selectpid", "");
				PreferencesUtils.putString(context, "selectcid", "");
				PreferencesUtils.putString(context, "selectaid", "");
				if (context.getIntent().getIntExtra("pay", -1) != -1) {
					Intent intent = new Intent();
					intent.setClass(context, ChangeAddress.class);
					intent.putExtra("type", 1);		//1为修改
					intent.putExtra("pay", context.getIntent().getIntExtra("pay", -1));
					Params.addressid = list.get(position).getId();
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("username", list.get(position).getName());
					intent.putExtra("tel", list.get(position).getTel());
					intent.putExtra("PName", list.get(position).getPname());
					intent.putExtra("CName", list.get(position).getCname());
					intent.putExtra("AName", list.get(position).getAname());
					intent.putExtra("pid", Integer.valueOf(list.get(position).getPid()));
					intent.putExtra("cid", Integer.valueOf(list.get(position).getCid()));
					intent.putExtra("aid", Integer.valueOf(list.get(position).getAid()));
					intent.putExtra("address", list.get(position).getAddress());
					context.startActivityForResult(intent, 100);
				}else {
					Intent intent = new Intent();
					intent.setClass(context, ChangeAddress.class);
					intent.putExtra("type", 1);		//1为修改
					intent.putExtra("pay", 3);
					Params.addressid = list.get(position).getId();
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("username", list.get(position).getName());
					intent.putExtra("tel", list.get(position).getTel());
					intent.putExtra("PName", list.get(position).getPname());
					intent.putExtra("CName", list.get(position).getCname());
					intent.putExtra("AName", list.get(position).getAname());
					intent.putExtra("pid", Integer.valueOf(list.get(position).getPid()));
					intent.putExtra("cid", Integer.valueOf(list.get(position).getCid()));
					intent.putExtra("aid", Integer.valueOf(list.get(position).getAid()));
					intent.putExtra("address", list.get(position).getAddress());
					context.startActivityForResult(intent, 100);
				}
			}
		});
		
		return convertView;
	}
	
	@SuppressWarnings("deprecation")
	protected void showD(final int position) {
		
		View view = View.inflate(context, R.layout.setting_default_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		// Touching outside does not close the dialog, so it ends only through one of its two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The custom view is set after show(), so the AlertDialog's own layout, installed at show
		// time, does not replace it.
		dialog.getWindow().setContentView(view);
		TextView tv_Ding = (TextView) view.findViewById(R.id.text_dialog);
		tv_Ding.setGravity(Gravity.CENTER);
		tv_Ding.setText("您确定要删除该地址吗？");
		
		TextView tv_Cancel = (TextView) view.findViewById(R.id.sure);
		tv_Cancel.setText("取消");
		tv_Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		TextView tv_Ok = (TextView) view.findViewById(R.id.cancle);
		tv_Ok.setText("确定");
		tv_Ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delete(position);
			}
		});
		
	}
	
    /**
     * 删除该地址
     */
	protected void delete(final int position) {
		
		// The progress dialog is shown on the calling thread before the worker starts. The worker
		// only posts messages, so every UI change happens in the Handler.
		pd_Set.setMessage("删除中...");
		pd_Set.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Address.addressDel");
					// The id is parsed inside the try block, so a non-numeric id becomes message 1
					// rather than a crash.
					params.put("id", Integer.parseInt(list.get(position).getId()));
					params.put("uid", PreferencesUtils.getString(context, "id"));
					Log.i("params",params + "");
		        	String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
		        	Log.i("Get",jsonStr);
		        	if (TextUtils.isEmpty(jsonStr)) {
		        		handler_Set.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(jsonStr);
						// A reply without a data object or a code field throws JSONException,
						// which the catch turns into message 1.
						JSONObject job_data = job.getJSONObject("data");
						if (job_data.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
                            message.what = 0;
                            // The position is boxed into obj so the Handler can tell which row the
                            // server deleted.
                            message.obj = position;
                            handler_Set.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 2;
							// Failure replies pass the server's own msg text, so the Handler can
							// show it as is.
							msg.obj = job_data.getString("msg");
							handler_Set.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_Set.sendEmptyMessage(1);
				}
			}
		}.start();
		
	}

    /**
     * 设置默认地址
     */
	protected void setMoRen(final String id, final int position) {
		
		// Follows the same request and reply flow as delete, but uses service Address.addressSet.
		// Success posts 102 with no position attached.
		pd_Set.setMessage("设置中...");
		pd_Set.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Address.addressSet");
					// The id is passed in by the click handler and not read from the list inside
					// the thread.
					params.put("id", Integer.parseInt(id));
					params.put("uid", PreferencesUtils.getString(context, "id"));
					Log.i("params",params + "");
		        	String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
		        	Log.i("Get",jsonStr);
		        	if (TextUtils.isEmpty(jsonStr)) {
		        		handler_Set.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(jsonStr);
						JSONObject job_data = job.getJSONObject("data");
						if (job_data.getString("code").toString().equals("0")) {
							handler_Set.sendEmptyMessage(102);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job_data.getString("msg");
							handler_Set.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_Set.sendEmptyMessage(1);
				}
			}
		}.start();
		
	}

}
