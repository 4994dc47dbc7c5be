/*
 * Binds a list of video entries to rows that show title, teacher, level text, a free badge, a
 * cover image and a five-star level rating. getView inflates a row only when no recycled view is
 * given, caches its child views in a ViewHolder tag, and then rebinds every field from the entry
 * at that position. Because rows are recycled, each binding step sets both outcomes of its
 * condition (visible or gone, loaded image or fallback, lit or unlit star) so nothing from an
 * earlier row remains. The list is read but never changed here.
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

public class LookVideoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LookVideoData.LookVideoInfo> list;

    /**
     * The list is held by reference and read on each call, so the caller needs to call
     * notifyDataSetChanged after changing it.
     */
    public LookVideoAdapter(Context context, List<LookVideoData.LookVideoInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        // Views are looked up only once per inflated row; later calls with a recycled convertView
        // reuse the holder stored in its tag.
        if (convertView == null) {
            // Inflating with a null parent means layout parameters declared on the item's root
            // element are not applied.
            convertView = inflater.inflate(R.layout.item_task_kejian_shipin, null);
            ViewHolder mViewHolder = new ViewHolder();
            mViewHolder.tv_Title = (TextView) convertView.findViewById(R.id.tv_timu1);
            mViewHolder.tv_Teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
            mViewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            mViewHolder.tv_Grade = (TextView) convertView.findViewById(R.id.tv_score);
            mViewHolder.tv_Free = (TextView) convertView.findViewById(R.id.tv_free);
            mViewHolder.iv_Star01 = (ImageView) convertView.findViewById(R.id.start1);
            mViewHolder.iv_Star02 = (ImageView) convertView.findViewById(R.id.start2);
            mViewHolder.iv_Star03 = (ImageView) convertView.findViewById(R.id.start3);
            mViewHolder.iv_Star04 = (ImageView) convertView.findViewById(R.id.start4);
            mViewHolder.iv_Star05 = (ImageView) convertView.findViewById(R.id.start5);
            mViewHolder.iv_Photo = (ImageView) convertView.findViewById(R.id.imv_video);
            mViewHolder.btn_Study = (TextView) convertView.findViewById(R.id.btu_startlearn);
            convertView.setTag(mViewHolder);
        }

        // The tag holds a ViewHolder here, set either just above or when this recycled view was
        // first inflated.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tv_Title.setText(list.get(position).getTitle());
        holder.tv_Teacher.setText("主讲老师：" + list.get(position).getTeacher());
        // The level text is shown as it is; the stars below are derived from the same string.
        holder.tv_Grade.setText(list.get(position).getLevel());
        // The price view is hidden in every row; only the free badge reflects the price.
        holder.tv_money.setVisibility(View.GONE);

        // The badge shows only for the exact string "0.00", so "0" or "0.0" count as paid, and a
        // null price throws NullPointerException.
        if (list.get(position).getPrice().equals("0.00")) {
            holder.tv_Free.setVisibility(View.VISIBLE);
        } else {
            holder.tv_Free.setVisibility(View.GONE);
        }

        if (list.get(position).getV_logo() != null) {
            // The cover URL is HttpIp.ImgPath joined with the logo path; video_moren shows while
            // loading and on failure, and the image is center-cropped and cached on disk in all
            // forms.
            Glide.with(context).load(HttpIp.ImgPath + list.get(position).getV_logo())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .error(R.drawable.video_moren).placeholder(R.drawable.video_moren)
                    .into(holder.iv_Photo);
        } else {
            // Clearing cancels a load still pending from the row this view showed before, so it
            // cannot later overwrite the fallback icon.
            Glide.clear(holder.iv_Photo);
            holder.iv_Photo.setImageResource(me.nereo.multiimageselector.R.drawable.ic_launcher);
        }
        // 题目难度
        if (Math.ceil(Double.parseDouble(list.get(position).getLevel())) == 1) {

            // The level is parsed as a double and rounded up, so "2.3" lights three stars. A value
            // that rounds below 1 lights none, and one above 5 lights all five. A
            // non-numeric level throws NumberFormatException.
            holder.iv_Star01.setImageResource(R.drawable.star_01);
            holder.iv_Star02.setImageResource(R.drawable.star_02);
            holder.iv_Star03.setImageResource(R.drawable.star_02);
            holder.iv_Star04.setImageResource(R.drawable.star_02);
            holder.iv_Star05.setImageResource(R.drawable.star_02);

        } else if (Math.ceil(Double.parseDouble(list.get(position).getLevel())) == 2) {

            // Every branch sets all five images because a recycled row may still show a previous
            // row's rating; a level of "3" gives star_01 on the first three and star_02 on the
            // last two.
            holder.iv_Star01.setImageResource(R.drawable.star_01);
            holder.iv_Star02.setImageResource(R.drawable.star_01);
            holder.iv_Star03.setImageResource(R.drawable.star_02);
            holder.iv_Star04.setImageResource(R.drawable.star_02);
            holder.iv_Star05.setImageResource(R.drawable.star_02);

        } else if (Math.ceil(Double.parseDouble(list.get(position).getLevel())) == 3) {

            holder.iv_Star01.setImageResource(R.drawable.star_01);
            holder.iv_Star02.setImageResource(R.drawable.star_01);
            holder.iv_Star03.setImageResource(R.drawable.star_01);
            holder.iv_Star04.setImageResource(R.drawable.star_02);
            holder.iv_Star05.setImageResource(R.drawable.star_02);

        } else if (Math.ceil(Double.parseDouble(list.get(position).getLevel())) == 4) {

            holder.iv_Star01.setImageResource(R.drawable.star_01);
            holder.iv_Star02.setImageResource(R.drawable.star_01);
            holder.iv_Star03.setImageResource(R.drawable.star_01);
            holder.iv_Star04.setImageResource(R.drawable.star_01);
            holder.iv_Star05.setImageResource(R.drawable.star_02);

        } else if (Math.ceil(Double.parseDouble(list.get(position).getLevel())) >= 5) {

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
        // The same view object is returned whether new or recycled, and the list view reuses it
        // for later positions.
        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflation and stored as the row's tag, so
     * rebinding skips findViewById.
     */
    public class ViewHolder {
        //标题
        private TextView tv_Title;
        //老师
        private TextView tv_Teacher;
        //等级
        private TextView tv_Grade;
        //价格
        private TextView tv_money;
        //免费
        private TextView tv_Free;
        //按钮
        private TextView btn_Study;
        //视频图片
        private ImageView iv_Photo;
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
