/*
 * Binds a list of StudyData.StudyInfo entries to list rows, each showing a title, a summary and a
 * two-digit sequence number. A row view is inflated once, and its child views are cached in a
 * ViewHolder kept in the view's tag. Each bind attaches a fresh click listener to the row's
 * button. That listener opens StudyOnlineDetail and passes the entry's study id as the "id" extra.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolin.domain.StudyData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.StudyOnlineDetail;

import java.util.List;

public class StudyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept as passed in and not copied, so getCount and getView always read the list's current
     * contents.
     */
    private List<StudyData.StudyInfo> list;

    public StudyAdapter(Context cont, List<StudyData.StudyInfo> list) {
        this.context = cont;
        this.list = list;
        this.inflater = LayoutInflater.from(cont);
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    /**
     * The id is just the position, so it does not follow an entry if the list is reordered.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row pays for the findViewById lookups. A recycled row gets its
        // cached views back from the tag below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.item_mytask_study_online, null);
            holder.tv_Title = (TextView) convertView.findViewById(R.id.study_online_tv_title);
            holder.tv_Content = (TextView) convertView.findViewById(R.id.study_online_tv_Content);
            holder.tv_Count = (TextView) convertView.findViewById(R.id.study_online_tv_count);
            holder.iv_Bg = (ImageView) convertView.findViewById(R.id.study_online_iv_bottom);
            holder.lay_total = (LinearLayout) convertView.findViewById(R.id.study_online_lay_total);
            holder.lay_Right = (LinearLayout) convertView.findViewById(R.id.study_online_lay_right);
            holder.rel_Input = (RelativeLayout) convertView.findViewById(R.id.study_online_rel_input);
            holder.btn_Cer = (Button) convertView.findViewById(R.id.study_online_btn_jixu);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        holder.btn_Cer.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind, and it captures the final position. A recycled
        // row therefore opens the entry it currently shows, not the one it was first built for.
        holder.btn_Cer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudyOnlineDetail.class);
                intent.putExtra("id", list.get(position).getStudyid());
                context.startActivity(intent);
            }
        });
        // Backgrounds are set again on every bind, so a reused row never keeps a look set for
        // another entry.
        holder.iv_Bg.setBackgroundResource(R.drawable.online_03);
        holder.rel_Input.setBackgroundResource(R.drawable.online_01);
        holder.lay_Right.setBackgroundColor(context.getResources().getColor(R.color.White));
        holder.tv_Title.setText(this.list.get(position).getTitle());
        holder.tv_Content.setText(this.list.get(position).getSummarize());
        // Positions 0 to 8 get a leading zero so the first nine rows read "01" to "09". Position 9
        // shows "10", and position 120 shows "121".
        if (position < 9) {
            holder.tv_Count.setText(new StringBuilder("0").append(position + 1).toString());
        } else {
            holder.tv_Count.setText(new StringBuilder(String.valueOf(position + 1)).toString());
        }
        return convertView;
    }

    /**
     * Holds the row's child views so each inflated row looks them up only once.
     */
    class ViewHolder {
        private Button btn_Cer;
        private ImageView iv_Bg;
        private LinearLayout lay_Right;
        private LinearLayout lay_total;
        private RelativeLayout rel_Input;
        private TextView tv_Content;
        private TextView tv_Count;
        private TextView tv_Title;


        ViewHolder() {
        }
    }
}
