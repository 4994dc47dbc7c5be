/*
 * Binds the book rows nested inside one order row, with cover, edition type, name, quantity, price
 * and a status label. The status comes from the parent order, so every book in one order shows the
 * same status text.
 */
package com.selnolin.adapter;

import android.content.Context;

import com.selnolin.domain.OrderM;
import com.selnolin.domain.OrderM.OrderInfo.BookInfo;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.List;

/**
 * 订单详情item适配器
 */
public class OrderInfoAdapter extends CommonAdapter<OrderM.OrderInfo.BookInfo> {
    /**
     * These fields keep the parent row's data for use when binding.
     */
    private List<BookInfo> list;
    private Context context;
    private int position;
    private String status;

    public OrderInfoAdapter(Context context, List<BookInfo> mDatas, int itemLayoutId, int position, String status) {
        super(context, mDatas, itemLayoutId);
        list = mDatas;
        this.context = context;
        this.position = position;
        this.status = status;
    }


    @Override
    public void convert(ViewHolder helper, BookInfo item) {
        helper.setImageByUrl(R.id.item_mine_dingdan_item_iv, HttpIp.ImgPath + item.getBook_picture());
        // Type "1" is the physical edition, "2" the electronic one and "3" both; a null or other
        // type leaves the label as the recycled view had it.
        if (item.getType() != null && item.getType().equals("1")) {
            helper.setText(R.id.item_dingdan_item_type, "已选择实体版");
        } else if (item.getType() != null && item.getType().equals("2")) {
            helper.setText(R.id.item_dingdan_item_type, "已选择电子版");
        } else if (item.getType() != null && item.getType().equals("3")) {
            helper.setText(R.id.item_dingdan_item_type, "已选择电子版和实体版");
        }
        helper.setText(R.id.item_mine_dingdan_item_tv_book, item.getBook_name());
        // getNum() must not be null here, since toString() is called on it.
        helper.setText(R.id.item_mine_dingdan_item_tv_count, "x" + item.getNum().toString());
        helper.setText(R.id.item_mine_dingdan_item_tv_price, "￥" + item.getBook_current_price());
        // status must be non-null, since equals is called on it, and it uses the same codes "1" to
        // "6" as the parent order row.
        if (status.equals("1")) {
            helper.setText(R.id.item_mine_dingdan_item_tv_status, "待付款");
        } else if (status.equals("2")) {
            helper.setText(R.id.item_mine_dingdan_item_tv_status, "待发货");
        } else if (status.equals("3")) {
            helper.setText(R.id.item_mine_dingdan_item_tv_status, "待收货");
        } else if (status.equals("4")) {
            helper.setText(R.id.item_mine_dingdan_item_tv_status, "待评价");
        } else if (status.equals("5")) {
            helper.setText(R.id.item_mine_dingdan_item_tv_status, "已完成");
        } else if (status.equals("6")) {
            helper.setText(R.id.item_mine_dingdan_item_tv_status, "交易关闭");
        }
    }


}
