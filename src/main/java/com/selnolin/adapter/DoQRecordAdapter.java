/*
 * Shows a list of practice records as rows with a title, a time, subjective and objective scores,
 * a continue-or-redo button and a link to view results. The view link calls orginData, which opens
 * AnswerActivity with extras chosen by the record's itemid. The button opens TestPaperDetail
 * directly for itemid "1" or "2", or WuNetActivity when isNet is false. Any other itemid goes to
 * orginListid, which shows pd_Orgin, queries the Question.questionRecord service on a worker
 * thread and posts the reply to handler_Orgin. The handler closes the dialog, stores the row in
 * index and calls showListId, which opens the exercise or mock screen.
 */
package com.selnolin.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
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
 * A ListView drives this BaseAdapter through getCount, getItem and getView; each row's id is
 * simply its position in list.
 */
public class DoQRecordAdapter extends BaseAdapter {

    private Context context;
    private List<DoQRecord.DoData> list;
    private LayoutInflater inflater;
    /**
     * Row whose record request last succeeded; the handler writes it just before showListId reads
     * it.
     */
    private int index;
    private int checktype;
    /**
     * Fixed at construction; when false, itemid "1" and "2" clicks open WuNetActivity instead of
     * the paper.
     */
    private boolean isNet;

    public DoQRecordAdapter(Context context, List<DoQRecord.DoData> list, int checktype, boolean isNet) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.checktype = checktype;
        this.isNet = isNet;
    }

    //0：成功 1：无返回 2：接口返回错误
    private Handler handler_Orgin = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closing the progress dialog comes before the switch so that every reply code,
            // including 1, ends the wait.
            if (pd_Orgin.isShowing())
                pd_Orgin.dismiss();
            switch (msg.what) {
                case 1:
                    break;
                case 0:
                    JSONObject arr = (JSONObject) msg.obj;
                    // showListId takes the row from this field rather than a parameter, so index
                    // has to be set before the call.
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
     * Created anew by each orginListid call; the handler dereferences it, so messages should only
     * come from a request that created it.
     */
    private ProgressDialog pd_Orgin;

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
        // Only a newly inflated row gets a ViewHolder; a recycled row already carries one in its
        // tag and skips the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_zuoti_jilu, null);

            ViewHolder holder = new ViewHolder();
            holder.tv_Title = (TextView) convertView.findViewById(R.id.item_zuoti_jilu_tv_Title);
            holder.tv_Date = (TextView) convertView.findViewById(R.id.item_zuoti_jilu_tv_date);
            holder.btn_Do = (TextView) convertView.findViewById(R.id.item_zuoti_jilu_btn_do);
            holder.tv_ZhuGuan = (TextView) convertView.findViewById(R.id.item_zuoti_zhuguan);
            holder.tv_KengGuan = (TextView) convertView.findViewById(R.id.item_zuoti_keguan);
            holder.tv_Check = (TextView) convertView.findViewById(R.id.item_zuoti_check);

            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tv_Title.setText(list.get(position).getTitle());
        holder.tv_Date.setText(list.get(position).getTest_time());
        holder.tv_ZhuGuan.setText("主观题：" + list.get(position).getZg_score() + "分");
        holder.tv_KengGuan.setText("客观题：" + list.get(position).getKg_score() + "分");

        // finish "1" labels the button continue and hides the view link; any other value labels it
        // redo and shows the link, e.g. finish "0" gives redo plus view.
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
                checktype = 1;
                orginData(position);
            }
        });

        //继续或重做
        holder.btn_Do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checktype = 1;
                // Papers of itemid "1" or "2" need no server lookup: sectionid goes as a String
                // under "mnid" and itemid as an Integer under "question".
                if (list.get(position).getItemid().equals("1") || list.get(position).getItemid().equals("2")) {
                    if (!isNet) {
                        context.startActivity(new Intent(context, WuNetActivity.class));
                    } else {
                        Intent intent = new Intent(context, TestPaperDetail.class);
                        intent.putExtra("mnid", list.get(position).getSectionid());
                        intent.putExtra("question", Integer.valueOf(list.get(position).getItemid()));
                        context.startActivity(intent);
                    }
                } else {
                    // Other itemids need a listid from the server before a screen can open, so the
                    // request runs first.
                    orginListid(position);
                }
            }
        });

        return convertView;
    }

    //打开该记录的答题结果
    protected void orginData(int index) {
        Intent intent = new Intent(context, AnswerActivity.class);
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

        // Every branch shares these two extras; listid comes from the record's own id, not from
        // the server.
        intent.putExtra("answer", "result");
        intent.putExtra("listid",Integer.valueOf(list.get(index).getId()));
        context.startActivity(intent);
    }

    //没有详情内容的提示
    protected void showNullDialog() {
        View view = View.inflate(context, R.layout.setting_data_dialog, null);
        // The dialog is shown before its window content is set, so the inflated layout replaces
        // the default AlertDialog content; touching outside does not close it, only the sure
        // button does.
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setContentView(view);
        TextView tv_Cancel = (TextView) view.findViewById(R.id.sure);
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //获取做题记录的listid
    protected void orginListid(final int position) {
        // The dialog is created and shown on the calling thread before the worker starts, so it
        // exists before any reply can reach the handler.
        pd_Orgin = new ProgressDialog(context);
        pd_Orgin.setMessage("获取数据中...");
        pd_Orgin.show();

        new Thread() {
            @Override
            public void run() {
                try {

                    // testid is the sectionid, or the zid when sectionid is empty, e.g. sectionid
                    // "" and zid "7" send testid "7"; typeid is the record's itemid and uid comes
                    // from the stored "id" preference.
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Question.questionRecord");
                    params.put("uid", PreferencesUtils.getString(context, "id"));
                    params.put("typeid", list.get(position).getItemid());

                    if (!TextUtils.isEmpty(list.get(position).getSectionid())) {
                        params.put("testid", list.get(position).getSectionid());
                    } else {
                        params.put("testid", list.get(position).getZid());
                    }
                    Log.i("params", params + "");
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                    // An empty reply posts code 1, which only closes the progress dialog.
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Orgin.sendEmptyMessage(1);
                    } else {
                        // The row travels with the reply in arg1 and is stored in index on the
                        // handler's thread.
                        JSONObject job = new JSONObject(jsonStr);
                        JSONObject json = job.getJSONObject("data");
                        // A code of "0" inside data posts the info object with code 0; any other
                        // code posts code 2, which shows the fixed notice layout.
                        if (json.getString("code").toString().equals("0")) {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.arg1 = position;
                            message.obj = json.getJSONObject("info");
                            handler_Orgin.sendMessage(message);

                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = json.getString("msg");
                            handler_Orgin.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    handler_Orgin.sendEmptyMessage(1);
                }
            }
        }.start();

    }

    /**
     * Reads the row from index; itemid "4" opens ExceciseQuestion with studyid from sectionid, "3"
     * opens MoNiQuestion with zid and, when present, sectionid, and any other itemid opens
     * nothing. In both cases listid is parsed from the reply, e.g. {"listid":"55"} gives 55.
     */
    protected void showListId(JSONObject arr) {
        try {

            if (list.get(index).getItemid().equals("4")) {
                Intent intent = new Intent();
                intent.setClass(context, ExceciseQuestion.class);
                intent.putExtra("studyid",Integer.valueOf(list.get(index).getSectionid()));
                intent.putExtra("listid", Integer.valueOf(arr.getString("listid")));
                context.startActivity(intent);
            } else if (list.get(index).getItemid().equals("3")) {
                Intent intent = new Intent();
                intent.setClass(context, MoNiQuestion.class);
                intent.putExtra("question", 3);
                intent.putExtra("listid",Integer.valueOf(arr.getString("listid")));
                intent.putExtra("zid",Integer.valueOf(list.get(index).getZid()));
                Log.i("id",list.get(index).getSectionid());
                if (!TextUtils.isEmpty(list.get(index).getSectionid()))
                    intent.putExtra("sectionid", Integer.valueOf(list.get(index).getSectionid()));
                context.startActivity(intent);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a row's views in its tag so each inflated row is searched only once.
     */
    public class ViewHolder {
        TextView tv_Title;
        TextView tv_Date;
        TextView btn_Do;
        TextView tv_ZhuGuan;
        TextView tv_KengGuan;
        TextView tv_Check;
    }
}
