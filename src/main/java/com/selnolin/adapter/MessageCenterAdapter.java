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
import com.selnolin.domain.MessageCenterData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.DateUtils;
import com.whh.view.CircularImage;

import java.util.List;

/**
 * Message list rows showing title, content, a read marker, the sender logo and the send time.
 */
public class MessageCenterAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MessageCenterData.MessageCenterInfo> list;

    public MessageCenterAdapter(Context context, List<MessageCenterData.MessageCenterInfo> list) {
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
        // The layout is inflated only when no view is recycled. The holder tag keeps the looked-up
        // views for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_center, null);
            ViewHolder mViewHolder = new ViewHolder();
            mViewHolder.iv_Logo = (CircularImage) convertView.findViewById(R.id.item_message_center_photo);
            mViewHolder.tv_Title = (TextView) convertView.findViewById(R.id.item_message_center_title);
            mViewHolder.tv_Content = (TextView) convertView.findViewById(R.id.item_message_center_content);
            mViewHolder.tv_Conunt = (TextView) convertView.findViewById(R.id.item_message_center_mesnum);
            mViewHolder.date = (TextView) convertView.findViewById(R.id.item_message_center_date);
            mViewHolder.iv_red = (ImageView) convertView.findViewById(R.id.iv_red);
            convertView.setTag(mViewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tv_Title.setText(list.get(position).getTitle());
        holder.tv_Content.setText(list.get(position).getContent());
        // read == 0 hides the red dot, and any other value shows it.
        if (list.get(position).getRead() == 0) {
            holder.iv_red.setVisibility(View.GONE);
        } else {
            holder.iv_red.setVisibility(View.VISIBLE);
        }
        // With a null logo no image call is made, so a recycled row keeps the image it last
        // showed. Otherwise moren_2 covers loading and failure.
        if (list.get(position).getLogo() != null) {
            Glide.with(context).load(HttpIp.ImgPath + list.get(position).getLogo())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .error(R.drawable.moren_2).placeholder(R.drawable.moren_2)
                    .into(holder.iv_Logo);
        }
        // getSendtime() is formatted by DateUtils.getStringByDate before display.
        holder.date.setText(DateUtils.getStringByDate(list.get(position).getSendtime()));
        return convertView;
    }

    /**
     * Filled once per inflated row and kept as the view's tag.
     */
    public class ViewHolder {
        private CircularImage iv_Logo;
        private TextView tv_Title;
        private TextView tv_Content;
        private TextView tv_Conunt;
        private TextView date;
        private ImageView iv_red;
    }
}
