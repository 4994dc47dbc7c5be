/*
 * Shows study records as numbered rows with a title and a summary, each with a button that opens
 * StudyOnlineDetail for that record. Views are recycled through a ViewHolder kept in the tag.
 * Every bind sets the backgrounds and the button again, so a reused row keeps nothing from the row
 * it showed before.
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

import com.selnolin.domain.StudyData.StudyInfo;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.StudyOnlineDetail;

import java.util.List;

public class RecordStudyAdapter2 extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context context;
	private List<StudyInfo> lists;

	public RecordStudyAdapter2(Context context, List<StudyInfo> list_study) {
		this.context = context;
		this.lists = list_study;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the list order and not the study record.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mytask_list_item_record_study, null);
			holder.tv_Title = (TextView) convertView.findViewById(R.id.study_online_tv_title);
			holder.tv_Count = (TextView) convertView.findViewById(R.id.study_online_tv_count);
            holder.tv_Content = (TextView) convertView.findViewById(R.id.study_online_tv_Content);
			holder.iv_Bg = (ImageView) convertView.findViewById(R.id.study_online_iv_bottom);
			holder.lay_Total = (LinearLayout) convertView.findViewById(R.id.study_online_lay_total);
			holder.lay_Right = (LinearLayout) convertView.findViewById(R.id.study_online_lay_right);
			holder.rel_Input = (RelativeLayout) convertView.findViewById(R.id.study_online_rel_input);
            holder.btn_Cer = (Button) convertView.findViewById(R.id.study_online_btn_jixu);
			convertView.setTag(holder);
		}
		// The holder is read back from the tag for both new and recycled views.
		holder = (ViewHolder) convertView.getTag();

		holder.tv_Title.setText(lists.get(position).getTitle());
        holder.tv_Content.setText(lists.get(position).getSummarize());
        // Numbers start at 1 and are padded to two digits below 10: position 0 shows "01",
        // position 8 shows "09" and position 9 shows "10".
        if (position < 9){
			holder.tv_Count.setText("0"+(position + 1) );
		}else {
			holder.tv_Count.setText((position + 1)+"" );
		}
		holder.iv_Bg.setBackgroundResource(R.drawable.online_03);
		holder.rel_Input.setBackgroundResource(R.drawable.online_01);
		holder.lay_Right.setBackgroundColor(context.getResources().getColor(R.color.White));
        holder.btn_Cer.setVisibility(View.VISIBLE);
        // The listener captures this bind's position, so a recycled button opens the record its
        // row now shows.
        holder.btn_Cer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudyOnlineDetail.class);
                // The detail screen gets the record's study id under "id".
                intent.putExtra("id",lists.get(position).getStudyid());
                context.startActivity(intent);
            }
        });

		return convertView;
	}

	class ViewHolder {
		private TextView tv_Title;
		private TextView tv_Count;
		private TextView tv_Content;
		private ImageView iv_Bg;
		private LinearLayout lay_Total;
		private LinearLayout lay_Right;
		private RelativeLayout rel_Input;
        private Button btn_Cer;
	}
}
