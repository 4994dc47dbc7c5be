/*
 * Shows a set of exam questions one at a time next to the correct answer and the user's recorded
 * answer. onCreate sets the title from the "question" extra, init binds the views and a network
 * listener, and getData fetches the questions on a worker thread. A success posts to handler_get,
 * which calls getAnswer; that fetches the user's answers into Params.answerdata and posts to
 * handler_answer, which calls showData. The field index is the shared cursor: onClick moves it and
 * redraws through showData, so both downloads must finish before any question is shown.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.AnswerAdapter;
import com.selnolin.domain.AnswerData;
import com.selnolin.domain.ZhangJieTiDada;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AnswerActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_Pre, btn_Beh;
	private TextView tv_Style, tv_Number, tv_Right, tv_Own;
	private LinearLayout lay_content, lay_webtitle, lay_Answer,
	lay_Time;
	private MyListView lv_Qu;
	/**
	 * Zero-based position of the current question; showData reads data.getInfo() and
	 * Params.answerdata.getInfo() at this same position.
	 */
	private int index = 0;

	private ProgressDialog pd_get;
	private NetObsever obsever;
	private ZhangJieTiDada data;
	private List<ZhangJieTiDada.QStyleData.QData> list;
	private AnswerAdapter adapter;
	private String qStyle;
	private String rDaAn;
	private EditText et_Da;

	/**
	 * connect and net flip these flags so that each network change shows its toast once, and not
	 * again until the opposite change happens.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhangjie_lianxiti);
		// Values 1 to 4 pick the title; a missing extra reads as -1 and keeps the layout's title.
		// Values 3 and 4 also change the request built in getData.
		if (getIntent().getIntExtra("question", -1) == 2) {
			changeTitle("模拟题");
		}
		if (getIntent().getIntExtra("question", -1) == 1) {
			changeTitle("历年真题");
		}
		if (getIntent().getIntExtra("question", -1) == 3) {
			changeTitle("章节题");
		}

		if (getIntent().getIntExtra("question", -1) == 4) {
			changeTitle("章节练习题");
		}

		init();
		getData();
	}

	/**
	 * Shows a toast only if a disconnect was recorded before and this reconnect has not been
	 * announced yet. It clears isNoFirst so that the next disconnect is reported again.
	 */
	protected void connect() {
		if (!isNet && !isFirst) {
			PromptManager.showToast(this, "网络已经连接");
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}

	}

	/**
	 * Reports a disconnect once; repeat callbacks stay silent until connect clears isNoFirst.
	 */
	protected void net() {
		if (!isNoFirst) {
			PromptManager.showToast(this, "网络已断开请检查网络连接");
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the network listener and drops any result messages still queued, so showData does
		// not run after the views are gone.
		obsever.stopNetStateUpdate();
		handler_answer.removeCallbacksAndMessages(null);
		handler_get.removeCallbacksAndMessages(null);

	}

	private void init() {
		obsever = new NetObsever(this);
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {

			public void onConnect() {
				connect();
			}

			public void netState() {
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
		// A "result" answer extra switches to review mode: the answer panel is shown and the timer
		// panel is hidden. Any other value keeps the layout's defaults.
		if (getIntent().getStringExtra("answer") != null
				&& getIntent().getStringExtra("answer").equals("result")) {
			lay_Answer.setVisibility(View.VISIBLE);
			lay_Time.setVisibility(View.GONE);
		}
	}

	private void getData() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		// The request runs off the main thread, because Android does not allow network calls
		// there. Results go back through handler_get.
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Study.Exam");
					params.put("itemid", getIntent().getIntExtra("itemid", -1));

					// For type 4 the "sectionid" extra is sent under the key "studyid"; all other
					// types send it as "sectionid".
					if (getIntent().getIntExtra("question", -1) == 4) {
						params.put("studyid", getIntent().getIntExtra(
								"sectionid", -1));
					} else {
						params.put("sectionid", getIntent().getIntExtra(
								"sectionid", -1));
					}

					// Type 3 adds "zid" and leaves out "sectionid" when that extra is absent (-1),
					// so the request then has no section filter.
					if (getIntent().getIntExtra("question", -1) == 3) {
						params.put("zid", getIntent().getIntExtra("zid", -1));
						if (getIntent().getIntExtra("sectionid", -1) == -1) {
							params.remove("sectionid");
						}
					}
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						// Only the "data" object of the response is mapped. A code of "0" means
						// success; any other code sends the server's msg as what 2. A parse
						// failure or a missing "data" key ends in the catch, which sends a generic
						// text instead.
						JSONObject object = new JSONObject(jsonStr);
						data = gson.fromJson(
								object.getJSONObject("data").toString(),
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
					handler_get.obtainMessage(2, "获取数据失败").sendToTarget();
				}
			};
		}.start();

	}

	// 0: data loaded, 1: empty response, 2: server message
	private Handler handler_get = new Handler() {
		// The progress dialog is dismissed whatever the outcome. What 0 goes on to load the user's
		// answers; any other value, including 1, only dismisses the dialog.
		public void handleMessage(android.os.Message msg) {
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				getAnswer();
				break;
			case 2:
				PromptManager.showToast(AnswerActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Receives the second download's result on the main thread. What 0 draws the question at
	 * index, and what 2 shows the message in a toast.
	 */
	private Handler handler_answer = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showData();
				break;
			case 2:
				PromptManager.showToast(AnswerActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Loads the user's answers for the "listid" extra into the static Params.answerdata. It runs
	 * only after the question data has loaded, so showData can read both. It handles failures the
	 * same way getData does.
	 */
	protected void getAnswer() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Question.userListAnswer");
					params.put("listid",
							getIntent().getIntExtra("listid", -1));
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_answer
								.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						JSONObject object = new JSONObject(jsonStr);
						Params.answerdata = gson.fromJson(object
								.getJSONObject("data").toString(),
								AnswerData.class);
						if (Params.answerdata.getCode().equals("0")) {
							handler_answer.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = Params.answerdata.getMsg();
							handler_answer.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_answer.obtainMessage(2, "获取数据失败").sendToTarget();
				}
			};
		}.start();

	}

	/**
	 * Redraws the whole screen for the question at index, with the counter one-based: index 0 of
	 * 10 questions shows "(1/10)". The web views and the adapter are rebuilt on every call.
	 */
	protected void showData() {
		tv_Style.setText(data.getInfo().get(index).getQ_name());
		tv_Number.setText("(" + (index + 1) + "/" + data.getInfo().size() + ")");

		initWeb();

		rDaAn = data.getInfo().get(index).getRightanswer();
		tv_Right.setText("正确答案：" + rDaAn);
		tv_Own.setText("你的答案："
				+ Params.answerdata.getInfo().get(index).getItems_ids());

		// The three choice-type names show the option list through AnswerAdapter, which is given
		// index. Any other type hides the list and puts the user's answer text in the EditText.
		if (data.getInfo().get(index).getQ_name().equals("单选题")
				|| data.getInfo().get(index).getQ_name().equals("多选题")
				|| data.getInfo().get(index).getQ_name().equals("判断题")) {
			lv_Qu.setVisibility(View.VISIBLE);
			et_Da.setVisibility(View.GONE);
			list = data.getInfo().get(index).getItems();
			Log.i("answer_b", Params.answer + "");
			qStyle = data.getInfo().get(index).getQ_name();
			adapter = new AnswerAdapter(this, list, qStyle, index);
			lv_Qu.setAdapter(adapter);

			setListener();
		} else {
			lv_Qu.setVisibility(View.GONE);
			et_Da.setVisibility(View.VISIBLE);
			et_Da.setText(Params.answerdata.getInfo().get(index).getItems_ids());

			setListener();
		}

	}

	/**
	 * Each old WebView is detached and then destroyed before its replacement is added, so repeated
	 * navigation does not keep earlier pages alive. Question HTML goes to the title area and the
	 * explanation to the content area, with HttpIp.Ip as the base URL for relative links.
	 */
	private void initWeb() {
		View oldTitle = lay_webtitle.getChildAt(0);
		lay_webtitle.removeAllViews();
		if (oldTitle instanceof WebView) ((WebView) oldTitle).destroy();
		WebView tv_Title = new WebView(this);
		tv_Title.getSettings().setJavaScriptEnabled(true);
		tv_Title.loadDataWithBaseURL(HttpIp.Ip, data.getInfo().get(index)
				.getTestquestion(), "text/html", "utf-8", "");
		lay_webtitle.addView(tv_Title);

		View oldContent = lay_content.getChildAt(0);
		lay_content.removeAllViews();
		if (oldContent instanceof WebView) ((WebView) oldContent).destroy();
		WebView tv_Content = new WebView(this);
		tv_Content.getSettings().setJavaScriptEnabled(true);
		tv_Content.loadDataWithBaseURL(HttpIp.Ip, data.getInfo().get(index)
				.getExplanation(), "text/html", "utf-8", "");
		lay_content.addView(tv_Content);
	}

	/**
	 * Listeners are set again on every redraw, which is harmless. On the last question the "next"
	 * button gets the lianxi_04 background; its label is the same in both branches.
	 */
	private void setListener() {
		btn_Beh.setOnClickListener(this);
		btn_Pre.setOnClickListener(this);

		if (index == data.getInfo().size() - 1) {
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
			if (index != 0) {
				if (index == 1) {
					btn_Pre.setBackgroundResource(R.drawable.lianxi_04);
					btn_Pre.setTextColor(getResources().getColor(R.color.White));
				}

				// leaving the last question: restore the "next" button look
				if (index == data.getInfo().size() - 1) {
					btn_Beh.setBackgroundResource(R.drawable.btn);
				}
				index--;
				showData();
			}
			break;
		case R.id.lianxiti_btn_xiayiti:
			if (index != data.getInfo().size() - 1) {
				btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
				btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
				index++;
				showData();
			}
			break;
		default:
			break;
		}
	}
}
