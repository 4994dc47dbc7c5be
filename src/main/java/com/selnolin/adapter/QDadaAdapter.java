/*
 * Lists the answer options of one exercise question and records the user's choice in the shared
 * map Params.answer, keyed by the question's index as a string. For single-choice (单选题) and
 * true/false (判断题) questions, a tap selects only that option, or clears it if it was already
 * selected. For multiple-choice (多选题) questions, taps toggle options and the key maps to a
 * StringBuffer of the chosen items in tap order. Each QData's check flag drives how the radio
 * button looks, and notifyDataSetChanged redraws the rows after every tap.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnolin.domain.ZhangJieTiDada.QStyleData.QData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.Params;

import java.util.List;

public class QDadaAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<QData> list;
    /**
     * Compared against the three question-type labels; any other value gives the rows no click
     * listener.
     */
    private String qStyle;
    /**
     * Used as the answer key in string form, so index 3 stores under "3".
     */
    private int index;

    public QDadaAdapter(Context context, List<QData> list, String qStyle, int index) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.qStyle = qStyle;
        this.index = index;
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
     * One buffer serves all rows of this adapter and holds multiple-choice picks in tap order. The
     * map stores this same object, so later taps also change the stored answer.
     */
    StringBuffer buffer = new StringBuffer();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_activity_zhangjie_lianxit, null);
        }
        LinearLayout lay_Ti = (LinearLayout) convertView.findViewById(R.id.item_zhangjie_lianxiti_lay_ti);
        RadioButton rb_Picture = (RadioButton) convertView.findViewById(R.id.item_zhangjie_lianxiti_iv_tu);
        TextView tv_Choice = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_choice);
        TextView tv_Content = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_content);

        tv_Choice.setText(list.get(position).getItem());
        tv_Content.setText(list.get(position).getExplains());

        // A new listener is set on each bind, so a recycled row acts on the position it shows now.
        if (qStyle.equals("单选题")) {
            lay_Ti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: options A, B and C with A checked, and B tapped, give A=0, B=1,
                    // C=0, and the answer becomes B's item.
                    for (int i = 0; i < list.size(); i++) {
                        if (i == position) {
                            if (list.get(i).getCheck() == 1) {
                                list.get(i).setCheck(0);
                                // The answer is blanked only if the key exists, so a question that
                                // was never answered gets no empty entry.
                                if (Params.answer.containsKey("" + index)) {
                                    Params.answer.put("" + index, "");
                                    Log.i("answer-", "" + Params.answer);
                                }
                            } else {
                                list.get(i).setCheck(1);
                                Params.answer.put("" + index, list.get(position).getItem());
                                Log.i("answer", "" + Params.answer);
                            }
                        } else {
                            list.get(i).setCheck(0);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        } else if (qStyle.equals("判断题")) {
            lay_Ti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < list.size(); i++) {
                        if (i == position) {
                            if (list.get(i).getCheck() == 1) {
                                list.get(i).setCheck(0);
                                if (Params.answer.containsKey("" + index)) {
                                    Params.answer.put("" + index, "");
                                }
                            } else {
                                list.get(i).setCheck(1);

                                // Selecting one option overwrites the stored answer, so only one
                                // choice is ever kept.
                                Params.answer.put("" + index, list.get(position).getItem());
                            }
                        } else {
                            list.get(i).setCheck(0);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        } else if (qStyle.equals("多选题")) {
            lay_Ti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).getCheck() == 1) {
                        list.get(position).setCheck(0);
                        // remove the unchecked choice itself, not just the last one appended
                        String choice = String.valueOf(list.get(position).getItem());
                        // indexOf finds the first match, so with picks "A" then "C" stored as
                        // "AC", unchecking A leaves "C".
                        int start = buffer.indexOf(choice);
                        if (start >= 0) {
                            buffer.delete(start, start + choice.length());
                        }
                        Log.i("buf", ""+buffer);
                    } else {
                        list.get(position).setCheck(1);
                        buffer.append(list.get(position).getItem());
                        Log.i("buf", ""+buffer);
                    }
                    notifyDataSetChanged();
                    // The buffer is stored after every toggle, so once all picks are cleared the
                    // key maps to an empty buffer.
                    Params.answer.put("" + index, buffer);
                }
            });
        }


        // A check of 0 shows the option as unselected, and any other value shows it as selected.
        if (list.get(position).getCheck() == 0) {// 未选中の item
            rb_Picture.setSelected(false);
            rb_Picture.setBackgroundResource(R.drawable.center_biaoqian_bg);
        } else {
            rb_Picture.setSelected(true);
            rb_Picture.setBackgroundResource(R.drawable.kjsp_ok);
        }

        return convertView;
    }
}
