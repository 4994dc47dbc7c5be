/*
 * Runs a timed special-practice quiz: it loads a question set from the server into the shared
 * Params.SData and shows one question at a time. Each question has its stem in a WebView and
 * either an options list or a text field for a typed answer. Params.answer holds the answers,
 * keyed by the question position as a string, and each answer is recorded on the server as the
 * user moves between questions. Server calls run on plain threads and report back through Handlers
 * on the UI thread, where what 0 means success, 1 an empty reply and 2 a server message to toast.
 * Submitting on the last question, or the countdown running out, records the last answer, asks the
 * server to finish the paper, then opens the result screen and closes this one.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.domain.SpecialPareticeData;
import com.selnolin.domain.SubjectData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the previous and next buttons; On_Enter handles the layout's
 * back button.
 */
public class SpecialQuestion extends BaseActivity implements OnClickListener {

	private TextView tv_Style, tv_Time, tv_Number;
	private Button btn_Pre, btn_Beh;
	private MyListView lv_Qu;
	private EditText et_Da;
	private SpecialDataAdapter adapter;
	/**
	 * index is the position of the question on screen; current_index is the position whose answer
	 * sendAnswer records, set before each send because index moves on right after the send call.
	 */
	private int index = 0, current_index;
	private List<SpecialPareticeData.SpecialDataInfo.SpecialData> list;
	private String qStyle;
	private String rDaAn;
	private ProgressDialog pd_Jiao;
	private ProgressDialog pd_Send;
	private ProgressDialog pd_get;
    private MyDialog myDialog;
    /**
     * Tells showQData what a send was for: 1 previous, 2 next, 3 submit. It is read when the
     * server's reply arrives, not when the answer is sent.
     */
    private int choice;
    //计时器时间
    int shi = 1;
    int fen = 59;

    private NetObsever obsever;
    //标志位
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    private void watchNetState() {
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
    }

