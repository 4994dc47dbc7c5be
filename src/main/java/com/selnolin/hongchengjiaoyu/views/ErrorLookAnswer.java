/*
 * Shows a learner's wrong answers for review, one question at a time. onCreate builds the views,
 * then getData starts a background thread. That thread sends a GET request built from ids in
 * preferences and the "qtype" intent extra, parses the "data" object into the shared data field
 * with Gson, and posts a result code to handler_get. On the main thread, code 0 calls showData,
 * which renders the question at index into fresh WebViews, answer labels and a list adapter. The
 * previous and next buttons shift index and call showData again, while a NetObsever listener flips
 * three connection flags.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.ErrorDataAdapter;
import com.selnolin.domain.ErrorData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ErrorLookAnswer extends BaseActivity implements View.OnClickListener{
	private LinearLayout lay_content;// 结果解析
	private LinearLayout lay_webtitle;// 题目
	private TextView tv_Style;// 题型
	private TextView tv_Number;// 总量
	private TextView tv_Right;// 正确答案
	private TextView tv_Own;// 自己答案
	private Button btn_Pre;// 上一题
	private Button btn_Beh;// 下一题
	private MyListView lv_Qu;// 题目列表
	private EditText et_Da;// 答案填空
	private RadioGroup group;
	
	private LinearLayout lay_Answer,lay_Time;
	
	/**
	 * Position in data.getInfo(); onClick only moves it within 0 to size-1, and showData reads the
	 * entry at this position.
	 */
	private int index = 0;// 题序
	private String rDaAn;// 正确答案
	private String qStyle;// 选择题类型
	private ErrorDataAdapter adapter;// 适配器
	/**
	 * Written on the background thread and read on the main thread only after handler_get receives
	 * message 0.
	 */
	private ErrorData data;// 实体类
	private ProgressDialog pd_get;
	private NetObsever obsever;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_zhangjie_lianxiti);
		changeTitle("错题解析");
		init();
		getData();
	}

	// 网络恢复时更新状态标记
	private boolean isNet = true;
	/**
	 * Acts only after net() has recorded a drop and no reconnect has been seen since. Example: a
	 * drop sets isNet=false and isNoFirst=true, then a connect sets isNet=true and clears
	 * isNoFirst. A second connect is ignored until the next drop.
	 */
	protected void connect() {
		if (!isNet&&!isFirst) {
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}
	private boolean isNoFirst = false;
	private boolean isFirst = false;
	// 网络断开时更新状态标记
	protected void net() {
		if (!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//停止网络监听器
		obsever.stopNetStateUpdate();	
	}
	
	// 初始化界面
	private void init() {

		obsever = new NetObsever(this);
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {

		 
			@Override
			public void onConnect() {//当网络连接的时候打开
				connect();
			}

			@Override
			public void netState() {//当网络没有的时候打开
	 
				net();
			}
		});
		
		lay_webtitle = (LinearLayout) findViewById(R.id.lay_webtitle);
		lay_content = (LinearLayout) findViewById(R.id.lay_webcontent);
		tv_Style = (TextView) findViewById(R.id.lianxiti_tv_style);
		tv_Number = (TextView) findViewById(R.id.lianxiti_tv_zongliang);
		tv_Right = (TextView) findViewById(R.id.lianxiti_tv_zhengquedaan);
		tv_Own = (TextView) findViewById(R.id.lianxiti_tv_zijidaan);
		btn_Pre = (Button) findViewById(R.id.lianxiti_btn_shangyiti);
		btn_Beh = (Button) findViewById(R.id.lianxiti_btn_xiayiti);
		lv_Qu = (MyListView) findViewById(R.id.zhangjielianxi_ti_list);
		et_Da = (EditText) findViewById(R.id.zhangjielianxi_ti_et);
		lay_Answer = (LinearLayout) findViewById(R.id.lianxiti_lay_daan);
		lay_Time = (LinearLayout) findViewById(R.id.lianxiti_lay_time);
		
		lv_Qu.setVisibility(View.VISIBLE);
		et_Da.setVisibility(View.GONE);
		
		// Only the extra value "result" reveals the answer panel and hides the timer row;
		// otherwise the layout's defaults stay.
		if(getIntent().getStringExtra("answer")!=null && getIntent().getStringExtra("answer").equals("result")){
			lay_Answer.setVisibility(View.VISIBLE);
			lay_Time.setVisibility(View.GONE);
		}
	}
	
	// 获取网络数据
	private void getData() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					// 组拼参数
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Question.wrongQuestionRedo");
					// Integer.valueOf throws if the stored string is missing or not numeric; the
					// catch below turns that into message 1, which only closes the dialog.
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(ErrorLookAnswer.this, "id")));
					params.put("type", Integer.valueOf(PreferencesUtils.getString(ErrorLookAnswer.this, "tid")));
                    // A nonzero "classgid" takes precedence over the "gid" string.
                    if(PreferencesUtils.getInt(ErrorLookAnswer.this, "classgid")!=0){
                        params.put("grade", PreferencesUtils.getInt(ErrorLookAnswer.this, "classgid"));
                    } else {
                        params.put("grade", Integer.valueOf(PreferencesUtils.getString(ErrorLookAnswer.this, "gid")));
                    }
					params.put("subject", PreferencesUtils.getInt(ErrorLookAnswer.this, "classsid"));
					params.put("qtype", getIntent().getIntExtra("qtype", -1));
					Log.i("params", params+"");

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base,
							params);
					Log.i("Get", jsonStr);
					// An empty response also sends message 1, so the dialog closes and nothing is
					// shown.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						JSONObject obj = new JSONObject(jsonStr);
						String jsonInfo = obj.getJSONObject("data").toString();
						data = gson.fromJson(jsonInfo, ErrorData.class);
						// Code "0" means success; any other code passes the server's message to
						// the handler for a toast.
						if (data.getCode().toString().equals("0")) {
							handler_get.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = data.getMsg();
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// 请求或解析失败时关闭进度框
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	
	// 显示当前题目数据
	protected void showData() {
		// With no questions the screen stays blank.
		if (data.getInfo().isEmpty()) {
			return;
		}

		// Only qtype 1, 2 and 3 set a label; any other value, including the -1 default, leaves the
		// text unchanged.
		if (getIntent().getIntExtra("qtype", -1) ==  1) {
			tv_Style.setText("单选题");
		} else if (getIntent().getIntExtra("qtype", -1) ==  2) {
			tv_Style.setText("多选题");
		} else if (getIntent().getIntExtra("qtype", -1) == 3) {
			tv_Style.setText("判断题");
		} 
		
		// For example, index 0 of 5 questions shows "(1/5)".
		tv_Number.setText("(" + (index + 1) + "/"
				+ data.getInfo().size() + ")");
		
		initweb();
		
		rDaAn = data.getInfo().get(index).getRightanswer();
		tv_Right.setText("正确答案：" + rDaAn);
		tv_Own.setText("你的答案：" + data.getInfo().get(index).getItems_ids());
		list = data.getInfo().get(index).getItems();
		Log.i("answer_b", String.valueOf(Params.answer));
		qStyle = data.getInfo().get(index).getQ_name();
		// The adapter is rebuilt for every question with that question's items and the user's
		// chosen item ids.
		adapter = new ErrorDataAdapter(this, list, qStyle,index,data.getInfo().get(index).getItems_ids());// 创建自定义适配器
		lv_Qu.setAdapter(adapter);

		setListener();
	}
	
	private void initweb() {
		// The old WebView is destroyed before the new one replaces it, so each container holds
		// only the current question. The base URL lets relative paths in the HTML resolve against
		// HttpIp.Ip.
		View oldTitle = lay_webtitle.getChildAt(0);
		lay_webtitle.removeAllViews();
		if (oldTitle instanceof WebView) ((WebView) oldTitle).destroy();
		WebView tv_Title = new WebView(this);
		tv_Title.getSettings().setJavaScriptEnabled(true);
		tv_Title.setVerticalScrollBarEnabled(false);
		tv_Title.loadDataWithBaseURL(HttpIp.Ip, data.getInfo()
				.get(index).getTestquestion(), "text/html", "utf-8", "");
		lay_webtitle.addView(tv_Title);

		View oldContent = lay_content.getChildAt(0);
		lay_content.removeAllViews();
		if (oldContent instanceof WebView) ((WebView) oldContent).destroy();
		WebView tv_Content = new WebView(this);
		tv_Content.getSettings().setJavaScriptEnabled(true);
		tv_Content.setVerticalScrollBarEnabled(false);
		tv_Content.loadDataWithBaseURL(HttpIp.Ip, data.getInfo()
				.get(index).getExplanation(), "text/html", "utf-8", "");
		lay_content.addView(tv_Content);
	}
	
	// 设置控件属性
	private void setListener() {
		btn_Beh.setOnClickListener(this);
		btn_Pre.setOnClickListener(this);

		// On the last question the next button gets the lianxi_04 background.
		if (index == data.getInfo().size() - 1) {
			btn_Beh.setText("下一题");
			btn_Beh.setBackgroundResource(R.drawable.lianxi_04);
		} else {
			btn_Beh.setText("下一题");
		}

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lianxiti_btn_shangyiti:
			// Moving from index 1 to 0 gives the previous button the lianxi_04 background with
			// white text. Any backward move restores the next button's btn background.
			if (index != 0) {
				if (index == 1) {
					btn_Pre.setBackgroundResource(R.drawable.lianxi_04);
					btn_Pre.setTextColor(getResources().getColor(R.color.White));
				}
				btn_Beh.setBackgroundResource(R.drawable.btn);
				int num = index - 1;
				index = num;
				showData();
				}
			break;
		case R.id.lianxiti_btn_xiayiti:
			// Any forward move leaves a question behind, so the previous button gets the lianxi_05
			// background and Font_B text.
			if(index != data.getInfo().size() - 1){
				btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
				btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
				int num = index + 1;
				index = num;
				showData();	
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread. The
	 * progress dialog is dismissed for every code, including 1, which shows nothing else.
	 */
	private Handler handler_get = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (pd_get.isShowing())
				pd_get.dismiss();
			switch (msg.what) {
			case 0:
				showData();
				break;
			case 2:
				PromptManager.showToast(ErrorLookAnswer.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Items of the current question, replaced in showData each time index changes.
	 */
	private List<ErrorData.ErrorDataInfo.ErrorItem> list = new ArrayList<ErrorData.ErrorDataInfo.ErrorItem>();

}
