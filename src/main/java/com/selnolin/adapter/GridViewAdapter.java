/*
 * Shows each question type in a list as a fixed-size, text-only radio button, and when one is
 * tapped marks only that one. Selection lives in the check flag on the shared TypeData items, not
 * in the views. A tap clears every flag, marks the tapped item, stores a numeric "qtype"
 * preference for it, and calls notifyDataSetChanged so every button is rebuilt with the selected
 * or unselected style.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.selnolin.domain.QuestionType;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private List<QuestionType.TypeData> list;

    public GridViewAdapter(Context context, int[] path, String[] title,
                           int grid) {
    }

    /**
     * The list is kept by reference, and the click handler changes its items' check flags in
     * place, so the caller sees the selection on the same objects.
     */
    public GridViewAdapter(Context context, List<QuestionType.TypeData> list) {
        this.context = context;
        this.list = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new RadioButton is built on every call and convertView is ignored, so no per-row state
        // carries over between calls; all appearance comes from the item's fields.
        RadioButton rb = new RadioButton(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(CommonUtil.dip2px(
                context, 90), CommonUtil.dip2px(context, 30));

        rb.setLayoutParams(params);
        // A transparent ColorDrawable replaces the radio circle, leaving only the text and the
        // background drawable to show state.
        rb.setButtonDrawable(new ColorDrawable(0));
        rb.setText(list.get(position).getQ_name());
        rb.setGravity(Gravity.CENTER);
        rb.setPadding(CommonUtil.dip2px(context, 10), CommonUtil.dip2px(context, 5),
                CommonUtil.dip2px(context, 10), CommonUtil.dip2px(context, 5));
        // position is final so the listener keeps the row it was created for.
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing every flag first means that after the click only the tapped item has
                // check 1, whatever was marked before.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setCheck(0);
                }
                for (int i = 0; i < list.size(); i++) {
                    if (i == position) {
                        list.get(i).setCheck(1);
                        // The three fixed names map to 1, 2 and 3; any other type stores its id
                        // parsed as an int, so an id of "7" gives qtype 7 and a non-numeric id
                        // throws NumberFormatException.
                        if (list.get(i).getQ_name().equals("单选题")) {
                            PreferencesUtils.putInt(context, "qtype", 1);
                        } else if (list.get(i).getQ_name().equals("多选题")) {
                            PreferencesUtils.putInt(context, "qtype", 2);
                        } else if (list.get(i).getQ_name().equals("判断题")) {
                            PreferencesUtils.putInt(context, "qtype", 3);
                        } else {
                            PreferencesUtils.putInt(context, "qtype", Integer.valueOf(list.get(position).getId()));
                        }
                    } else {
                        list.get(i).setCheck(0);
                    }
                }
                // Redraws every row so the previous selection loses its highlight and the new one
                // gains it.
                notifyDataSetChanged();
            }
        });
        // Style and background follow the check flag: 1 selects the Tv12w style with sx_01, and
        // any other value selects the Font12b style with sx_02.
        if (list.get(position).getCheck() == 1) {
            rb.setTextAppearance(context, R.style.Tv12w_Style);
            rb.setBackgroundResource(R.drawable.sx_01);
        } else {
            rb.setTextAppearance(context, R.style.Font12b_Style);
            rb.setBackgroundResource(R.drawable.sx_02);
        }
        return rb;
    }

}