    /**
     * Acts only after net() has marked the connection lost. For example, callbacks net, net,
     * connect, connect set isNet false on the first net and true on the first connect, and the
     * repeats do nothing.
     */
    protected void connect() {
        if(!isNet && !isFirst){
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * Clearing isFirst lets the next connect() act again.
     */
    protected void net() {
        if(!isNoFirst){
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_zhangjie_lianxiti);
        changeTitle("专项练习题");
        init();
        myDialog = new MyDialog(this);
        myDialog.setCanceledOnTouchOutside(false);
        if (Params.SData != null) {//判断是否有缓存
            // For choice-type sets (qtype 1 to 3) a cached set starts clean, with every answer
            // blank and every option unchecked, because sendAnswer builds choice answers from the
            // check flags. Typed-answer sets keep their cached answers.
            if (Integer.valueOf(PreferencesUtils.getInt(this, "qtype")) <= 3) {
                for (int i = 0; i < Params.SData.getInfo().size(); i++) {
                    Params.answer.put("" + i, "");
                    for (int j = 0; j < Params.SData.getInfo().get(i)
                            .getItems().size(); j++) {
                        Params.SData.getInfo().get(i).getItems().get(j)
                                .setCheck(0);
                    }
                }
            }
            showData();
        } else {
            // With no cached set the questions are fetched, and showData runs from handler_get
            // once they arrive.
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        obsever.stopNetStateUpdate();
        if(time != null) {
            time.cancel();
        }
        // Pending messages are dropped from every handler so that no late server reply or delayed
        // button re-enable reaches this activity's views after it is destroyed.
        handler_get.removeCallbacksAndMessages(null);
        handler_Jiao.removeCallbacksAndMessages(null);
        handler_SCroller.removeCallbacksAndMessages(null);
        handler_Send.removeCallbacksAndMessages(null);
        handler_sub.removeCallbacksAndMessages(null);
    }

    private LinearLayout lay_webtitle, lay_content;
	/**
	 * Also starts the first one-minute countdown round, so the clock runs from the moment the
	 * screen is built, even while questions are still loading.
	 */
	private void init() {
        watchNetState();

		lay_webtitle = (LinearLayout) findViewById(R.id.lay_webtitle);
		lay_content = (LinearLayout) findViewById(R.id.lay_webcontent);
		tv_Time = (TextView) findViewById(R.id.lianxiti_daoshi);
		time = new TimeCount(60 * 1000, 1 * 1000);
		time.start();
		tv_Style = (TextView) findViewById(R.id.lianxiti_tv_style);
		tv_Number = (TextView) findViewById(R.id.lianxiti_tv_zongliang);
		ll_vis = (LinearLayout) findViewById(R.id.zhangjieti_ll_vis);
		btn_Pre = (Button) findViewById(R.id.lianxiti_btn_shangyiti);
		btn_Beh = (Button) findViewById(R.id.lianxiti_btn_xiayiti);
		lv_Qu = (MyListView) findViewById(R.id.zhangjielianxi_ti_list);
		et_Da = (EditText) findViewById(R.id.zhangjielianxi_ti_et);
	}


	private SubjectData SData;
	private List<SubjectData.Subject> listSub;
	/**
	 * Receives getSub's result: 0 stores the first subject and loads the questions, 2 toasts the
	 * server message, and the loading dialog closes for every code.
	 */
	private Handler handler_sub = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            if(myDialog.isShowing()){
                myDialog.dismiss();
            }
			switch (msg.what) {
			case 0:
				showSubData();
				break;
			case 1:
				break;
            case 2:
                PromptManager.showToast(SpecialQuestion.this, (String) msg.obj);
                break;
			}
		}

	};

	// 获得科目大类数据
    private void getSub() {
        myDialog.show();
	    new Thread() {

		    @Override
		    public void run() {
			    try {
				    // The parent id is the int preference classgid when it is non-zero, otherwise
				    // the string preference gid parsed as an int.
				    HashMap<String, Object> params = new HashMap<String, Object>();
				    params.put("service", "Test.GetSubject");
                    if(PreferencesUtils.getInt(SpecialQuestion.this, "classgid") != 0) {
                        params.put("pid", PreferencesUtils.getInt(SpecialQuestion.this, "classgid"));
                    } else {
                        params.put("pid", Integer.valueOf(PreferencesUtils.getString(SpecialQuestion.this, "gid")));
                    }
				    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
				    Log.i("Get", jsonStr);
				    if (TextUtils.isEmpty(jsonStr)) {
					    handler_sub.sendEmptyMessage(1);
				    } else {
					    Gson gson = new Gson();
					    JSONObject jObj = new JSONObject(jsonStr);
					    // Only the reply's data object is mapped, and its code decides the
					    // outcome, with "0" meaning success.
					    SData = gson.fromJson(
							    jObj.getJSONObject("data").toString(),
							    SubjectData.class);
					    // 判断数据是否获取成功
					    if (SData.getCode().toString().equals("0")) {
						    handler_sub.sendEmptyMessage(0);
					    } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = SData.getMsg();
                            handler_sub.sendMessage(msg);
					    }
				    }
			    } catch (Exception e) {

			    }
		    }
	    }.start();
    }

