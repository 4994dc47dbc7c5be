/*
 * Shows the item name and points passed in the launching Intent after an exchange, then lets the
 * user go back to exchanging or start the test. The "question" extra (1, 2 or anything else) picks
 * both the screen to return to and the typeid sent to the server. The test button shows a progress
 * dialog and runs a GET request on a background thread. That thread posts its result to
 * handler_Orgin, which dismisses the dialog and either opens MoNiQuestion with the returned listid
 * or shows an error dialog.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 兑换成功
 */
public class Duihuan extends BaseActivity {

	private TextView tv_Name;
	private TextView tv_Integral;
	private TextView tv_Status;
	
	private ProgressDialog pd_Orgin;
	private NetObsever obsever;
	/**
	 * isNet holds the last known connectivity; isFirst and isNoFirst make connect() and net() act
	 * once per change, so repeated callbacks of the same kind do nothing until the other kind
	 * arrives.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_duihuan_finish);
		changeTitle("兑换成功");
		init();
	}
	
	/**
	 * Acts only after a recorded loss, and clears isNoFirst so the next loss is recorded again.
	 */
	protected void connect() {
		if (isNet == false) {
			if (isFirst == false) {
				isFirst = true;
				isNoFirst = false;
				isNet = true;
			}
		}
	}
	protected void net() {
		if (isNoFirst == false) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// obsever is set in init(), which onCreate calls, so it is non-null here once onCreate has
		// finished.
		obsever.stopNetStateUpdate();
	}
	
	private void init(){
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
		tv_Name = (TextView) findViewById(R.id.duihuan_finish_tv_shangpinming);
		tv_Integral = (TextView) findViewById(R.id.duihuan_finish_tv_jifen);
		tv_Status = (TextView) findViewById(R.id.duihuan_finish_tv_finish);
		tv_Name.setText(getIntent().getStringExtra("name"));
		// The "" turns the int into text, since setText(int) would treat it as a resource id; a
		// missing extra shows "-1".
		tv_Integral.setText(getIntent().getIntExtra("integral", -1)+"");
	}

	
	@Override
	public void On_Enter(View view){
		switch (view.getId()) {
		case  R.id.btn_back:
			finish();
			break;
		case R.id.duihuan_btn_ceshi://题列表
			orginListId();
			break;
		case R.id.duihuan_btn_jixuduihuan://继续兑换
			// 1 opens YearTrue, 2 opens MoNiTest, and any other value, including a missing extra
			// (-1), opens SegmentPractice.
			if(getIntent().getIntExtra("question",-1) == 1){//年份真题
				startActivity(new Intent(this, YearTrue.class));
				finish();
			}else if(getIntent().getIntExtra("question",-1) == 2){//模拟考试
				startActivity(new Intent(this, MoNiTest.class));
				finish();
			}else{//专业综合
				startActivity(new Intent(this, SegmentPractice.class));
				finish();
			}
			break;
		}
	}
	
	// 获取数据分析数据
	private void orginListId() {
		pd_Orgin = new ProgressDialog(Duihuan.this);
		pd_Orgin.setMessage("获取数据中...");
		pd_Orgin.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
                     params.put("service", "Question.questionRecord");
                     // If the stored id is not a number, Integer.valueOf throws, and the catch
                     // below sends message 2, which shows the error dialog.
                     params.put("uid", Integer.valueOf(PreferencesUtils.getString(Duihuan.this,"id")));
                     if(getIntent().getIntExtra("question",-1) == 1){//年份真题
                    	 params.put("typeid", 1);
                    	 params.put("testid", getIntent().getIntExtra("testId",-1));
                     }else if(getIntent().getIntExtra("question",-1) == 2){//模拟考试
                    	 params.put("typeid", 2);
                    	 params.put("testid", getIntent().getIntExtra("testId",-1));
                     }else{//专业综合
                    	 params.put("typeid", 3);
                    	 // For type 3 a sectionid wins over testId when it is present, e.g.
                    	 // sectionid 12 and testId 5 send testid=12.
                    	 if(getIntent().getIntExtra("sectionid",-1) != -1){
                    		 params.put("testid", getIntent().getIntExtra("sectionid",-1));
                    	 }else{
                    		 params.put("testid", getIntent().getIntExtra("testId",-1));
                    	 }
                    }
                    
					Log.i("params", ""+ params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					// Message 1 has no case in the handler, so an empty reply only closes the
					// progress dialog.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_Orgin.sendEmptyMessage(1);
					} else {
						// A missing "data", "code" or "info" key throws JSONException, which ends
						// up as message 2.
						JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = job.getJSONObject("info");
							handler_Orgin.sendMessage(message);
						} else { // 失败
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_Orgin.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_Orgin.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread; the worker thread posts
	 * here instead of touching views.
	 */
	private Handler handler_Orgin = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_Orgin.isShowing()) {
				pd_Orgin.dismiss();
			}
			switch (msg.what) {
			case 0:
				JSONObject arr = (JSONObject) msg.obj;
				showData(arr);
				break;
			case 2:
				showNullDialog();
				break;
			default:
				break;
			}
		}
	};
	
	protected void showNullDialog() {
		View view = View.inflate(Duihuan.this, R.layout.setting_data_dialog,null);
		final Dialog dialog = new AlertDialog.Builder(Duihuan.this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The layout is set after show() so that it replaces the content AlertDialog installs when
		// it is shown.
		dialog.getWindow().setContentView(view);
		TextView tv_Cancel = (TextView) view.findViewById(R.id.sure);
		tv_Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	

	/**
	 * For questions 1 and 2, testId is passed as sectionid. For type 3, testId goes as zid and
	 * sectionid is added only if it was given, e.g. testId 5 and sectionid 12 give zid=5,
	 * sectionid=12. If listid is not numeric, the exception is only printed and this screen stays
	 * open.
	 */
	protected void showData(JSONObject arr) {
		try {
			Intent intent = new Intent();
			intent.setClass(Duihuan.this, MoNiQuestion.class);
			if(getIntent().getIntExtra("question", -1) != 3){
				intent.putExtra("sectionid", getIntent().getIntExtra("testId",-1));
			}else{
				intent.putExtra("zid", getIntent().getIntExtra("testId",-1));
				if(getIntent().getIntExtra("sectionid",-1) != -1){
					intent.putExtra("sectionid", getIntent().getIntExtra("sectionid",-1));
					Log.i("secid", ""+getIntent().getIntExtra("sectionid", -1));
				}
			}
			intent.putExtra("listid", Integer.valueOf(arr.getString("listid")));
			intent.putExtra("question",getIntent().getIntExtra("question", -1));
			intent.putExtra("time", getIntent().getStringExtra("time"));
			startActivity(intent);
			// Finishing here means Back from the question screen skips this page.
			Duihuan.this.finish();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
