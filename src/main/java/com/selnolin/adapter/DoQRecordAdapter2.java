/*
 * Binds practice records to rows showing a title, a time, subjective and objective scores, a
 * continue-or-redo button and a link to view results. The view link runs orginData, which starts
 * AnswerActivity with extras picked by the record's itemid. The button starts TestPaperDetail for
 * itemid "1" or "2", or WuNetActivity when isNet is false; other itemids run orginListId. That
 * method shows pd_Orgin, calls the Question.questionRecord service on a worker thread and posts
 * the reply to handler_Orgin, which closes the dialog, saves the row in index and calls showListId
 * to open the exercise or mock screen.
 */
package com.selnolin.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.domain.DoQRecord;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.views.AnswerActivity;
import com.selnolin.hongchengjiaoyu.views.ExceciseQuestion;
import com.selnolin.hongchengjiaoyu.views.MoNiQuestion;
import com.selnolin.hongchengjiaoyu.views.TestPaperDetail;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Served to a ListView as a BaseAdapter; item ids are the positions in list.
 */
public class DoQRecordAdapter2 extends BaseAdapter {

    private Context mContext;
    private List<DoQRecord.DoData> list;
    private LayoutInflater mInflater;
    /**
     * Set by the handler from the reply's arg1 and read back by showListId, so it names the row of
     * the last successful request.
     */
    private int index;
    private int checkType;
    /**
     * Chosen at construction and read on each button click for itemid "1" and "2" records.
     */
    private boolean isNet;

