/*
 * Shows the user's e-books in a list, with one row per EBookInfo holding the title, the author and
 * a cover image. Rows are recycled through a ViewHolder kept as the view's tag. Glide loads each
 * cover from HttpIp.ImgPath followed by the book's picture path.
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
import com.selnolin.domain.EBookData.EBookInfo;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;

import java.util.List;

public class MineEBookAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<EBookInfo> list;

    public MineEBookAdapter(Context context, List<EBookInfo> ProductList) {
        this.context = context;
        this.list = ProductList;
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
        // The position serves as the id, so ids stay tied to a book only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the root layout parameters of the item layout are
            // not applied.
            convertView = inflater.inflate(R.layout.item_mine_dianzishu, null);
            holder = new ViewHolder();
            holder.iv_Picture = (ImageView) convertView
                    .findViewById(R.id.mine_ebook_iv);
            holder.tv_BookName = (TextView) convertView
                    .findViewById(R.id.mine_ebook_tv_title);
            holder.tv_Content = (TextView) convertView
                    .findViewById(R.id.mine_ebook_tv_content);
            holder.tv_Teacher = (TextView) convertView
                    .findViewById(R.id.mine_ebook_tv_teacher);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag for both new and recycled views, so both take the
        // same binding path.
        holder = (ViewHolder) convertView.getTag();
        holder.tv_BookName.setText(list.get(position).getBook_name());
        holder.tv_Teacher.setText(list.get(position).getAuthor());

        // Loading into a recycled ImageView replaces its earlier request. The default cover shows
        // while loading and when loading fails, and ALL caches both the source and the resized
        // image on disk.
        Glide.with(context).load(HttpIp.ImgPath + list.get(position).getBook_picture())
                .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                .error(R.drawable.ebook_moren).placeholder(R.drawable.ebook_moren)
                .into(holder.iv_Picture);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_Picture;
        TextView tv_BookName;
        TextView tv_Content;
        TextView tv_Teacher;
    }
}
