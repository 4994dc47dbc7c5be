/*
 * Fills list rows for video entries from the mytask layout with title, teacher, level, a free
 * marker, a cover picture and a five-star rating derived from the level. A row is inflated only
 * when the list view passes no view to recycle; its children are found once and kept in a
 * ViewHolder set as the view's tag. Every later call rebinds all fields from lists at the given
 * position, setting each view in both directions of its condition so values left by an earlier
 * entry are overwritten. The adapter only reads the list.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.domain.LookVideoData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;

import java.util.List;

public class LookVideoAdapter2 extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<LookVideoData.LookVideoInfo> lists;

    /**
     * list_Video is stored without copying and read on every call; changes to it appear after
     * notifyDataSetChanged.
     */
    public LookVideoAdapter2(Context context, List<LookVideoData.LookVideoInfo> list_Video) {
        lists = list_Video;
        mContext = context;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only a null convertView leads to inflation and findViewById lookups; a recycled view
        // keeps the holder already attached to it.
        if (convertView == null) {
            // No parent is passed to inflate, so layout attributes on the item's root element are
            // dropped.
            convertView = mInflater.inflate(R.layout.mytask_list_item_kejian_video, null);
            ViewHolder mViewHolder = new ViewHolder();
            mViewHolder.tv_Title = (TextView) convertView.findViewById(R.id.tv_mytask_title);
            mViewHolder.tv_Teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
            mViewHolder.tv_Grade = (TextView) convertView.findViewById(R.id.tv_score);
            mViewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_money);
            mViewHolder.tv_Free = (TextView) convertView.findViewById(R.id.tv_free);
            mViewHolder.btn_Study = (TextView) convertView.findViewById(R.id.btn_startlearn);
            mViewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.imv_video);
            mViewHolder.iv_Star01 = (ImageView) convertView.findViewById(R.id.start1);
            mViewHolder.iv_Star02 = (ImageView) convertView.findViewById(R.id.start2);
            mViewHolder.iv_Star03 = (ImageView) convertView.findViewById(R.id.start3);
            mViewHolder.iv_Star04 = (ImageView) convertView.findViewById(R.id.start4);
            mViewHolder.iv_Star05 = (ImageView) convertView.findViewById(R.id.start5);

            convertView.setTag(mViewHolder);
        }

        // The tag is a ViewHolder in both paths: set just above for a new row, or earlier when the
        // recycled row was created.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tv_Title.setText(lists.get(position).getTitle());
        holder.tv_Teacher.setText("主讲老师:" + lists.get(position).getTeacher());
        holder.tv_Grade.setText(lists.get(position).getLevel());
        // The price text is hidden in all rows; whether an entry costs anything shows only through
        // the free marker.
        holder.tv_price.setVisibility(View.GONE);

        // This is an exact string match, so "0.00" shows the marker while "0" or "0.0" hide it,
        // and a null price throws NullPointerException.
        if (lists.get(position).getPrice().equals("0.00")) {
            holder.tv_Free.setVisibility(View.VISIBLE);
        } else {
            holder.tv_Free.setVisibility(View.GONE);
        }

        if (lists.get(position).getV_logo() != null) {
            // The cover is loaded from HttpIp.ImgPath plus the logo path, center-cropped and
            // cached on disk, with moren as both the loading and the error image.
            Glide.with(mContext).load(HttpIp.ImgPath + lists.get(position).getV_logo())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .error(R.drawable.moren).placeholder(R.drawable.moren)
                    .into(holder.iv_photo);
        } else {
            // Cancels any Glide request still bound to this recycled view before setting the
            // launcher icon, so a late load for an earlier entry cannot replace it.
            Glide.clear(holder.iv_photo);
            holder.iv_photo.setImageResource(me.nereo.multiimageselector.R.drawable.ic_launcher);
        }
        // 题目难度
        if (Math.ceil(Double.parseDouble(lists.get(position).getLevel())) == 1) {

            // The level is rounded up before matching, so "4.1" shows five stars. Levels rounding
            // above 5 show five stars, other levels show none, and non-numeric text throws
            // NumberFormatException.
            holder.iv_Star01.setImageResource(R.drawable.star_01);
            holder.iv_Star02.setImageResource(R.drawable.star_02);
            holder.iv_Star03.setImageResource(R.drawable.star_02);
            holder.iv_Star04.setImageResource(R.drawable.star_02);
            holder.iv_Star05.setImageResource(R.drawable.star_02);


        } else if (Math.ceil(Double.parseDouble(lists.get(position).getLevel())) == 2) {

            // All five stars are set in each branch since a recycled row may carry another entry's
            // stars; for level "2" the first two get star_01 and the other three star_02.
            holder.iv_Star01.setImageResource(R.drawable.star_01);
            holder.iv_Star02.setImageResource(R.drawable.star_01);
            holder.iv_Star03.setImageResource(R.drawable.star_02);
            holder.iv_Star04.setImageResource(R.drawable.star_02);
            holder.iv_Star05.setImageResource(R.drawable.star_02);

        } else if (Math.ceil(Double.parseDouble(lists.get(position).getLevel())) == 3) {

            holder.iv_Star01.setImageResource(R.drawable.star_01);
            holder.iv_Star02.setImageResource(R.drawable.star_01);
            holder.iv_Star03.setImageResource(R.drawable.star_01);
            holder.iv_Star04.setImageResource(R.drawable.star_02);
            holder.iv_Star05.setImageResource(R.drawable.star_02);

        } else if (Math.ceil(Double.parseDouble(lists.get(position).getLevel())) == 4) {

            holder.iv_Star01.setImageResource(R.drawable.star_01);
            holder.iv_Star02.setImageResource(R.drawable.star_01);
            holder.iv_Star03.setImageResource(R.drawable.star_01);
            holder.iv_Star04.setImageResource(R.drawable.star_01);
            holder.iv_Star05.setImageResource(R.drawable.star_02);

        } else if (Math.ceil(Double.parseDouble(lists.get(position).getLevel())) >= 5) {

            holder.iv_Star01.setImageResource(R.drawable.star_01);
            holder.iv_Star02.setImageResource(R.drawable.star_01);
            holder.iv_Star03.setImageResource(R.drawable.star_01);
            holder.iv_Star04.setImageResource(R.drawable.star_01);
            holder.iv_Star05.setImageResource(R.drawable.star_01);
        } else {

            holder.iv_Star01.setImageResource(R.drawable.star_02);
            holder.iv_Star02.setImageResource(R.drawable.star_02);
            holder.iv_Star03.setImageResource(R.drawable.star_02);
            holder.iv_Star04.setImageResource(R.drawable.star_02);
            holder.iv_Star05.setImageResource(R.drawable.star_02);
        }
        // Returns the bound row, whether it was new or recycled.
        return convertView;
    }

    /**
     * Per-row cache of child views, filled once at inflation, so rebinding reads these fields
     * instead of searching the view tree.
     */
    class ViewHolder {
        //标题
        private TextView tv_Title;
        //老师
        private TextView tv_Teacher;
        //等级
        private TextView tv_Grade;
        //价格
        private TextView tv_price;
        //免费
        private TextView tv_Free;
        //按钮
        private TextView btn_Study;
        //图片
        private ImageView iv_photo;
        //星星1
        private ImageView iv_Star01;
        //星星2
        private ImageView iv_Star02;
        //星星3
        private ImageView iv_Star03;
        //星星4
        private ImageView iv_Star04;
        //星星5
        private ImageView iv_Star05;
    }
}
