/*
 * Binds recommended books to rows showing name, price and cover. The cover is loaded by Glide from
 * HttpIp.ImgPath plus the book's picture path. Rows are inflated once, and their child views are
 * cached in a ViewHolder kept in the view's tag.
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
import com.selnolin.domain.TuiJianData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;

import java.util.List;

public class TuiJianBookAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<TuiJianData.TuiJianInfo.TuiJianBook> list;

    /**
     * Caches the child views of one book row.
     */
    public class ViewHolder {
        private ImageView iv_Photo;
        private TextView tv_Number;
        private TextView tv_Price;
        private TextView tv_Score;
        private TextView tv_Title;

        public ViewHolder() {
        }
    }

    public TuiJianBookAdapter(Context cont, List<TuiJianData.TuiJianInfo.TuiJianBook> list) {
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
     * The position itself is the item id.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Lookups happen only when a row is first inflated. Reused rows take their views from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.item_tuijian_book, null);
            holder.iv_Photo = (ImageView) convertView.findViewById(R.id.tuijian_book_pic);
            holder.tv_Title = (TextView) convertView.findViewById(R.id.tuijian_book_tv_title);
            holder.tv_Price = (TextView) convertView.findViewById(R.id.tuijian_book_tv_price);
            holder.tv_Score = (TextView) convertView.findViewById(R.id.tuijian_book_tv_score);
            holder.tv_Number = (TextView) convertView.findViewById(R.id.tv_tuijian_book_num);
            convertView.setTag(holder);
        }
        ImageView iv_1 = (ImageView) convertView.findViewById(R.id.start_1);
        ImageView iv_2 = (ImageView) convertView.findViewById(R.id.start_2);
        ImageView iv_3 = (ImageView) convertView.findViewById(R.id.start_3);
        ImageView iv_4 = (ImageView) convertView.findViewById(R.id.start_4);
        ImageView iv_5 = (ImageView) convertView.findViewById(R.id.start_5);
        holder = (ViewHolder) convertView.getTag();
        // The selector background is applied on each bind so every row gets the pressed-state
        // look.
        convertView.setBackgroundResource(R.drawable.list_item_selector);
        holder.tv_Title.setText(this.list.get(position).book_name);
        // The price is shown after a full-width yen sign, so "25.00" becomes "￥25.00".
        holder.tv_Price.setText(new StringBuilder("￥").append(this.list.get(position).book_current_price).toString());
        // The sales number is filled in, but the view is then set to GONE, so it takes no space in
        // the row.
        holder.tv_Number.setText(this.list.get(position).book_sales);
        holder.tv_Number.setVisibility(View.GONE);
        // The cover URL is ImgPath plus book_picture. A default book image shows while loading and
        // on failure, and both the downloaded and the cropped image are cached on disk.
        Glide.with(this.context).load(new StringBuilder(String.valueOf(HttpIp.ImgPath)).append(this.list.get(position).book_picture).toString())
                .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.book_moren).placeholder(R.drawable.book_moren).into(holder.iv_Photo);

        return convertView;
    }
}
