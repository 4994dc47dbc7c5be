/*
 * Binds recommended videos to rows showing title, teacher, price, amount, a score ending in "分"
 * and a cover loaded by Glide. A "free" tag appears only when the price parses to zero. The first
 * N of five star images use star_01, where N is the score rounded up. Rows are inflated once with
 * a cached ViewHolder, while the star views are looked up on every bind.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.domain.TuiJianData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;

import java.util.List;

public class TuiJianVideoAdapter extends BaseAdapter {
    private Context context;
    private List<TuiJianData.TuiJianInfo.TuiJianVideo> list;

    /**
     * Caches a video row's text views and cover image. The five star views are not part of it.
     */
    public class ViewHolder {
        private TextView amount;
        private ImageView imv_video;
        private TextView price;
        private TextView tv_Free;
        private TextView tv_score;
        private TextView tv_teacher;
        private TextView tv_title;


    }
    public TuiJianVideoAdapter(Context cont, List<TuiJianData.TuiJianInfo.TuiJianVideo> list) {
        this.context = cont;
        this.list = list;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates through View.inflate with the stored context, so no LayoutInflater field is
            // needed.
            convertView = View.inflate(this.context, R.layout.item_tuijian_kejian_shipin, null);
            holder.imv_video = (ImageView) convertView.findViewById(R.id.imv_video);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_tuijian_title);
            holder.tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
            holder.price = (TextView) convertView.findViewById(R.id.tv_tuijian_videoprice);
            holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tv_Free = (TextView) convertView.findViewById(R.id.tv_free);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        convertView.setBackgroundResource(R.drawable.list_item_selector);
        // The star views are not cached in the holder, so they are found again on every bind.
        ImageView star1 = (ImageView) convertView.findViewById(R.id.start1);
        ImageView star2 = (ImageView) convertView.findViewById(R.id.start2);
        ImageView star3 = (ImageView) convertView.findViewById(R.id.start3);
        ImageView star4 = (ImageView) convertView.findViewById(R.id.start4);
        ImageView star5 = (ImageView) convertView.findViewById(R.id.start5);
        // The level is parsed and rounded up: "3.2" gives 4, "4.0" gives 4 and "0" gives 0. A null
        // or non-numeric level throws out of getView.
        int starLevel = (int) Math.ceil(Double.parseDouble(this.list.get(position).level));
        holder.tv_title.setText(this.list.get(position).title);
        // The score keeps the raw level text with "分" appended, so "4.5" shows as "4.5分".
        holder.tv_score.setText(new StringBuilder(String.valueOf(this.list.get(position).level)).append("分").toString());
        holder.tv_teacher.setText(this.list.get(position).teacher);
        holder.price.setText(this.list.get(position).price);
        holder.amount.setText(this.list.get(position).amount);

        // Any price that parses to zero, such as "0" or "0.00", shows the free tag. The GONE
        // branch matters because a reused row may still show the tag from a free video. A
        // non-numeric price throws here.
        if (Double.parseDouble(this.list.get(position).price) == 0) {
            holder.tv_Free.setVisibility(View.VISIBLE);
        } else {
            holder.tv_Free.setVisibility(View.GONE);
        }

        // The cover URL is ImgPath plus v_logo, with the default video image used while loading
        // and on failure.
        Glide.with(this.context).load(new StringBuilder(String.valueOf(HttpIp.ImgPath)).append(this.list.get(position).v_logo).toString()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop().error(R.drawable.video_moren).placeholder(R.drawable.video_moren).into(holder.imv_video);
        // The first starLevel stars get star_01 and the rest star_02, so 4.2 rounds to 5 and fills
        // all five stars. A level outside 0 to 5 matches no case, and the stars keep whatever
        // backgrounds the reused row last had.
        switch (starLevel) {
            // A zero level leaves all five stars as star_02.
            case 0:
                star1.setBackgroundResource(R.drawable.star_02);
                star2.setBackgroundResource(R.drawable.star_02);
                star3.setBackgroundResource(R.drawable.star_02);
                star4.setBackgroundResource(R.drawable.star_02);
                star5.setBackgroundResource(R.drawable.star_02);
                break;
            case 1:
                star1.setBackgroundResource(R.drawable.star_01);
                star2.setBackgroundResource(R.drawable.star_02);
                star3.setBackgroundResource(R.drawable.star_02);
                star4.setBackgroundResource(R.drawable.star_02);
                star5.setBackgroundResource(R.drawable.star_02);
                break;
            case 2:
                star1.setBackgroundResource(R.drawable.star_01);
                star2.setBackgroundResource(R.drawable.star_01);
                star3.setBackgroundResource(R.drawable.star_02);
                star4.setBackgroundResource(R.drawable.star_02);
                star5.setBackgroundResource(R.drawable.star_02);
                break;
            case 3:
                star1.setBackgroundResource(R.drawable.star_01);
                star2.setBackgroundResource(R.drawable.star_01);
                star3.setBackgroundResource(R.drawable.star_01);
                star4.setBackgroundResource(R.drawable.star_02);
                star5.setBackgroundResource(R.drawable.star_02);
                break;
            case 4:
                star1.setBackgroundResource(R.drawable.star_01);
                star2.setBackgroundResource(R.drawable.star_01);
                star3.setBackgroundResource(R.drawable.star_01);
                star4.setBackgroundResource(R.drawable.star_01);
                star5.setBackgroundResource(R.drawable.star_02);
                break;
            // A level from above 4 up to 5 fills every star.
            case 5:
                star1.setBackgroundResource(R.drawable.star_01);
                star2.setBackgroundResource(R.drawable.star_01);
                star3.setBackgroundResource(R.drawable.star_01);
                star4.setBackgroundResource(R.drawable.star_01);
                star5.setBackgroundResource(R.drawable.star_01);
                break;
        }
        return convertView;
    }
}