    public DoQRecordAdapter2(Context context, List<DoQRecord.DoData> list_Q, int checktype, boolean isNet) {
        this.mContext = context;
        this.list = list_Q;
        this.mInflater = LayoutInflater.from(context);
        this.checkType = checktype;
        this.isNet = isNet;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated from the record-test layout and given a ViewHolder; recycled
        // rows reuse the holder in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mytask_list_item_record_test, null);
            ViewHolder holder = new ViewHolder();
            holder.tv_Title = (TextView) convertView.findViewById(R.id.item_zuoti_jilu_tv_Title);
            holder.tv_Date = (TextView) convertView.findViewById(R.id.item_zuoti_jilu_tv_date);
            holder.btn_Do = (TextView) convertView.findViewById(R.id.item_zuoti_jilu_btn_do);
            holder.tv_ZhuGuan = (TextView) convertView.findViewById(R.id.item_zuoti_zhuguan);
            holder.tv_KeGuan = (TextView) convertView.findViewById(R.id.item_zuoti_keguan);
            holder.tv_Check = (TextView) convertView.findViewById(R.id.item_zuoti_check);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tv_Title.setText(list.get(position).getTitle());
        holder.tv_Date.setText(list.get(position).getTest_time());
        holder.tv_ZhuGuan.setText("主观题:" + list.get(position).getZg_score() + "分");
        holder.tv_KeGuan.setText("客观题：" + list.get(position).getKg_score() + "分");

        // A finish value of "1" shows continue and hides the view link; any other value, such as
        // "0", shows redo and the link.
        if (list.get(position).getFinish().equals("1")) {
            holder.btn_Do.setText("继续");
            holder.tv_Check.setVisibility(View.GONE);
        } else {
            holder.btn_Do.setText("重做");
            holder.tv_Check.setVisibility(View.VISIBLE);
        }

        //查看试卷
        holder.tv_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkType = 1;
                orginData(position);
            }
        });

        //继续或重做
        holder.btn_Do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkType = 1;
                // Records of itemid "1" or "2" open their paper at once, passing sectionid as the
                // String "mnid" and itemid as the Integer "question".
                if (list.get(position).getItemid().equals("1") || list.get(position).getItemid().equals("2")) {
                    if (!isNet) {
                        mContext.startActivity(new Intent(mContext, WuNetActivity.class));
                    } else {
                        Intent intent = new Intent(mContext, TestPaperDetail.class);
                        intent.putExtra("mnid", list.get(position).getSectionid());
                        intent.putExtra("question", Integer.valueOf(list.get(position).getItemid()));
                        mContext.startActivity(intent);
                    }
                } else {
                    // Other itemids first fetch a listid from the server.
                    orginListId(position);
                }
            }
        });

        return convertView;
    }

    //获取做题记录的listid
    protected void orginListId(final int position) {
        // Built and shown on the calling thread before the worker starts, so the handler finds it
        // when the reply arrives.
        pd_Orgin = new ProgressDialog(mContext);
        pd_Orgin.setMessage("获取数据中...");
        pd_Orgin.show();

        new Thread() {
            @Override
            public void run() {

                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Question.questionRecord");
                    params.put("uid", PreferencesUtils.getString(mContext, "id"));
                    params.put("typeid", list.get(position).getItemid());

                    // testid falls back to zid when sectionid is empty, e.g. sectionid "" and zid
                    // "7" send testid "7".
                    if (!TextUtils.isEmpty(list.get(position).getSectionid())) {
                        params.put("testid", list.get(position).getSectionid());
                    } else {
                        params.put("testid", list.get(position).getZid());
                    }
                    Log.i("params", params + "");
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", "" + jsonStr);


                    // An empty reply posts code 1, whose only effect is closing the progress
                    // dialog.
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Orgin.sendEmptyMessage(1);
                    } else {
                        // The row travels with the reply in arg1 and is stored in index on the
                        // handler's thread.
                        JSONObject job = new JSONObject(jsonStr);
                        JSONObject json = job.getJSONObject("data");
                        // Only a data code of "0" leads on to showListId; any other code posts
                        // code 1, so the user just sees the dialog close.
                        if (json.getString("code").toString().equals("0")) {
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.arg1 = position;
                            msg.obj = json.getJSONObject("info");
                            handler_Orgin.sendMessage(msg);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = json.getString("message");
                            handler_Orgin.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler_Orgin.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Uses the row saved in index: itemid "4" starts ExceciseQuestion with studyid and the reply's
     * listid, "3" starts MoNiQuestion with question 3, listid, zid and sectionid when not empty;
     * other itemids start nothing. Any exception, such as a non-numeric id, is printed and no
     * screen opens.
     */
    protected void showListId(JSONObject arr) {
        try {
            if (list.get(index).getItemid().equals("4")) {
                Intent intent = new Intent();
                intent.setClass(mContext, ExceciseQuestion.class);
                intent.putExtra("studyid", Integer.valueOf(list.get(index).getSectionid()));
                intent.putExtra("listid", Integer.valueOf(arr.getString("listid")));
                mContext.startActivity(intent);
            } else if (list.get(index).getItemid().equals("3")) {
                Intent intent = new Intent();
                intent.setClass(mContext, MoNiQuestion.class);
                intent.putExtra("question", 3);
                intent.putExtra("listid", Integer.valueOf(arr.getString("listid")));
                intent.putExtra("zid", Integer.valueOf(list.get(index).getZid()));
                Log.i("id", list.get(index).getSectionid());
                if (!TextUtils.isEmpty(list.get(index).getSectionid()))
                    intent.putExtra("sectionid", Integer.valueOf(list.get(index).getSectionid()));
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //没有详情内容的提示
    protected void showNullDialog() {
        // The dialog is shown before its window content is replaced with the inflated layout; it
        // then closes only through the sure button.
        View view = View.inflate(mContext, R.layout.setting_data_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(view);
        TextView tv_Cancel = (TextView) view.findViewById(R.id.sure);
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //试卷数据
    protected void orginData(int index) {
        // Maps itemid to extras, e.g. itemid "4" gives question 4 but itemid 3, and itemid "3"
        // adds sectionid only when it is not empty. An unmatched itemid gets only answer and
        // listid; a non-numeric id makes Integer.valueOf throw here, uncaught.
        Intent intent = new Intent(mContext, AnswerActivity.class);

        if (list.get(index).getItemid().equals("1")) {
            intent.putExtra("question", 1);
            intent.putExtra("itemid", 1);
            intent.putExtra("sectionid", Integer.valueOf(list.get(index).getSectionid()));
        } else if (list.get(index).getItemid().equals("2")) {
            intent.putExtra("question", 2);
            intent.putExtra("itemid", 2);
            intent.putExtra("sectionid", Integer.valueOf(list.get(index).getSectionid()));
        } else if (list.get(index).getItemid().equals("3")) {
            intent.putExtra("question", 3);
            intent.putExtra("zid", Integer.valueOf(list.get(index).getZid()));
            if (!TextUtils.isEmpty(list.get(index).getSectionid()))
                intent.putExtra("sectionid", Integer.valueOf(list.get(index).getSectionid()));
            intent.putExtra("itemid", 3);
        } else if (list.get(index).getItemid().equals("4")) {
            intent.putExtra("question", 4);
            intent.putExtra("itemid", 3);
            intent.putExtra("sectionid", Integer.valueOf(list.get(index).getSectionid()));
        }
        // Added for every itemid; listid is the record's own id rather than a server value.
        intent.putExtra("answer", "result");
        intent.putExtra("listid", Integer.valueOf(list.get(index).getId()));
        mContext.startActivity(intent);
    }

    /**
     * Caches one row's TextViews so findViewById runs once per inflated row.
     */
    class ViewHolder {
        private TextView btn_Do;
        private TextView tv_KeGuan;
        private TextView tv_ZhuGuan;
        private TextView tv_Date;
        private TextView tv_Title;
        private TextView tv_Check;
    }

    //0：成功 1：无返回或接口返回错误 2：显示提示框
    private Handler handler_Orgin = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd_Orgin.isShowing())
                pd_Orgin.dismiss();

            switch (msg.what) {
                case 1:
                    break;
                case 0:
                    JSONObject arr = (JSONObject) msg.obj;
                    index = msg.arg1;
                    showListId(arr);
                    break;
                case 2:
                    showNullDialog();
                    break;
            }
        }
    };

    /**
     * Replaced on each orginListId call; only the most recent request's dialog is held.
     */
    private ProgressDialog pd_Orgin;
}
