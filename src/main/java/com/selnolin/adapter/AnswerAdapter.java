/*
 * Renders a question's options and marks the ones that the stored answer in Params.answerdata
 * names for the question at index. Each getView call reads that answer and sets check to 1 on the
 * matching option objects in the shared list. It then picks the row icon from the row's own check
 * flag. Marks are only ever set, never cleared, so a flag stays on for as long as the list objects
 * live.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.domain.AnswerData;
import com.selnolin.domain.ZhangJieTiDada;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.Params;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ZhangJieTiDada.QStyleData.QData> list;
    private String qStyle;
    private int index;

    public AnswerAdapter(Context context, List<ZhangJieTiDada.QStyleData.QData> list, String qStyle, int index) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.qStyle = qStyle;
        this.index = index;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_activity_zhangjie_lianxit, null);
        }

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_zhangjie_lianxiti_lay_ti);//外层包裹
        final ImageView rb_Picture = (ImageView) view.findViewById(R.id.item_zhangjie_lianxiti_iv_tu);//选项图片
        final TextView tv_Choice = (TextView) view.findViewById(R.id.item_zhangjie_lianxiti_tv_choice);//选项编号
        final TextView tv_Content = (TextView) view.findViewById(R.id.item_zhangjie_lianxiti_tv_content);//选项内容

        tv_Choice.setText(list.get(i).getItem());
        tv_Content.setText(list.get(i).getExplains());

        Log.i("answer", Params.answerdata + "");

        // For single-choice and true/false questions, the whole items_ids string is compared with
        // each option's item label, and only the first exact match is marked. For example, an
        // answer of "B" marks the option labelled "B". Any other qStyle marks nothing here.
        if (qStyle.equals("单选题") || qStyle.equals("判断题")) {

            for (int z = 0; z < list.size(); z++) {
                if (Params.answerdata.getInfo().get(index).getItems_ids().equals(list.get(z).getItem())) {
                    list.get(z).setCheck(1);
                    break;
                }
            }
        } else if (qStyle.equals("多选题")) {
            // For multiple choice, the commas are stripped and each remaining letter maps to an
            // option by position, from A as option 0 to F as option 5. An answer "A,C" becomes
            // "AC" and marks options 0 and 2. Letters after F match no branch and are ignored.
            for (int z = 0; z < Params.answerdata.getInfo().get(index).getItems_ids().replaceAll(",", "").length(); z++) {
                if (Params.answerdata.getInfo().get(index).getItems_ids().replaceAll(",", "").substring(z, 1 + z).equals("A")) {
                    // If a letter points past the end of the option list, the break ends the whole
                    // loop, so any later letters are skipped as well. For "D,A" with three
                    // options, the loop stops at D and A is never marked.
                    if (list.size() < 1) {
                        break;
                    }
                    list.get(0).setCheck(1);
                } else if (Params.answerdata.getInfo().get(index).getItems_ids().replaceAll(",", "").substring(z, 1 + z).equals("B")) {
                    if (list.size() < 2) {
                        break;
                    }
                    list.get(1).setCheck(1);
                } else if (Params.answerdata.getInfo().get(index).getItems_ids().replaceAll(",", "").substring(z, 1 + z).equals("C")) {
                    if (list.size() < 3) {
                        break;
                    }
                    list.get(2).setCheck(1);
                } else if (Params.answerdata.getInfo().get(index).getItems_ids().replaceAll(",", "").substring(z, 1 + z).equals("D")) {
                    if (list.size() < 4) {
                        break;
                    }
                    list.get(3).setCheck(1);
                } else if (Params.answerdata.getInfo().get(index).getItems_ids().replaceAll(",", "").substring(z, 1 + z).equals("E")) {
                    if (list.size() < 5) {
                        break;
                    }
                    list.get(4).setCheck(1);
                } else if (Params.answerdata.getInfo().get(index).getItems_ids().replaceAll(",", "").substring(z, 1 + z).equals("F")) {
                    if (list.size() < 6) {
                        break;
                    }
                    list.get(5).setCheck(1);
                }
            }
        }

        // The icon reads the flag that the loop above may have just set, so a row shows the stored
        // answer the first time it is drawn.
        if (list.get(i).getCheck() == 1) {//被选中
            rb_Picture.setImageResource(R.drawable.kjsp_ok);//被选中
        } else {//没被选中
            rb_Picture.setImageResource(R.drawable.center_biaoqian_bg);
        }

        return view;
    }

}
