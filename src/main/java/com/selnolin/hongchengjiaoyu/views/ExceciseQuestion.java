/*
 * Runs a timed chapter exercise: it fetches the question set into the shared Params.data, shows
 * one question at a time, posts each answer to the server, and finally hands in the paper and
 * opens TestResult with the returned scores. Network calls run on plain threads and report back
 * through Handlers created with the activity, so dialogs and views are only touched on the main
 * thread. The question position index, its snapshot current_index, and the choice/isadapter pair
 * decide what a reply to sendAnswer does: nothing, advance one question, or hand in through
 * jiaoJuan. Params.answer keeps each question's local answer under its index as a string key.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.domain.ZhangJieTiDada;
import com.selnolin.domain.ZhangJieTiDada.QStyleData.QData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the previous and next buttons itself; the back button arrives through
 * On_Enter instead.
 */
public class ExceciseQuestion extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView tv_Style, tv_Number, tv_Time;
	private MyListView lv_Qu;
	private EditText et_Da;
	private List<QData> list;
	private LinearLayout lay_webtitle, lay_content, ll_vis;
	private TimeCount time;
	/**
	 * Hours and minutes left, shown as hh:mm with TimeCount supplying seconds; one minute is
	 * removed per 60-second cycle, so 1 and 59 give 60 cycles with shi 1 and 60 with shi 0, a
	 * two-hour limit.
	 */
	int shi = 1 ,fen=59;
	/**
	 * choice is 1 for previous, 2 for next and 3 for hand in; status 0 lets the timer hand in at
	 * 00:00:00, 1 means handing in has started, 5 is set in finish.
	 */
	private int status, choice;// status（0代表未交卷）
	private Button btn_Pre, btn_Beh;
	private int index = 0;
	private String qStyle, rDaAn;
	private ProgressDialog pd_get, pd_Send, pd_Jiao;
	private QDadaAdapter adapter;
	private NetObsever obsever;
	/**
	 * Network flags that make net() and connect() each do their work once per change of state,
	 * alternating.
	 */
	private boolean isNet = true, isNoFirst = false, isFirst = false;

	private Handler handler_get = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_get.isShowing())
				pd_get.dismiss();
			switch (msg.what) {
			case 0:
				// Seeds an empty answer for every index "0".."n-1", so showData can read and print
				// any entry before it is answered.
				for (int i = 0; i < Params.data.getInfo().size(); i++) {
					Params.answer.put(i + "", "");
				}
				showData();
				break;
			// The server answered with a non-zero code: the question area is hidden and its
			// message is shown.
			case 2:
				ll_vis.setVisibility(View.GONE);
				PromptManager.showToast(ExceciseQuestion.this, (String) msg.obj);
				break;
			}
		};
	};
	/**
	 * 1 when the current question uses the text box, so leaving it must first copy et_Da into
	 * Params.answer.
	 */
	private int isDa = 0;
	/**
	 * 1 makes showQData act on the answer reply by advancing or handing in; 0 leaves it alone
	 * because a button already moved index.
	 */
	private int isadapter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhangjie_lianxiti);
		changeTitle("章节练习题");
		init();
		getData();
	}

	/**
	 * Runs its body only on the first connect after a net() call: starting from isNet true, net()
	 * clears isNet, then connect() sets it again and re-arms net().
	 */
	protected void connect() {
		if (!isNet && !isFirst) {
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	/**
	 * Re-arms the hand-in button on every call, even when the flag body is skipped.
	 */
	protected void net() {
		isFirstJiao = true;
		if (!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}

	/**
	 * Stops network callbacks and the timer, so no further onFinish can call sendAnswer for this
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		obsever.stopNetStateUpdate();
		if (time != null) {
			time.cancel();
		}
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
		tv_Time = (TextView) findViewById(R.id.lianxiti_daoshi);
		// Each 60-second run is one minute of the limit; onFinish restarts this same timer and
		// onTick draws the seconds.
		time = new TimeCount(60000, 1000);
		time.start();
		btn_Pre = (Button) findViewById(R.id.lianxiti_btn_shangyiti);
		btn_Beh = (Button) findViewById(R.id.lianxiti_btn_xiayiti);
		lv_Qu = (MyListView) findViewById(R.id.zhangjielianxi_ti_list);
		et_Da = (EditText) findViewById(R.id.zhangjielianxi_ti_et);
		ll_vis = (LinearLayout) findViewById(R.id.zhangjieti_ll_vis);
	}

	@Override
	public void On_Enter(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Setting status away from 0 and cancelling the timer keep the countdown from handing in after
	 * leaving.
	 */
	@Override
	public void finish() {
		status = 5;
		if (time != null) {
			time.cancel();
		}
		super.finish();
	}

	private void getData() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();
					params.put("service", "Study.Exam");
					// The studyid extra defaults to -1 when the caller left it out.
					params.put("itemid", 3);
					params.put("studyid",
							getIntent().getIntExtra("studyid", -1));
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

					Log.i("Get", jsonStr);
					// An empty reply sends code 1, which handler_get only uses to dismiss the
					// dialog.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						JSONObject data = new JSONObject(jsonStr);
						data = data.getJSONObject("data");

						// Only the inner data object is mapped; its code "0" means success, any
						// other code shows its msg.
						Params.data = gson.fromJson(data.toString(),
								ZhangJieTiDada.class);
						if (Params.data.getCode().toString().equals("0")) {
							handler_get.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = Params.data.getMsg();
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Code 1 has no case in handler_get, so this only dismisses the dialog.
					handler_get.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	/**
	 * Draws the question at index; choice types get a new adapter over that question's items,
	 * while others restore the typed text from Params.answer.
	 */
	protected void showData() {
		tv_Style.setText(Params.data.getInfo().get(index).getQ_name());
		tv_Number.setText("(" + (index + 1) + "/" + Params.data.getInfo().size()
				+ ")");
		initweb();
		rDaAn = Params.data.getInfo().get(index).getRightanswer();

		// The non-short-circuit | evaluates all three comparisons but gives the same result as ||.
		if (Params.data.getInfo().get(index).getQ_name().equals("单选题")
				| Params.data.getInfo().get(index).getQ_name().equals("多选题")
				| Params.data.getInfo().get(index).getQ_name().equals("判断题")) {
			isDa=0;
			lv_Qu.setVisibility(View.VISIBLE);
			et_Da.setVisibility(View.GONE);
			list = Params.data.getInfo().get(index).getItems();
			qStyle = Params.data.getInfo().get(index).getQ_name();
			Log.i("qstyle", qStyle);
			adapter = new QDadaAdapter(ExceciseQuestion.this, list, qStyle);
			lv_Qu.setAdapter(adapter);
			setListener();
		} else {
			isDa=1;
			lv_Qu.setVisibility(View.GONE);
			et_Da.setVisibility(View.VISIBLE);
			// toString covers both the seeded strings and the StringBuffer a multi-choice answer
			// leaves in the map.
			et_Da.setText(Params.answer.get(index+"").toString());
			setListener();
		}

	}

	private void initweb() {
		// The old WebView is destroyed after removal before a new one replaces it, so only one
		// question page is kept alive.
		View oldTitle = lay_webtitle.getChildAt(0);
		lay_webtitle.removeAllViews();
		if (oldTitle instanceof WebView) ((WebView) oldTitle).destroy();
		WebView tv_Title = new WebView(this);
		tv_Title.getSettings().setJavaScriptEnabled(true);
		tv_Title.setVerticalScrollBarEnabled(false);
		// HTML is loaded with HttpIp.Ip as base URL, so relative links and images in the question
		// resolve against it.
		tv_Title.loadDataWithBaseURL(HttpIp.Ip, Params.data.getInfo()
				.get(index).getTestquestion(), "text/html", "utf-8", "");
		lay_webtitle.addView(tv_Title);
	}

	private void setListener() {
		btn_Beh.setOnClickListener(this);
		btn_Pre.setOnClickListener(this);
		// On the last question the next button reads 交卷 (hand in), matching the hand-in branch of
		// onClick.
		if (index == Params.data.getInfo().size() - 1) {
			btn_Beh.setText("交卷");
		} else {
			btn_Beh.setText("下一题");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lianxiti_btn_shangyiti:
			// Fixed before index changes, because the sendAnswer thread reads current_index later
			// to pick the qid.
			current_index = index;
			choice = 1;
			isadapter=0;
			if (index != 0) {

				// Going from question 1 back to 0 restyles the previous button; the next path
				// restores the lianxi_05 style.
				if (index == 1) {
					btn_Pre.setBackgroundResource(R.drawable.lianxi_04);
					btn_Pre.setTextColor(getResources().getColor(R.color.White));
				}
				if(isDa==1){
					Params.answer.put(index+"", et_Da.getText().toString());
				}
				// Must come before index-- and showData, since sendAnswer snapshots list and et_Da
				// for the question being left.
				sendAnswer();
				index--;
				showData();
			}
			break;
		case R.id.lianxiti_btn_xiayiti:
			current_index = index;
			choice = 2;
			if (index != Params.data.getInfo().size() - 1) {
				isadapter=0;
				btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
				btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
				if(isDa==1){
					Params.answer.put(index+"", et_Da.getText().toString());
				}
				sendAnswer();
				index++;
				showData();
			} else {
				// isFirstJiao blocks repeated taps on hand in; handler_SCroller re-arms it after 3
				// seconds and net() re-arms it too.
				if (isFirstJiao) {
					isFirstJiao = false;
					isadapter=1;
					// With isadapter 1 and choice 3, a successful reply to this last answer makes
					// showQData call jiaoJuan.
					choice = 3;
					if(isDa==1){
						Params.answer.put(index+"", et_Da.getText().toString());
					}
					sendAnswer();
					handler_SCroller.sendEmptyMessageDelayed(1, 3 * 1000);
					// Status 1 keeps the timer from handing in a second time.
					status = 1;
				}
			}
			break;
		}
	}
	private int current_index;
	private boolean isFirstJiao = true;
	private Handler handler_SCroller = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					isFirstJiao = true;
				} catch (Exception e) {
				}
				break;
			}
		};
	};
	/**
	 * Posts the answer of the question at current_index; choice types send the ids of checked
	 * items, others send the typed text, and the reply goes to handler_Send.
	 */
	private void sendAnswer() {
		pd_Send = new ProgressDialog(this);
		pd_Send.setMessage("获取数据中...");
		pd_Send.show();
		// Taken on the main thread because callers run showData right after this returns, which
		// replaces list and the text box.
		final List<QData> sendList = list;
		final String sendText = et_Da.getText().toString();
		new Thread() {
			@SuppressWarnings("rawtypes")
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();
					params.put("service", "Question.questionRecord");
					params.put("listid",
							getIntent().getIntExtra("listid", -1));
					params.put("qid",
							Params.data.getInfo().get(current_index).getId());
					boolean z =  Params.data.getInfo().get(current_index).getQ_name()
							.equals("单选题")
							| Params.data.getInfo().get(current_index).getQ_name()
									.equals("多选题");

					if (Params.data.getInfo().get(current_index).getQ_name()
							.equals("判断题")
							| z) {
						// Joins checked ids with commas and trims the last one: ids 11 and 13
						// checked give "11,13,", cut to "11,13"; nothing checked sends "".
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < sendList.size(); i++) {
							
							if (sendList.get(i).getCheck() == 1) {
								buffer.append(sendList.get(i).getId());
								buffer.append(",");
							}
						}
						
						if (!TextUtils.isEmpty(buffer.toString())) {
							buffer.delete(buffer.length() - 1, buffer.length());
						}
						
						params.put("answer",buffer.toString());
					
					} else {
						params.put("answer", sendText);
					}
					if (params.containsKey("answer")&& params.get("answer") == null) {
						params.remove("answer");
					}
					Log.i("params", "" + params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_Send.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(jsonStr)
								.getJSONObject("data");
						
						// Code "0" hands the info object to handler_Send; any other code shows the
						// server's msg, and an exception shows a retry message.
						if (job.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = job.getJSONObject("info");
							handler_Send.sendMessage(message);
						
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_Send.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = "提交失败，请重试";
					handler_Send.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Code 1 from an empty reply only dismisses the dialog; success passes the info and the choice
	 * value at that moment to showQData.
	 */
	private Handler handler_Send = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_Send.isShowing())
				pd_Send.dismiss();
			switch (msg.what) {
			case 0:
				JSONObject arr = ((JSONObject) msg.obj);
				showQData(arr,choice);
		
				break;
			case 2:
				PromptManager.showToast(ExceciseQuestion.this, (String) msg.obj);
				break;
			}
		};
	};

	/**
	 * Acts only when isadapter is 1: choice 1 or 2 advances one question, choice 3 hands in and
	 * stops the countdown.
	 */
	protected void showQData(JSONObject arr,int choice) {
		if(isadapter==1){
			if(choice!=3){
				// A second reply for the question answered (a double tap) finds index already
				// past it and moves no further.
				if(current_index==index){
					index++;
					showData();
				}
			}else{
				jiaoJuan();
				time.cancel();
			}
		}
		
	}

	/**
	 * Asks the server to close the paper with finish 2 and the listid, without a qid; a success
	 * reply carries the scores for showResult.
	 */
	private void jiaoJuan() {
		pd_Jiao = new ProgressDialog(this);
		pd_Jiao.setMessage("获取数据中...");
		pd_Jiao.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();
					params.put("service", "Question.questionRecord");
					params.put("listid",
							getIntent().getIntExtra("listid", -1));
					Log.i("index", "" + index);
					
					params.put("finish", 2);
					

					Log.i("params", "" + params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_Jiao.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(jsonStr)
								.getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = job.getJSONObject("info");
							handler_Jiao.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_Jiao.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = "交卷失败，请重试";
					handler_Jiao.sendMessage(msg);
				}
			};
		}.start();
	}

	private Handler handler_Jiao = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_Jiao.isShowing())
				pd_Jiao.dismiss();
			switch (msg.what) {
			case 0:
				JSONObject arr = ((JSONObject) msg.obj);
				showResult(arr);
				break;
			case 2:
				PromptManager.showToast(ExceciseQuestion.this, (String) msg.obj);
				break;
			}
		};
	};

	/**
	 * Copies the result fields into the TestResult intent and closes this screen; if any key is
	 * missing getString throws, the error is printed and this screen stays open.
	 */
	protected void showResult(JSONObject arr) {
		try {
			Intent intent = new Intent();
			intent.setClass(this, TestResult.class);
			intent.putExtra("type", 3);
			intent.putExtra("studyid", getIntent().getIntExtra("studyid", -1));
			intent.putExtra("listid", getIntent().getIntExtra("listid", -1));
			intent.putExtra("paper_title", arr.getString("paper_title"));
			intent.putExtra("paper_total", arr.getString("paper_total"));
			intent.putExtra("paper_time", arr.getString("paper_time"));
			intent.putExtra("score", arr.getString("totalscore").toString());
			intent.putExtra("totalDo", arr.getString("totalq").toString());
			intent.putExtra("right", arr.getString("rightq").toString());
			intent.putExtra("wrong", arr.getString("wrongq").toString());
			intent.putExtra("rate", arr.getString("rightrate").toString());
			intent.putExtra("time", arr.getString("usetime").toString());
			// The question count comes from the qnum extra, -1 when absent.
			intent.putExtra("num", getIntent().getIntExtra("qnum", -1));
			startActivity(intent);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds one question's options; tapping an option updates its check flag and Params.answer,
	 * and for single choice and true/false also posts the answer at once.
	 */
	public class QDadaAdapter extends BaseAdapter {

		private Context context;
		private List<QData> list;
		/**
		 * Labels of the checked items, rebuilt on every multi-choice tap.
		 */
		StringBuffer buffer = new StringBuffer();
		private LayoutInflater inflater;
		private String qStyle;

		public QDadaAdapter(Context context, List<QData> list, String qStyle) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			this.qStyle = qStyle;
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

		/**
		 * Concatenates labels of checked items in list order, so with A, B, C and A and C checked
		 * it holds "AC".
		 */
		private void rebuildBuffer() {
			buffer.setLength(0);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getCheck() == 1) {
					buffer.append(list.get(i).getItem());
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row may have shown another option, so the texts, click listener and icon
			// are all set again below.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_activity_zhangjie_lianxit, null);
			}
			LinearLayout lay_Ti = (LinearLayout) convertView
					.findViewById(R.id.item_zhangjie_lianxiti_lay_ti);
			final ImageView rb_Picture = (ImageView) convertView
					.findViewById(R.id.item_zhangjie_lianxiti_iv_tu);
			final TextView tv_Choice = (TextView) convertView
					.findViewById(R.id.item_zhangjie_lianxiti_tv_choice);
			TextView tv_Content = (TextView) convertView
					.findViewById(R.id.item_zhangjie_lianxiti_tv_content);
				
			tv_Choice.setText(list.get(position).getItem());
			tv_Content.setText(list.get(position).getExplains());
			
			// Single choice: the tapped item becomes the only checked one and its label is stored
			// as the answer.
			if (qStyle.equals("单选题")) {
				lay_Ti.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int i = 0; i < list.size(); i++) {
							if (i == position) {
								list.get(i).setCheck(1);
								rb_Picture.setImageResource(R.drawable.kjsp_ok);
								Params.answer.put(index+"", list.get(i).getItem());
								
							} else {
								list.get(i).setCheck(0);
							}
						}
						notifyDataSetChanged();
						// Posts at once with isadapter 1, so a successful reply moves to the next
						// question; choice can be set after sendAnswer because handler_Send runs
						// on the main thread only after this click returns.
						if (index != Params.data.getInfo()
								.size() - 1) {
							current_index = index;
							isadapter=1;
							sendAnswer();
							choice = 2;
							btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
							btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
						} else {
							// On the last question the reply instead leads to jiaoJuan, and status
							// 1 stops the timer from handing in.
							current_index = index;
							isadapter=1;
							choice = 3;
							sendAnswer();
							status = 1;
						}
					}

				});
			} else if (qStyle.equals("判断题")) {
				// True/false: tapping the checked item again unchecks it and clears the stored
				// answer, and the now empty answer is still posted.
				lay_Ti.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int i = 0; i < list.size(); i++) {
							if (i == position) {
								if (list.get(i).getCheck() == 1) {
									list.get(i).setCheck(0);
									if (Params.answer.containsKey(index+"")) {
										Params.answer.put(index+"", "");
									}
								} else {
									list.get(i).setCheck(1);
									Params.answer.put(index+"", list.get(position).getItem());
								}
							} else {
								list.get(i).setCheck(0);
							}
						}
						notifyDataSetChanged();
						if (index != Params.data.getInfo()
								.size() - 1) {
							current_index = index;
							isadapter=1;
							sendAnswer();
							choice = 2;
							btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
							btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
						} else {
							current_index = index;
							isadapter=1;
							choice = 3;
							sendAnswer();
							status = 1;
						}
					}
				});
			} else if (qStyle.equals("多选题")) {
				// Multi-choice toggles one item and stores the result, but posts nothing; the
				// answer goes out when a navigation button calls sendAnswer.
				lay_Ti.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (list.get(position).getCheck() == 1) {
							list.get(position).setCheck(0);
							rebuildBuffer();
							Log.i("buf", ""+buffer);
						} else {
							list.get(position).setCheck(1);
							rebuildBuffer();
							Log.i("buf", ""+buffer);
						}
						
						notifyDataSetChanged();
						// Stores the StringBuffer object itself, so this entry follows later
						// rebuilds of this adapter's buffer.
						Params.answer.put(index+"", buffer);
						
						
					}
				});

			}

			// The icon always follows the item's check flag, which also resets recycled rows.
			if(list.get(position).getCheck()==0){
				rb_Picture.setSelected(false);
				rb_Picture.setImageResource(R.drawable.center_biaoqian_bg);
			}else{
				rb_Picture.setSelected(true);
				rb_Picture.setImageResource(R.drawable.kjsp_ok);
			}
			return convertView;
		}

	}

	/**
	 * A 60-second timer used as the seconds hand; onFinish counts down fen and shi and restarts
	 * it.
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Shadows the activity field, which is why onFinish writes
		 * ExceciseQuestion.this.isadapter.
		 */
		private int isadapter=0;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * With fen at 0 and shi at 1, shi drops to 0 and fen resets to 59 for the second hour; at
		 * 0:0 it shows 00:00:00 and, if status is still 0, posts the current answer with choice 3
		 * so the reply leads to jiaoJuan.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			try {
				if (fen > 0) {
					fen--;
					time.start();
				} else {
					if (shi > 0) {
						--shi;
						fen = 59;
						time.start();
					} else {
						tv_Time.setText("00:00:00");
						if (status == 0) {
							ExceciseQuestion.this.isadapter=1;
							choice = 3;
							sendAnswer();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Pads minutes and seconds to two digits: shi 1, fen 9 and 5300 ms left show "01:09:05";
		 * the hour always gets a single leading zero.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_Time.setClickable(false);
			if (fen>= 10) {
				if (millisUntilFinished / 1000 >= 10) {
					tv_Time.setText("0"+shi + ":" +  fen
							+ ":" + millisUntilFinished / 1000);
					
				} else {
					tv_Time.setText("0"+shi  + ":" +  fen
							+ ":0" + millisUntilFinished / 1000);
				}
			} else {
				if (millisUntilFinished / 1000 >= 10) {
					tv_Time.setText("0"+shi + ":0" +  fen
							+ ":" + millisUntilFinished / 1000);
					
				} else {
					tv_Time.setText("0"+shi +":0" + fen
							+ ":0" + millisUntilFinished / 1000);
				}
			}
		}

	}
}
