/*
 * Search screen that lets the user pick a search type, run a keyword search and rerun earlier
 * searches from a history list. A new search builds a request URL from type, tid and keyword, and
 * prepends it both to a comma-joined preference string and to list_History; getData then queries
 * the server on a worker thread. Tapping a history row instead posts that saved URL through
 * getDataByKey. Each worker parses the reply's data object and messages a main-thread Handler,
 * which closes the progress dialog and either shows the error text or opens SearchTypeActivity
 * with the keyword and the type the server returned. list_History feeds HistoryAdapter, so its
 * order must match the stored string's order.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜索首页

public class SearchHome extends BaseActivity {

	private EditText et_Search;   //搜索关键字
	private TextView tv_Type;
	private MyListView lv_Search;
	private LinearLayout lay_Home;
	
	private ProgressDialog pd_key,pd_get;   //滚动球
	private PopupWindow popupWindow;   //弹出框
	private int type=1;  //搜索类型(1:视频；2：题库；3：电子书；4：学问点)

    /**
     * job_key holds the data object of the last history-row reply and job that of the last typed
     * search; each is written by its worker thread before it posts code 0, and read when that
     * message is handled.
     */
    JSONObject job_key,job;
	private List<String> list_History=new ArrayList<String>();  //存储搜索历史Url
	private HistoryAdapter adapter;
	
	private int index;

	private NetObsever obsever;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		init();
	}

	/**
	 * These flags make repeated network callbacks of one kind act once: net() runs only while
	 * isNoFirst is false and then sets it. connect() runs only after such a disconnect (isNet
	 * false) and only once, and it clears isNoFirst so the next net() counts again.
	 */
	private boolean isNet=true;
	private boolean isNoFirst=false;
	private boolean isFirst=false;
	protected void connect() {
		if(isNet==false && isFirst==false)
		{
			isFirst=true;
			isNoFirst=false;
			isNet=true;
		}
	}
	protected void net() {
		if(isNoFirst==false)
		{
			isNoFirst=true;
			isFirst=false;
			isNet=false;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer registered in init is released here, so its callbacks stop with the
		// activity.
		obsever.stopNetStateUpdate();
	}
	
	private void init() {
		obsever = new NetObsever(this);
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
			
			@Override
			public void onConnect() {
				connect();
			}
			
			@Override
			public void netState() {
				net();
			}
		});
		
		et_Search=(EditText)findViewById(R.id.search_et);
		tv_Type=(TextView)findViewById(R.id.search_home_tv_type);
		lv_Search=(MyListView)findViewById(R.id.research_list);
		lv_Search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				index=position;
					// The keyword is the text after the last '=' in the saved URL, so
					// ...&keyword=java gives java; it is kept for showDataByKey because the edit
					// box may hold other text.
					keyword=list_History.get(position).substring(list_History.get(position).lastIndexOf("=")+1);
				getDataByKey(position);
			}
		});
		lay_Home=(LinearLayout)findViewById(R.id.search_lay_home);
		
		String strHistory=PreferencesUtils.getString(this, "history");
		
		if(!TextUtils.isEmpty(strHistory))
		{
			// History is stored as one comma-joined string of URLs, newest first. It is split only
			// where the next URL starts, so a keyword containing ',' stays in its own entry.
			String[] strs=strHistory.split(",(?=https?://)");
			for(String str:strs)
			{
				list_History.add(str);
			}
		}
		// On the first call adapter is still null, so it is created here and bound to the list.
		if(adapter==null)
		{
			adapter=new HistoryAdapter();
			lv_Search.setAdapter(adapter);
		}else
		{
			adapter.notifyDataSetChanged();
		}
		
	}

    private String keyword="";

	/**
	 * position must be a valid index into list_History. That saved URL already carries service,
	 * type, tid and keyword, so it is posted with an empty parameter map.
	 */
	protected void getDataByKey(final int position) {
		pd_key = new ProgressDialog(this);
		pd_key.setMessage("获取数据中...");
		pd_key.setCanceledOnTouchOutside(false);
		pd_key.show();

		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();

					String jsonStr = NetUtils.sendByClientPost(list_History.get(position), params);

					Log.i("Get_Search", jsonStr);

					if (TextUtils.isEmpty(jsonStr)) {
						// An empty reply sends what 1, which the handler only uses to close the
						// dialog, with no toast.
						handler_key.sendEmptyMessage(1);
					} else {
						JSONObject job_A = new JSONObject(jsonStr);
						job_key = job_A.getJSONObject("data");

						// Code "0" means success. The info array rides along in the message, while
						// job_key keeps the object whose type field showDataByKey reads.
						if (job_key.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = job_key.getJSONArray("info");
							handler_key.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job_key.getString("msg");
							handler_key.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Any failure, including malformed JSON or a missing data, code or msg key,
					// ends in the same generic toast.
					handler_key.sendMessage(handler_key.obtainMessage(2, "获取数据失败"));
				}
			}
		}.start();
	}

	/**
	 * The type extra comes from the server reply, not from the type field, and the keyword comes
	 * from the tapped history row. If type is absent or not a number, the exception is only logged
	 * and no screen opens.
	 */
	protected void showDataByKey() {
		try {
            Intent intent;
			intent=new Intent(SearchHome.this, SearchTypeActivity.class);
            intent.putExtra("keyword",keyword);
			intent.putExtra("type", Integer.valueOf(job_key.getString("type").toString()));
			startActivity(intent);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void On_Enter(View v)
	{
		// The type button opens the type popup, the search button runs and records a search, and
		// the clean button empties history.
		switch (v.getId()) {
		case R.id.search_btn:
			initPopWindow(R.layout.pop_research);
			break;
		case R.id.serch_bt_search:
			if(TextUtils.isEmpty(et_Search.getText().toString()))
			{
				PromptManager.showToast(this, "搜索关键字不能为空");
			}else
			{
				// A search whose keyword and type already appear in history is run without adding
				// a second entry.
				for(int i=0;i<list_History.size();i++)
				{
					// The type is the single character right after the first "type=", so
					// ...&type=2&tid=... yields 2; this fits the one-digit types 1 to 4.
					boolean sameType=Integer.valueOf(list_History.get(i).substring(list_History.get(i).indexOf("type=")+5,list_History.get(i).indexOf("type=")+6))==type;
					if(list_History.get(i).substring(list_History.get(i).lastIndexOf("=")+1).equals(et_Search.getText().toString())&sameType)
					{
						getData();
						return;
					}
				}
				// The new URL gets a trailing comma only when history already has entries, so the
				// stored string does not end in a separator and splits back into the same list in
				// init.
				StringBuffer str=new StringBuffer(PreferencesUtils.getString(this, "history", ""));
				if(!TextUtils.isEmpty(str))
				{
					PreferencesUtils.putString(this,"history", str.insert(0,HttpIp.WIp_Base+"service=Glory.Search&"+"type="+type+"&tid="+Integer.valueOf(PreferencesUtils.getString(this, "tid"))+"&keyword="+et_Search.getText().toString()+",").toString());
				}else
				{
					PreferencesUtils.putString(this,"history", HttpIp.WIp_Base+"service=Glory.Search&"+"type="+type+"&tid="+Integer.valueOf(PreferencesUtils.getString(this, "tid"))+"&keyword="+et_Search.getText().toString());
				}
				Log.i("str", str.toString());
				// The same URL goes to the front of list_History, so list positions match the
				// stored order that getDataByKey indexes into.
				list_History.add(0,HttpIp.WIp_Base+"service=Glory.Search&"+"type="+type+"&tid="+Integer.valueOf(PreferencesUtils.getString(this, "tid"))+"&keyword="+et_Search.getText().toString());
				Log.i("list", ""+list_History);
				if(adapter!=null)
				{
					adapter.notifyDataSetChanged();
				}
				
				getData();
				
			}
			break;
		case R.id.research_bt_clean:
			// Both the stored string and the in-memory list are cleared, so the current view and
			// the next launch agree.
			PreferencesUtils.putString(this, "history", "");
			list_History.clear();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unlike the history path, this builds the query from the current type, tid and edit-box text
	 * and sends it as a GET to the base address.
	 */
	private void getData() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.setCanceledOnTouchOutside(false);
		pd_get.show();

		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();
					params.put("service", "Glory.Search");
					// tid is stored as a string and parsed here, so a missing or non-numeric value
					// throws and ends in the generic failure toast.
					params.put("tid", Integer.valueOf(PreferencesUtils.getString(SearchHome.this, "tid")));
					params.put("type", type);
					params.put("keyword", et_Search.getText().toString());

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject job_A = new JSONObject(jsonStr);
						job = job_A.getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							handler_get.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_get.sendMessage(handler_get.obtainMessage(2, "获取数据失败"));
				}
			}
		}.start();
	}
	
	
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and can
	 * touch views. pd_key exists by then because getDataByKey shows it before starting the thread.
	 */
	private Handler handler_key = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            if (pd_key.isShowing()) {
                pd_key.dismiss();
            }
			switch (msg.what) {
			case 100:
				PromptManager.showToast(SearchHome.this, "搜索类型不能为空");
			case 0:
				JSONArray obj=(JSONArray) msg.obj;
				showDataByKey();
				break;
			case 2:
				PromptManager.showToast(SearchHome.this, (String) msg.obj);
				break;
			}
		}
	};

    /**
     * Same flow as handler_key for typed searches: it closes pd_get and opens the result screen on
     * what 0.
     */
    private Handler handler_get = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd_get.isShowing()) {
                pd_get.dismiss();
            }
            switch (msg.what) {
                case 100:
                    PromptManager.showToast(SearchHome.this, "搜索类型不能为空");
                case 0:
                    showData();
                    break;
                case 2:
                    PromptManager.showToast(SearchHome.this, (String) msg.obj);
                    break;
            }
        }
    };

	
	/**
	 * Here the keyword is the edit-box text, while the type still comes from the reply stored in
	 * job.
	 */
	protected void showData() {
        Intent intent;
		try {
			intent=new Intent(SearchHome.this, SearchTypeActivity.class);
            intent.putExtra("keyword",et_Search.getText().toString());
			intent.putExtra("type", Integer.valueOf(job.getString("type").toString()));
			startActivity(intent);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows are the saved URLs, each shown only by its keyword, the text after the last '='.
	 */
	public class HistoryAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return list_History.size();
		}

		@Override
		public Object getItem(int position) {
			return list_History.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null)
			{
				convertView=LayoutInflater.from(SearchHome.this).inflate(R.layout.item_search, null);
			}
			
			TextView tv_KeyWord=(TextView)convertView.findViewById(R.id.tv_keyword);
			tv_KeyWord.setText(list_History.get(position).substring(list_History.get(position).lastIndexOf("=")+1, list_History.get(position).length()));
			
			return convertView;
		}
		
	}
	
	
	private void initPopWindow(int R_layout)
	{
		// Builds a full-screen type chooser that shows the current choice in the highlight colour;
		// any type other than 1 to 3 highlights the fourth option.
		View view=LayoutInflater.from(this).inflate(R_layout, null);
		TextView tv_Video=(TextView)view.findViewById(R.id.popup_research_tv1);
		TextView tv_QBank=(TextView)view.findViewById(R.id.popup_research_tv2);
		TextView tv_Book=(TextView)view.findViewById(R.id.popup_research_tv3);
		TextView tv_Know=(TextView)view.findViewById(R.id.popup_research_tv4);
		if(type==1)
		{
			tv_Video.setTextColor(getResources().getColor(R.color.Font_Bl));
		}else if(type==2)
		{
			tv_QBank.setTextColor(getResources().getColor(R.color.Font_Bl));
		}else if(type==3)
		{
			tv_Book.setTextColor(getResources().getColor(R.color.Font_Bl));
		}else
		{
			tv_Know.setTextColor(getResources().getColor(R.color.Font_Bl));
		}
		
		// Each option only sets type and closes the popup; the new type is used by the next search
		// and by the duplicate check.
		tv_Video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type=1;
				popupWindow.dismiss();
			}
		});
		tv_QBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type=2;
				popupWindow.dismiss();
			}
		});
		tv_Book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type=3;
				popupWindow.dismiss();
			}
		});
		tv_Know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type=4;
				popupWindow.dismiss();
			}
		});
		
		popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,true);
		popupWindow.setTouchable(true);
		// An empty bitmap drawable gives the popup a non-null background, which older Android
		// versions need before outside touches or back can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(lay_Home);
		popupWindow.update();
	}

}
