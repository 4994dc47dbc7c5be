/*
 * Binds teacher entries to message-style rows showing a title, a summary and an add time. Each
 * row's round photo is loaded with Glide from HttpIp.ImgPath followed by the entry's picture path.
 * Row views are reused when the list passes one back, but their child views are looked up again on
 * every bind.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.domain.TeacherTestData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.roundedimageview.RoundedImageView;
import com.selnolin.share.HttpIp;

import java.util.List;

public class TeacherInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<TeacherTestData.TTextData> list;

    public TeacherInfoAdapter(Context cont, List<TeacherTestData.TTextData> list) {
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

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is used, so the four findViewById lookups below run on every bind, including
        // for reused rows.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_activity_mine_message, null);
        }
        TextView tv_Title = (TextView) convertView.findViewById(R.id.item_message_name);
        TextView tv_Content = (TextView) convertView.findViewById(R.id.item_message_content);
        TextView tv_Time = (TextView) convertView.findViewById(R.id.item_message_time);
        RoundedImageView iv = (RoundedImageView) convertView.findViewById(R.id.item_message_photo);

        tv_Title.setText(this.list.get(position).getTitle());
        tv_Content.setText(this.list.get(position).getSummary());
        tv_Time.setText(this.list.get(position).getAddtime());

        // The image URL is ImgPath with the picture path appended as-is. The same default drawable
        // shows while loading and on failure. DiskCacheStrategy.ALL caches both the downloaded and
        // the transformed image, and centerCrop fills the view.
        Glide.with(this.context).load(new StringBuilder(String.valueOf(HttpIp.ImgPath)).append(this.list.get(position).getPicture()).toString())
                .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.teacher_moren).placeholder(R.drawable.teacher_moren).into(iv);

        return convertView;
    }
}
