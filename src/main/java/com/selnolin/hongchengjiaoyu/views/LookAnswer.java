/*
 * Shows a finished exercise one question at a time from the shared Params.data, with the correct
 * answer next to the user's answer stored in Params.answer under the question index as a string.
 * The field index selects the question, and showData rebuilds every view for it, including two
 * fresh WebViews from initweb. The previous and next buttons change index and call showData again.
 * Each button is disabled on click and re-enabled 2000 ms later through handler_SCroller. getData
 * fetches an exam on a worker thread and passes the outcome to handler_get, which calls showData
 * on success.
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
import com.selnolin.adapter.ADadaAdapter;
import com.selnolin.domain.ZhangJieTiDada;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LookAnswer extends BaseActivity implements View.OnClickListener {
	private Button btn_Pre, btn_Beh;
	private TextView tv_Style, tv_Number, tv_Right, tv_Own;
	private EditText et_Da;
	private ZhangJieTiDada data;
	private MyListView lv_Qu;
	private ProgressDialog pd_get;
	private List<ZhangJieTiDada.QStyleData.QData> list;
	private ADadaAdapter adapter;
	private String qStyle;
	private LinearLayout lay_Answer, lay_Time,lay_webtitle,lay_content;
	/**
	 * Zero-based position in Params.data.getInfo(); it is also the answer key, written as
	 * ""+index, so the first question reads Params.answer.get("0").
	 */
	private int index = 0;

	private RadioGroup group;

	private String rDaAn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhangjie_lianxiti);
		changeTitle("章节练习题");
		init();
		// showData runs at once and reads Params.data, so that list must already hold at least one
		// question before this activity starts.
		showData();
	}
	
	private void init() {
		lay_webtitle=(LinearLayout)findViewById(R.id.lay_webtitle);
		lay_content=(LinearLayout)findViewById(R.id.lay_webcontent);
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

		// Only the extra value "result" shows the answer panel and hides the timer; any other
		// value keeps the layout's defaults.
		if (getIntent().getStringExtra("answer") != null
				&& getIntent().getStringExtra("answer").equals("result")) {
			lay_Answer.setVisibility(View.VISIBLE);
			lay_Time.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unused")
	private void getData() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Study.Exam");
					params.put("itemid", 3);
					params.put("studyid",
							getIntent().getIntExtra("studyid", -1));
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						JSONObject job = new JSONObject(jsonStr);
						data = gson.fromJson(
								job.getJSONObject("data").toString(),
								ZhangJieTiDada.class);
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
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread and closes the progress dialog before acting on any message type.
	 */
	private Handler handler_get = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				showData();
				break;
			case 2:
				PromptManager.showToast(LookAnswer.this, (String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	protected void showData() {
		tv_Style.setText(Params.data.getInfo().get(index).getQ_name());
		// For index 0 of 5 questions this shows "(1/5)".
		tv_Number.setText("(" + (index + 1) + "/"
				+ Params.data.getInfo().size() + ")");
		
		initweb();

		rDaAn = Params.data.getInfo().get(index).getRightanswer();
		tv_Right.setText("正确答案：" + rDaAn);
		tv_Own.setText("你的答案：" + Params.answer.get(""+index));

		// Only these three type names get the list of choices; any other type shows the text field
		// filled with the stored answer.
		if (Params.data.getInfo().get(index).getQ_name().equals("单选题")
				|| Params.data.getInfo().get(index).getQ_name().equals("多选题")
				|| Params.data.getInfo().get(index).getQ_name().equals("判断题")) {
			lv_Qu.setVisibility(View.VISIBLE);
			et_Da.setVisibility(View.GONE);
			list = Params.data.getInfo().get(index).getItems();
			Log.i("answer_b", "" + Params.answer);
			qStyle = Params.data.getInfo().get(index).getQ_name();
			adapter = new ADadaAdapter(this, list, qStyle, index);
			lv_Qu.setAdapter(adapter);
			setListener();
		} else {
			lv_Qu.setVisibility(View.GONE);
			et_Da.setVisibility(View.VISIBLE);
			// toString() means an answer entry must exist for this index.
			et_Da.setText(Params.answer.get(""+index).toString());
			setListener();
		}

	}
	/**
	 * Each WebView is destroyed before it is replaced, so repeated navigation does not build up
	 * live WebViews. HttpIp.Ip is the base URL, so relative links and images in the question and
	 * explanation HTML resolve against it.
	 */
	private void initweb() {
		
		View oldTitle = lay_webtitle.getChildAt(0);
		lay_webtitle.removeAllViews();
		if (oldTitle instanceof WebView) ((WebView) oldTitle).destroy();

		final WebView tv_Title = new WebView(this);
		
		tv_Title.getSettings().setJavaScriptEnabled(true);
		tv_Title.setVerticalScrollBarEnabled(false);
		tv_Title.loadDataWithBaseURL(HttpIp.Ip, Params.data.getInfo().get(index).getTestquestion(),
				"text/html", "utf-8", "");
	
		lay_webtitle.addView(tv_Title);
		
		View oldContent = lay_content.getChildAt(0);
		lay_content.removeAllViews();
		if (oldContent instanceof WebView) ((WebView) oldContent).destroy();
		final WebView tv_Content = new WebView(this);
		tv_Content.getSettings().setJavaScriptEnabled(true);
		tv_Content.setVerticalScrollBarEnabled(false);
		tv_Content.loadDataWithBaseURL(HttpIp.Ip, Params.data.getInfo().get(index).getExplanation(), "text/html", "utf-8","");
	
		lay_content.addView(tv_Content);
		
	}

	private void setListener() {
		btn_Beh.setOnClickListener(this);
		btn_Pre.setOnClickListener(this);
		// The button text is the same in both branches; only the last question also gets the
		// lianxi_04 background on the next button.
		if (index == Params.data.getInfo().size() - 1) {
			btn_Beh.setText("下一题");
			btn_Beh.setBackgroundResource(R.drawable.lianxi_04);
		} else {
			btn_Beh.setText("下一题");
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lianxiti_btn_shangyiti:
			btn_Pre.setEnabled(false);
			handler_SCroller.sendEmptyMessageDelayed(2, 2000);
			if (index != 0) {
				if (index == 1) {
					btn_Pre.setBackgroundResource(R.drawable.lianxi_04);
					btn_Pre.setTextColor(getResources().getColor(R.color.White));
				}
				btn_Beh.setBackgroundResource(R.drawable.btn);
				index = index - 1;
				showData();
			}
			break;
		case R.id.lianxiti_btn_xiayiti:
			btn_Beh.setEnabled(false);
			handler_SCroller.sendEmptyMessageDelayed(1, 2000);
			// From index 1 of 5 this moves to index 2; at index 4 it does nothing.
			if (index != Params.data.getInfo().size() - 1) {
				btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
				btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
				index = index + 1;
				showData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Message 1 re-enables the next button and message 2 re-enables the previous one, matching the
	 * delays sent in onClick.
	 */
	private Handler handler_SCroller = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					btn_Beh.setEnabled(true);
				} catch (Exception e) {
				}
				break;
			case 2:
				try {
					btn_Pre.setEnabled(true);
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		};
	};

}
