/*
 * Lets the user write a comment of up to 140 characters and pick a 1 to 5 star rating for an item
 * whose id and type arrive as Intent extras, then submits both to the server. onCreate parses the
 * extras, reads the stored user id, and wires the star views and a length-limiting TextWatcher.
 * The submit button goes through On_PingJia to pingJia, which sends the request on a background
 * thread and reports back by message code to handler_pj on the main thread. On success the handler
 * returns the text to the caller with RESULT_OK and finishes. A NetObsever updates the isNet flags
 * from init until onDestroy.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;

import org.json.JSONObject;

public class PublishCommand extends BaseActivity implements View.OnClickListener {

    private Activity context;
    private EditText et_Edit;
    private Button fabiao_pingjia_btn;
    private String content;

    private String uid;
    private Intent in;

    private String id;
    private String type;
    private Button btn_Publish;

    ImageView iv_Star01;
    ImageView iv_Star02;
    ImageView iv_Star03;
    ImageView iv_Star04;
    ImageView iv_Star05;
    private ImageView[] img;
    private TextView tv_Toast;
    private int vid;
    private int itype;
    private String userid;
    private ProgressDialog pd_pj;

    /**
     * Sent as "level". It starts at 5, so a comment submitted without touching the stars is rated
     * five, and each star click sets it to a value from 1 to 5.
     */
    private int starnum = 5;//星星的等级
    int ma = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabiao_pingjia);
        context = this;
        changeTitle("发表评价");
        back();
        init();

        in = getIntent();
        id = in.getStringExtra("Vodeoid");
        // Both extras must be present and numeric, because Integer.parseInt throws
        // NumberFormatException on null or non-digit text and onCreate would fail here.
        vid = Integer.parseInt(id);
        type = in.getStringExtra("type");
        itype = Integer.parseInt(type);


        
        // Read once at creation and sent unchanged with every submission from this screen.
        uid = PreferencesUtils.getString(PublishCommand.this, "id");

        //listener
        setListener();

        et_Edit.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            // 监听前的文本   
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                int editStart = et_Edit.getSelectionStart();
                int editEnd = et_Edit.getSelectionEnd();
               
                // The length is read from the current text. When it exceeds num, the excess
                // characters just before the cursor end are removed, or from the start when the
                // cursor is nearer to it.
                if (s.length() > num) {
                    PromptManager.showToast(PublishCommand.this, "你输入的字数已经超出了限制");
                    // Removes exactly the overflow, ending at the cursor. With num 140, a
                    // 143-character text and the cursor end at 50, delStart is 50 - 3 = 47 and
                    // characters 47 to 50 are cut. With the cursor end at 2, max(0, 2 - 3) gives
                    // 0, so the first three characters go.
                    int delStart = Math.max(0, editEnd - (s.length() - num));
                    // Editing s and calling setText re-enter this watcher. On that pass the length
                    // is within num, so only the counter branch runs.
                    s.delete(delStart, delStart + s.length() - num);
                    int tempSelection = delStart;
                    et_Edit.setText(s);
                    // setText moves the cursor, so it is put back where the cut was made.
                    et_Edit.setSelection(tempSelection);
                } else {
                    // The remaining count uses the literal 140, so it agrees with num only while
                    // num is 140.
                    tv_Toast.setText("您还可以输入" + (140 - s.length()) + "个字");
                }
            }

        });
    }

    private void setListener() {
        iv_Star01.setOnClickListener(this);
        iv_Star02.setOnClickListener(this);
        iv_Star03.setOnClickListener(this);
        iv_Star04.setOnClickListener(this);
        iv_Star05.setOnClickListener(this);

    }

    /**
     * Maximum comment length enforced by the TextWatcher above.
     */
    private int num = 140;
    private NetObsever obsever;
    /**
     * isNet turns false on disconnect. isFirst and isNoFirst make connect() and net() act once per
     * change of state, so repeated callbacks of the same kind are ignored.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    /**
     * Acts only after net() has cleared isNet. It then sets isFirst, so later onConnect calls do
     * nothing until net() runs again. On this screen a reconnect only updates the flags.
     */
    protected void connect() {
        if (!isNet && !isFirst) {

            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * The first disconnect callback clears isNet and re-arms connect(). Further disconnect
     * callbacks are ignored until connect() clears isNoFirst.
     */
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
        // obsever is created in init() during onCreate, so it is set by the time this runs.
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
        et_Edit = (EditText) findViewById(R.id.fabiao_pingjia_et);
        tv_Toast = (TextView) findViewById(R.id.tv_toast);
        fabiao_pingjia_btn = (Button) findViewById(R.id.fabiao_pingjia_btn);
        fabiao_pingjia_btn.setOnClickListener(this);
        

        iv_Star01 = (ImageView) findViewById(R.id.fabiao_pinjia_star01);
        iv_Star02 = (ImageView) findViewById(R.id.fabiao_pinjia_star02);
        iv_Star03 = (ImageView) findViewById(R.id.fabiao_pinjia_star03);
        iv_Star04 = (ImageView) findViewById(R.id.fabiao_pinjia_star04);
        iv_Star05 = (ImageView) findViewById(R.id.fabiao_pinjia_star05);

    }

    @Override
    public void onClick(View v) {
        // Star N shows star_01 on the first N images and star_03 on the rest, then sets starnum to
        // N. For example, tapping the third star fills stars 1 to 3, empties 4 and 5, and sets
        // starnum to 3.
        switch (v.getId()) {
            case R.id.fabiao_pinjia_star01:
                iv_Star01.setImageResource(R.drawable.star_01);
                iv_Star02.setImageResource(R.drawable.star_03);
                iv_Star03.setImageResource(R.drawable.star_03);
                iv_Star04.setImageResource(R.drawable.star_03);
                iv_Star05.setImageResource(R.drawable.star_03);
                starnum = 1;
                break;
            case R.id.fabiao_pinjia_star02:
                iv_Star01.setImageResource(R.drawable.star_01);
                iv_Star02.setImageResource(R.drawable.star_01);
                iv_Star03.setImageResource(R.drawable.star_03);
                iv_Star04.setImageResource(R.drawable.star_03);
                iv_Star05.setImageResource(R.drawable.star_03);
                starnum = 2;
                break;
            case R.id.fabiao_pinjia_star03:
                iv_Star01.setImageResource(R.drawable.star_01);
                iv_Star02.setImageResource(R.drawable.star_01);
                iv_Star03.setImageResource(R.drawable.star_01);
                iv_Star04.setImageResource(R.drawable.star_03);
                iv_Star05.setImageResource(R.drawable.star_03);
                starnum = 3;
                break;
            case R.id.fabiao_pinjia_star04:
                iv_Star01.setImageResource(R.drawable.star_01);
                iv_Star02.setImageResource(R.drawable.star_01);
                iv_Star03.setImageResource(R.drawable.star_01);
                iv_Star04.setImageResource(R.drawable.star_01);
                iv_Star05.setImageResource(R.drawable.star_03);
                starnum = 4;
                break;
            case R.id.fabiao_pinjia_star05:
                iv_Star01.setImageResource(R.drawable.star_01);
                iv_Star02.setImageResource(R.drawable.star_01);
                iv_Star03.setImageResource(R.drawable.star_01);
                iv_Star04.setImageResource(R.drawable.star_01);
                iv_Star05.setImageResource(R.drawable.star_01);
                starnum = 5;
                break;
            case R.id.fabiao_pingjia_btn:
                On_PingJia();
                break;
        }
    }


    public void On_PingJia() {
        // TextUtils.isEmpty checks only the length, so text made only of spaces passes and is
        // submitted.
        if (TextUtils.isEmpty(et_Edit.getText().toString())) {
            PromptManager.showToast(context, "请输入评价内容");
        } else if (starnum == 0) {
            PromptManager.showToast(context, "请进行星级评价");
        } else {
            pingJia();
        }
    }

    private void pingJia() {
        // A new dialog is made for each submission and kept in pd_pj, which handler_pj dismisses
        // whatever the outcome.
        pd_pj = new ProgressDialog(this);
        pd_pj.setMessage("评价发表中..");
        pd_pj.show();
        // The request runs off the main thread. Its only output is a message to handler_pj: 0 for
        // success, 1 for failure, 2 with a server message.
        new Thread() {
            public void run() {
                try {
                    // Saved so handler_pj can return the text as "contentb" after it has cleared
                    // the EditText.
                    content = et_Edit.getText().toString();
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Comment.AddComment");
                    params.put("uid", uid);
                    // sid and type are the ints parsed from the extras in onCreate.
                    params.put("sid", vid);
                    params.put("type", itype);
                    params.put("content", et_Edit.getText().toString());
                    params.put("level", starnum);
                    Log.i("params", "" + params);
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_pj.sendEmptyMessage(1);
                    } else {
                        JSONObject job = new JSONObject(jsonStr);
                        // Success needs ret "200" and data.code "0". Any other code posts
                        // data.msg. A non-200 ret, an empty response, or any exception such as a
                        // missing key all post 1.
                        if (job.getString("ret").equals("200")) {
                            JSONObject object = job.getJSONObject("data");
                            if (object.getString("code").equals("0")) {
                                handler_pj.sendEmptyMessage(0);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = object.getString("msg");
                                handler_pj.sendMessage(msg);
                            }
                        } else {
                            handler_pj.sendEmptyMessage(1);
                        }
                    }
                } catch (Exception e) {
                    handler_pj.sendEmptyMessage(1);
                }

            }
        }.start();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread and may touch views.
     */
    private Handler handler_pj = new Handler() {
        public void handleMessage(Message msg) {
            if (pd_pj.isShowing()) {
                pd_pj.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // The field is cleared before finishing. The result uses content, which was
                    // captured by the worker thread before the clear.
                    et_Edit.setText("");
                    PromptManager.showToast(context, "评价成功");
                    Intent result = new Intent();
                    result.putExtra("contentb", content);
                    setResult(RESULT_OK, result);
                    finish();
                    ma = 0;
                    break;
                case 1:
                    PromptManager.showToast(context, "评价失败，请重新评价");
                    break;
                case 2:
                    PromptManager.showToast(context, (String) msg.obj);
                    break;
            }
        }
    };


}