    // 显示大类归属信息
    protected void showSubData() {
	    // The first subject's id is saved as classsid, which getData then sends as the subject
	    // parameter.
	    listSub = SData.getInfo();
        PreferencesUtils.putInt(this, "classsid", Integer.valueOf(listSub.get(0).getId()));
	    getData();
    }
	@Override
	public void On_Enter(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

    public void finish() {
        // status 5 stops a timer that still reaches its end from submitting, since TimeCount
        // submits only while status is 0.
        status = 5;
        if(time != null) {
            time.cancel();
        }
        super.finish();
    }

    private Handler handler_get = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(myDialog.isShowing()){
                myDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // Every position gets a blank answer, so showData can read an entry for any
                    // question, including ones never visited.
                    for (int i = 0; i < Params.SData.getInfo().size(); i++) {
                        Params.answer.put("" + i, "");
                    }
                    showData();
                    break;
                case 1:
                    break;
                case 2:
                    // On a server error the prompt area is hidden before the message is shown.
                    ll_vis.setVisibility(View.GONE);// 提示信息隐藏
                    PromptManager.showToast(SpecialQuestion.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

	private void getData() {
        myDialog.show();
		new Thread() {

			@Override
			public void run() {
				try {
					// Parameters come from saved preferences and the launching intent: uid and
					// type are stored as strings and parsed, grade is classgid when non-zero or
					// else gid, and qnum falls back to -1. A non-numeric string preference throws
					// and ends in message 1.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Question.specialTestQuestion");
                    params.put("uid", Integer.valueOf(PreferencesUtils
                            .getString(SpecialQuestion.this, "id")));
                    params.put("subject", PreferencesUtils.getInt(SpecialQuestion.this, "classsid"));
                    params.put("type", Integer.valueOf(PreferencesUtils.getString(SpecialQuestion.this, "tid")));
                    if(PreferencesUtils.getInt(SpecialQuestion.this, "classgid") != 0) {
                        params.put("grade", PreferencesUtils.getInt(SpecialQuestion.this, "classgid"));
                    } else {
                        params.put("grade", Integer.valueOf(PreferencesUtils.getString(SpecialQuestion.this, "gid")));
                    }
                    params.put("qnum", getIntent().getIntExtra("qnum", -1));
					params.put("qtype", PreferencesUtils.getInt(SpecialQuestion.this, "qtype"));
                    Log.i("params", ""+params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						JSONObject jObj = new JSONObject(jsonStr);
						// The parsed set replaces the shared Params.SData, which onCreate reuses
						// as a cache on later visits.
						Params.SData = gson.fromJson(jObj.getJSONObject("data")
								.toString(), SpecialPareticeData.class);
						// 判断数据是否获取成功
						if (Params.SData.getCode().toString().equals("0")) {
							handler_get.sendEmptyMessage(0);
						} else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = Params.SData.getMsg();
                            handler_get.sendMessage(msg);
                        }
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Redraws the whole screen for the question at index, so it must run after every change of
	 * index; it builds a fresh adapter each time.
	 */
	protected void showData() {
		tv_Style.setText(Params.SData.getInfo().get(index).getQ_name());
		tv_Number.setText("(" + (index + 1) + "/"
				+ Params.SData.getInfo().size() + ")");
		initweb();
        // qtype above 3 means a typed answer: the options list is hidden and the field shows the
        // answer saved for this position. For example, returning to position 2 refills the field
        // from Params.answer key "2".
        if (Integer.valueOf(PreferencesUtils.getInt(SpecialQuestion.this, "qtype")) > 3) {
			isDa = 1;
			lv_Qu.setVisibility(View.GONE);
			et_Da.setVisibility(View.VISIBLE);
			et_Da.setText(Params.answer.get("" + index).toString());
			setListener();
		} else {
			isDa = 0;
			lv_Qu.setVisibility(View.VISIBLE);
			et_Da.setVisibility(View.GONE);
			list = Params.SData.getInfo().get(index).getItems();
			qStyle = Params.SData.getInfo().get(index).getQ_name();
			// The new adapter brings a new, empty multi-choice buffer, while the check flags on
			// the items persist in Params.SData.
			adapter = new SpecialDataAdapter(SpecialQuestion.this, list, qStyle);
			lv_Qu.setAdapter(adapter);
			setListener();
		}
	}

	// 用网页显示题干
	private void initweb() {
		// Each question gets a new WebView in place of the old one, which is destroyed. HttpIp.Ip
		// is the base URL, so relative links in the question HTML resolve against it.
		View oldTitle = lay_webtitle.getChildAt(0);
		lay_webtitle.removeAllViews();
		if (oldTitle instanceof WebView) ((WebView) oldTitle).destroy();
		WebView tv_Title = new WebView(this);
		tv_Title.getSettings().setJavaScriptEnabled(true);
		tv_Title.setVerticalScrollBarEnabled(false);
		tv_Title.loadDataWithBaseURL(HttpIp.Ip, Params.SData.getInfo()
				.get(index).getTestquestion(), "text/html", "utf-8", "");
		lay_webtitle.addView(tv_Title);
	}

	// 设置适配器
	public class SpecialDataAdapter extends BaseAdapter {
		/**
		 * Renders one question's options. Each row's tap handler depends on qStyle, the question
		 * type name, and updates both the items' check flags and Params.answer for the current
		 * index.
		 */
		private Context context;
		private LayoutInflater inflater;
		private List<SpecialPareticeData.SpecialDataInfo.SpecialData> list;
		private String qStyle;

		public SpecialDataAdapter(
				Context context,
				List<SpecialPareticeData.SpecialDataInfo.SpecialData> list,
				String qStyle) {
			this.context = context;
			inflater = LayoutInflater.from(context);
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so the click listener is attached again and the icon is set from
			// the check flag on every call.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_activity_zhangjie_lianxit, null);
			}
			LinearLayout lay_Ti = (LinearLayout) convertView
					.findViewById(R.id.item_zhangjie_lianxiti_lay_ti);
			final ImageView rb_Picture = (ImageView) convertView
					.findViewById(R.id.item_zhangjie_lianxiti_iv_tu);
			TextView tv_Choice = (TextView) convertView
					.findViewById(R.id.item_zhangjie_lianxiti_tv_choice);
			TextView tv_Content = (TextView) convertView
					.findViewById(R.id.item_zhangjie_lianxiti_tv_content);
			tv_Choice.setText(list.get(position).getItem());
			tv_Content.setText(list.get(position).getExplains());
			// Single choice: the tapped item becomes the only checked one and its label becomes
			// the answer. A tap sends nothing; it only prepares current_index and choice for the
			// next button press.
			if (qStyle.equals("单选题")) { // 单选题
				lay_Ti.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						for (int i = 0; i < list.size(); i++) {
							if (i == position) {
								list.get(i).setCheck(1);
								rb_Picture.setImageResource(R.drawable.kjsp_ok);
								Params.answer.put("" + index, list.get(i)
										.getItem());
							} else {
								list.get(i).setCheck(0);
							}
						}
						SpecialDataAdapter.this.notifyDataSetChanged();
						// On any question but the last, the previous button gets its active look;
						// on the last, choice 3 marks submission as the next step.
						if (index != Params.SData.getInfo().size() - 1) {
                            current_index = index;
                            choice = 2;
                            isadapter = 0;
							btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
							btn_Pre.setTextColor(getResources().getColor(
									R.color.Font_B));
						} else {
                            current_index = index;

                            choice = 3;
						}
					}
				});
			} else if (qStyle.equals("判断题")) { // 判断题
				// True/false: tapping the checked item again unchecks it and blanks the answer, so
				// the question can be left unanswered; tapping another item moves the check to it.
				lay_Ti.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int i = 0; i < list.size(); i++) {
							if (i == position) {
								if(list.get(i).getCheck() == 1){
									list.get(i).setCheck(0);
									if(Params.answer.containsKey(""+index)){
										Params.answer.put("" + index, "");
									}
								}else{
									list.get(i).setCheck(1);
									Params.answer.put("" + index, list.get(position)
											.getItem());
								}
							} else {
								list.get(i).setCheck(0);
							}
						}
						SpecialDataAdapter.this.notifyDataSetChanged();
						if (index != Params.SData.getInfo().size() - 1) {
                            current_index = index;
                            choice = 2;
                            isadapter = 0;
							btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
							btn_Pre.setTextColor(getResources().getColor(
									R.color.Font_B));
						} else {
                            current_index = index;

                            choice = 3;
						}
					}
				});
			} else if (qStyle.equals("多选题")) { // 多选题
				lay_Ti.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// buffer collects item labels in tap order. Deselecting removes that
						// item's label from it.
						if (list.get(position).getCheck() == 1) {
							list.get(position).setCheck(0);
							// For example, after tapping A, C and B the buffer reads ACB;
							// unchecking C finds it at 1 and deletes one character, leaving AB.
							int at = buffer.indexOf(list.get(position).getItem());
							if (at >= 0) {
								buffer.delete(at, at + list.get(position).getItem().length());
							}
							Log.i("buf", "" + buffer);
						} else {
							list.get(position).setCheck(1);
							buffer.append(list.get(position).getItem());
							Log.i("buf", "" + buffer);
						}
						SpecialDataAdapter.this.notifyDataSetChanged();
						// The buffer object itself is stored, so later taps on this question
						// change the stored value as well. The answer that is sent is built from
						// the check flags instead.
						Params.answer.put("" + index, buffer);
					}
				});
			}
			// Runs on every bind, so recycled rows never keep another item's icon.
			if (list.get(position).getCheck() == 0) {
				rb_Picture.setImageResource(R.drawable.center_biaoqian_bg);
			} else {
				rb_Picture.setImageResource(R.drawable.kjsp_ok);
			}
			return convertView;
		}

		/**
		 * One buffer per adapter, so it starts empty whenever showData builds an adapter, even if
		 * options of this question are still checked from an earlier visit.
		 */
		StringBuffer buffer = new StringBuffer();
	}

	private void setListener() {
		btn_Beh.setOnClickListener(this);
		btn_Pre.setOnClickListener(this);
		// On the last question the next button reads as submit, otherwise as next question;
		// onClick branches on the same index test.
		if (index == Params.SData.getInfo().size() - 1) {
			btn_Beh.setText("交卷");
		} else {
			btn_Beh.setText("下一题");
		}
	}

	/**
	 * 1 when the current question takes a typed answer; onClick then copies the field text into
	 * Params.answer before leaving the question.
	 */
	private int isDa = 0;
	/*
	 * 上一题与下一题按钮恢复可点击
	 */
	private Handler handler_SCroller = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// what 1 re-enables the next button and is sent 2000 ms after a next tap.
			switch (msg.what) {
			case 1:
				btn_Beh.setEnabled(true);
				break;
			case 2:
				btn_Pre.setEnabled(true);
				break;
			}
		};
	};

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lianxiti_btn_shangyiti: // 上一题
                // Previous uses isadapter 0, so the server's reply to this send is ignored and the
                // move happens at once.
                current_index = index;
                isadapter = 0;
                choice = 1;
                if (index != 0) {
                    // Moving from position 1 to 0 gives the previous button its inactive look,
                    // since nothing comes before the first question.
                    if (index == 1) {
                        btn_Pre.setBackgroundResource(R.drawable.lianxi_04);
                        btn_Pre.setTextColor(getResources().getColor(R.color.White));
                    }
                    if (isDa == 1) {
                        Params.answer.put("" + index, et_Da.getText().toString());
                    }
                    // The answer is sent for current_index before index changes.
                    sendAnswer();
                    index--;
                    showData();
                }
                break;
            case R.id.lianxiti_btn_xiayiti: // 下一题
                // The button stays disabled until handler_SCroller re-enables it 2000 ms later, so
                // a quick second tap is not handled.
                btn_Beh.setEnabled(false);
                handler_SCroller.sendEmptyMessageDelayed(1, 2000);
                current_index = index;
                if (index == Params.SData.getInfo().size() - 1) {
                    // isFirstJiao lets submission start only once. isadapter 1 and choice 3 make
                    // the reply to this send call jiaoJuan from showQData, and status 1 keeps the
                    // timer from submitting again.
                    if (isFirstJiao) {
                        isFirstJiao = false;
                        isadapter = 1;
                        choice = 3;
                        if (isDa == 1) {
                            Params.answer.put("" + index,
                                    et_Da.getText().toString());
                        }
                        sendAnswer();
                        status = 1;
                    }
                } else {
                    // Any other question advances at once, and the reply is ignored because
                    // isadapter is 0.
                    isadapter = 0;
                    choice = 2;
                    btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
                    btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
                    if (isDa == 1) {
                        Params.answer.put("" + index,
                                et_Da.getText().toString());
                    }
                    sendAnswer();
                    index++;
                    showData();
                }
                break;
        }
    }

    // 交卷
    private void jiaoJuan() {
        // Asks the server to finish the record for the intent's listid, with finish 2. On code "0"
        // the reply's info object carries the results that showResult passes on.
        myDialog.show();
		new Thread() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Question.questionRecord");
					params.put("listid", getIntent().getIntExtra("listid", -1));
                    Log.i("index", "" + index);
                    params.put("finish", 2);
                    Log.i("params", ""+params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_Jiao.sendEmptyMessage(1);
					} else {
						JSONObject jobj = new JSONObject(jsonStr);
						JSONObject job = jobj.getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj =  job.getJSONObject("info");
							handler_Jiao.sendMessage(message);
						} else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = job.getString("msg");
                            handler_Jiao.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// A failure re-arms isFirstJiao so that the submit button can start submission
					// again.
					isFirstJiao = true;
					handler_Jiao.sendEmptyMessage(1);
				}

			}
		}.start();
	}

    private Handler handler_Jiao = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(myDialog.isShowing()){
                myDialog.dismiss();
            }
            switch (msg.what) {
            case 0:
                // The previous button stops responding once the paper is finished.
                btn_Pre.setClickable(false);
                JSONObject arr = (JSONObject) msg.obj;
                showResult(arr);
                break;
            case 1:
                break;
            case 2:
                PromptManager.showToast(SpecialQuestion.this, (String) msg.obj);
                break;
            }
        }
    };

    // 显示结果
	protected void showResult(JSONObject arr) {
        // Every listed key must be in the info object. A missing key throws JSONException, which
        // is only printed, and the activity stays open.
        try {
			Intent intent = new Intent();
			intent.setClass(SpecialQuestion.this, TestResult.class);
			intent.putExtra("type", 1);
			intent.putExtra("paper_title", arr.getString("paper_title").toString());
			intent.putExtra("paper_total", arr.getString("paper_total").toString());
			intent.putExtra("paper_time", arr.getString("paper_time").toString());
            intent.putExtra("score", arr.getString("totalscore").toString());
            // totalDo is the number of questions loaded into Params.SData.
            intent.putExtra("totalDo", Params.SData.getInfo().size() + "");
			intent.putExtra("right", arr.getString("rightq").toString());
			intent.putExtra("wrong", arr.getString("wrongq").toString());
			intent.putExtra("rate", arr.getString("rightrate").toString());
            intent.putExtra("time", arr.getString("usetime").toString());
            // num and qnum both carry the qnum extra this screen was opened with.
            intent.putExtra("num", getIntent().getIntExtra("qnum", -1));
			intent.putExtra("qnum", getIntent().getIntExtra("qnum", -1));
            intent.putExtra("listid", getIntent().getIntExtra("listid", -1));
			startActivity(intent);
            finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    private void sendAnswer() {
		// Read on the UI thread, before showData puts the next question's text in the field.
		final String text = et_Da.getText().toString();
		new Thread() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Question.questionRecord");
					params.put("listid", getIntent().getIntExtra("listid", -1));
					// qid is the id of the question at current_index, parsed as an int.
					params.put(
							"qid",
							Integer.valueOf(Params.SData.getInfo()
									.get(current_index).getId()));
					// For choice sets the answer is the ids of the checked options joined by
					// commas. For example, checked ids 12 and 15 give "12,15", because each id is
					// followed by a comma and the last comma is cut; with nothing checked the
					// buffer stays empty.
					if (PreferencesUtils.getInt(SpecialQuestion.this, "qtype") == 1
                            || PreferencesUtils.getInt(SpecialQuestion.this, "qtype") == 2
                            || PreferencesUtils.getInt(SpecialQuestion.this, "qtype") == 3) {
						StringBuffer buffer = new StringBuffer();
						// The options of the question being left: the field list may already hold the next one's.
						List<SpecialPareticeData.SpecialDataInfo.SpecialData> list = Params.SData.getInfo().get(current_index).getItems();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getCheck() == 1) {
								buffer.append(list.get(i).getId());
								buffer.append(",");
							}
						}
						if (!TextUtils.isEmpty(buffer.toString())) {
							buffer.delete(buffer.length() - 1, buffer.length());
						}
						params.put("answer", buffer);
					} else {
						// Typed answers send the text captured before the thread started.
						params.put("answer", text);
					}
					if (params.containsKey("answer")) {
						if (params.get("answer") == null) {
							params.remove("answer");
						}
					}
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_Send.sendEmptyMessage(1);
					} else {
						JSONObject jobj = new JSONObject(jsonStr);
						JSONObject job = jobj.getJSONObject("data");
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
                    // Failures are only printed and no handler message is sent, so showQData does
                    // not run for this send.
                    e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler_Send = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
                JSONObject arr = (JSONObject) msg.obj;
                // Hands the reply to showQData with the choice value current when the reply
                // arrives.
                showQData(arr, choice);
				break;
			case 1:
				break;
            case 2:
                PromptManager.showToast(SpecialQuestion.this, (String) msg.obj);
                break;
			}
		}
	};

    /**
     * Acts only when isadapter is 1, which is set by the submit tap and by the end of the
     * countdown. Choice 3 finishes the paper and stops the timer; any other choice steps to the
     * next question.
     */
    protected void showQData(JSONObject arr, int choice) {
        if (isadapter == 1) {
            if (choice != 3) {
                index++;
                showData();
            } else {
                jiaoJuan();
                time.cancel();
            }
        }
    }

	//倒计时
	private TimeCount time;
	private LinearLayout ll_vis;
	/**
	 * 0 while the quiz runs, 1 after the submit tap, 5 once finish() runs; the timer submits only
	 * at 0.
	 */
	private int status;//倒计时状态
	private boolean isFirstJiao = true;
	/**
	 * Each round lasts one minute with one-second ticks, and onFinish restarts the same timer
	 * until shi and fen are both spent: 120 rounds, about two hours from init.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The clock is held in shi (hours) and fen (minutes), and each TimeCount round lasts
			// one minute. Starting from shi 1 and fen 59, fen counts down to 0, then shi becomes 0
			// and fen 59 again, and only the finish after that hour reaches the final branch.
			if (fen > 0) {
				fen--;
                time.start();
            } else {
				if (shi > 0) {
					shi--;
					fen = 59;
                    time.start();
                } else {
                    // At the very end the last answer is sent with isadapter 1 and choice 3, so
                    // its reply runs jiaoJuan, unless the user has already submitted or left.
                    tv_Time.setText("00:00:00");
                    if (status == 0) {
                        isadapter = 1;
                        choice = 3;
                        current_index = index;
                        sendAnswer();
                    }
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_Time.setClickable(false);
			// A round's first tick has the whole 60000 ms left: the seconds read 59 down to 00.
			millisUntilFinished--;
			// Minutes and seconds under 10 get a leading zero, and the hour always gets one. For
			// example, shi 1, fen 5 and 8000 ms left read 01:05:07.
			if (fen >= 10) {
				if (millisUntilFinished / 1000 >= 10) {
					tv_Time.setText("0" + shi + ":" + fen + ":"
							+ millisUntilFinished / 1000);
				} else {
					tv_Time.setText("0" + shi + ":" + fen + ":0"
							+ millisUntilFinished / 1000);
				}
			} else {
				if (millisUntilFinished / 1000 >= 10) {
					tv_Time.setText("0" + shi + ":0" + fen + ":"
							+ millisUntilFinished / 1000);
				} else {
					tv_Time.setText("0" + shi + ":0" + fen + ":0"
							+ millisUntilFinished / 1000);
				}
			}
		}
	}

    /**
     * 1 tells showQData to act on a send's reply by advancing or finishing; 0 makes it ignore the
     * reply.
     */
    private int isadapter = 0;
}
