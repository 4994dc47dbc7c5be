/*
 * Shows one wrong question at a time from shared state in Params: edata holds the question list
 * and answer holds the user's answers, keyed by position as a string. index selects the current
 * question. showData re-renders every view for it, and the Previous/Next buttons move index by one
 * before calling showData again. Each press disables its button, and handler_SCroller re-enables
 * it 2 seconds later, so rapid taps are ignored. If the screen is started with answer="result",
 * the answer panel is shown and the timer row is hidden.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnolin.adapter.ErrorAAdapter;
import com.selnolin.domain.ErrorData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.whh.view.MyListView;

import java.util.List;

/**
 * 类的描述:错题回顾
 */
public class ErrorA extends BaseActivity implements View.OnClickListener {

	private TextView tv_Style, tv_Number, tv_Right, tv_Own;
	private RadioGroup group;
	private Button btn_Pre, btn_Beh;
	private MyListView lv_Qu;
	private ErrorAAdapter adapter;
	/**
	 * Zero-based position in Params.edata.getInfo(); onClick keeps it between 0 and size-1.
	 */
	private int index = 0;// 索引
	private String rDaAn, qStyle;
	private LinearLayout lay_Answer, lay_Time;
	private EditText et_Da;
	private List<ErrorData.ErrorDataInfo.ErrorItem> list;
	private NetObsever obsever;
	private LinearLayout lay_webtitle, lay_content;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_zhangjie_lianxiti);
		changeTitle("章节练习题");
		init();
		showData();

	}

	/**
	 * Connectivity flags work the same way as in the exchange screen: only the first callback
	 * after a change flips them.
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

	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		// The null check comes first so equals is never called on null; any other value leaves the
		// layout's default visibility.
		if (getIntent().getStringExtra("answer") != null) {
			if (getIntent().getStringExtra("answer").equals("result")) {
				lay_Answer.setVisibility(View.VISIBLE);
				lay_Time.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Needs a non-empty question list, since index 0 is read at once. Example header: index 2 of
	 * 10 questions shows "(3/10)".
	 */
	protected void showData() {

		tv_Style.setText(Params.edata.getInfo().get(index).getQ_name());
		tv_Number.setText("(" + (index + 1) + "/"
				+ Params.edata.getInfo().size() + ")");

		initweb();
		rDaAn = Params.edata.getInfo().get(index).getRightanswer();
		tv_Right.setText("正确答案：" + rDaAn);
		// Answers are looked up by the index as a string, e.g. "2" for the third question.
		tv_Own.setText("你的答案：" + Params.answer.get(index + ""));

		lv_Qu.setVisibility(View.VISIBLE);
		et_Da.setVisibility(View.GONE);
		list = Params.edata.getInfo().get(index).getItems();
		Log.i("answer_b", "" + Params.answer);
		qStyle = Params.edata.getInfo().get(index).getQ_name();
		// A new adapter is built on each render because the options list changes with the
		// question.
		adapter = new ErrorAAdapter(this, list, qStyle,
				index);
		lv_Qu.setAdapter(adapter);
		setListener();
	}

	private void initweb() {
		// The old WebViews are destroyed before being replaced, so moving between questions does
		// not keep earlier ones alive. The HTML loads against HttpIp.Ip as base URL, so relative
		// paths resolve to that server.
		View oldTitle = lay_webtitle.getChildAt(0);
		lay_webtitle.removeAllViews();
		if (oldTitle instanceof WebView) ((WebView) oldTitle).destroy();
		WebView tv_Title = new WebView(this);
		tv_Title.getSettings().setJavaScriptEnabled(true);
		tv_Title.setVerticalScrollBarEnabled(false);
		tv_Title.loadDataWithBaseURL(HttpIp.Ip, Params.edata.getInfo().get(index).getTestquestion(),
				"text/html", "utf-8", "");
		lay_webtitle.addView(tv_Title);
		
		View oldContent = lay_content.getChildAt(0);
		lay_content.removeAllViews();
		if (oldContent instanceof WebView) ((WebView) oldContent).destroy();
		WebView tv_Content = new WebView(this);
		tv_Content.getSettings().setJavaScriptEnabled(true);
		tv_Content.setVerticalScrollBarEnabled(false);
		tv_Content.loadDataWithBaseURL(HttpIp.Ip, Params.edata.getInfo().get(index).getExplanation(),
				"text/html", "utf-8", "");
		lay_content.addView(tv_Content);
	}

	private void setListener() {
		btn_Beh.setOnClickListener(this);
		btn_Pre.setOnClickListener(this);
		// Both branches set the same text; only the background marks the last question.
		if (index == Params.edata.getInfo().size() - 1) {
			btn_Beh.setText("下一题");
			btn_Beh.setBackgroundResource(R.drawable.lianxi_04);
		} else {
			btn_Beh.setText("下一题");
			btn_Beh.setBackgroundResource(R.drawable.btn);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lianxiti_btn_shangyiti:
			btn_Pre.setEnabled(false);
			// Message 2 re-enables Previous after 2000 ms; the button is disabled even at index 0,
			// where nothing else happens.
			handler_SCroller.sendEmptyMessageDelayed(2, 2000);
			if (index == 0) {

			} else {
				// Going from index 1 to 0 gives Previous the first-question style again.
				if (index == 1) {
					btn_Pre.setBackgroundResource(R.drawable.lianxi_04);
					btn_Pre.setTextColor(getResources()
							.getColor(R.color.White));
				}
				btn_Beh.setBackgroundResource(R.drawable.btn);
				index--;
				showData();
			}
			break;
		case R.id.lianxiti_btn_xiayiti:
			btn_Beh.setEnabled(false);
			handler_SCroller.sendEmptyMessageDelayed(1, 2000);
			// At the last index, Next does nothing except wait out the 2-second disable.
			if (index == Params.edata.getInfo().size() - 1) {
			} else {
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

	/**
	 * The exceptions from setEnabled are swallowed, so a message arriving late cannot crash the
	 * screen.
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
			}
		}
	};

}
