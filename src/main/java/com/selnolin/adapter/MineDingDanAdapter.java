/*
 * Binds each row of an order list: a summary line, two action buttons whose labels and actions
 * depend on the order's status code "1" to "6", and a nested list of the order's books fed by
 * OrderInfoAdapter. The status is read again on each click, so the action matches the label set
 * while binding as long as the item is unchanged. Deleting, paying and confirming receipt go
 * through the server and report back only through the Handler given to the constructor. Viewing
 * and reviewing start other activities. Server calls run on new threads, while dialogs are built
 * on the thread that binds the rows.
 */
package com.selnolin.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selnolin.domain.OrderM.OrderInfo;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.utils.OrderPay;
import com.selnolin.hongchengjiaoyu.views.OrderDetail;
import com.selnolin.hongchengjiaoyu.views.OrderPJActivity;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.ViewHolder;
import com.whh.view.CustomSwipeListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import billing.PayService;

public class MineDingDanAdapter extends CommonAdapter<OrderInfo> {
    private Context context;
    /**
     * Every outcome of the server calls is posted to this handler, so it must be non-null before
     * any button is clicked.
     */
    private Handler handle;
    /**
     * The same list the base adapter shows; read here only to find an item's position for the
     * nested adapter.
     */
    private List<OrderInfo> list;

    public MineDingDanAdapter(Context context, List<OrderInfo> mDatas, int itemLayoutId, Handler handler) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        handle = handler;
        list = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, final OrderInfo item) {
        // Float.valueOf parses the charge string, so a charge of "12.50" is shown as 12.5, and a
        // charge that is not a number throws while the row is bound.
        helper.setText(R.id.item_mine_dingdan_shuoming, "共" + item.getCount()
                + "件商品 合计：￥" + Float.valueOf(item.getCharge()) + "含运费（￥" + item.getCost() + "）");

        final TextView tv_Delete = (TextView) helper.getView(R.id.item_mine_dingdan_btn_delete);
        final TextView tv_Ping = (TextView) helper.getView(R.id.item_mine_dingdan_btn_pingjia);
        // Rows are recycled and statuses 2 and 6 hide this button, so it is made visible again
        // before the status is checked.
        tv_Ping.setVisibility(View.VISIBLE);
        Log.i("status", item.getStatus());

        // A status outside "1" to "6" matches no branch, so the buttons keep whatever labels the
        // reused view last had.
        if (item.getStatus().equals("1")) { // 待付款
            tv_Delete.setText("删除订单");
            tv_Ping.setText("付款");
        } else if (item.getStatus().equals("2")) { // 待发货
            helper.setText(R.id.item_mine_dingdan_btn_delete, "查看订单");
            helper.setGone(R.id.item_mine_dingdan_btn_pingjia);
        } else if (item.getStatus().equals("3")) { // 待收货
            helper.setText(R.id.item_mine_dingdan_btn_pingjia, "确认收货");
            helper.setText(R.id.item_mine_dingdan_btn_delete, "查看订单");
        } else if (item.getStatus().equals("4")) { // 待评价
            helper.setText(R.id.item_mine_dingdan_btn_delete, "删除订单");
            helper.setText(R.id.item_mine_dingdan_btn_pingjia, "评价");
        } else if (item.getStatus().equals("5")) { // 已完成
            tv_Delete.setText("删除订单");
            helper.setText(R.id.item_mine_dingdan_btn_pingjia, "评价");
        } else if (item.getStatus().equals("6")) { // 交易关闭
            helper.setGone(R.id.item_mine_dingdan_btn_pingjia);
            helper.setText(R.id.item_mine_dingdan_btn_delete, "删除订单");
        }
        // Each order row holds its own list view for the books in that order.
        CustomSwipeListView mListView = (CustomSwipeListView) helper.getView(R.id.lv_shopping_cart_item_list);
        // 删除订单 / 查看订单
        tv_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 1, 4, 5 and 6 delete after confirmation, and 2 and 3 open the detail
                // screen, in step with the labels set above.
                if (item.getStatus().equals("1")) { // 待付款
                    delete(item);
                } else if (item.getStatus().equals("2")) { // 待发货
                    checkData(item);
                } else if (item.getStatus().equals("3")) { // 待收货
                    checkData(item);
                } else if (item.getStatus().equals("4")) { // 待评价
                    delete(item);
                } else if (item.getStatus().equals("5")) { // 已完成
                    delete(item);
                } else if (item.getStatus().equals("6")) { // 交易关闭
                    delete(item);
                }
            }
        });
        // 付款 确认收货 评价
        tv_Ping.setClickable(true);
        tv_Ping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 2 and 6 have no branch here, and their button is hidden while binding.
                if (item.getStatus().equals("1")) { // 待付款
                    payData(item);
                } else if (item.getStatus().equals("3")) { // 待收货
                    confirmReceipt(item);
                } else if (item.getStatus().equals("4")) { // 待评价
                    pingData(item);
                } else if (item.getStatus().equals("5")) { // 已完成
                    pingData(item);
                }
            }
        });

        // indexOf returns the first entry equal to the item, or -1 if it is not in the list, and
        // that value becomes the nested adapter's position.
        OrderInfoAdapter adapter = new OrderInfoAdapter(context, item.getBook(),
                R.layout.item_dingdan_zhuangtai_item, this.list.indexOf(item), item.getStatus());
        mListView.setAdapter(adapter);
    }

    /**
     * Created by payData on first use and reused for later payments; handler_Pay dismisses it when
     * a reply arrives.
     */
    ProgressDialog pd_send;

    // 删除订单
    protected void delete(final OrderInfo item) {
        View view = View.inflate(context, R.layout.setting_custom_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        // The custom layout becomes the dialog window's content only after show(), and it supplies
        // both buttons found below.
        dialog.getWindow().setContentView(view);

        TextView tv_Cancel = (TextView) view.findViewById(R.id.cancle);
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView tv_Ok = (TextView) view.findViewById(R.id.sure);
        tv_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes at once, and the outcome of the deletion arrives later through
                // handle.
                dialog.dismiss();
                deleteData(item);
            }
        });
    }

    // 付款: the order's charge goes to the payment service (Alipay, as BookOrderCertain starts).
    // Paid, Order.bookOrderPay is told and the handler gets 101; its refusal goes on as 102.
    protected void payData(OrderInfo item) {
        if (pd_send == null) {
            pd_send = new ProgressDialog(context);
        }
        // The context is cast to Activity here, so an adapter built with any other kind of Context
        // throws ClassCastException on payment.
        OrderPay.pay((Activity) context, "Order.bookOrderPay", "pay_type", item.getOrderid(), item.getCharge(),
                PayService.ALIPAY, pd_send, handler_Pay, 101);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the adapter, so
     * handleMessage runs there.
     */
    private Handler handler_Pay = new Handler() {
        public void handleMessage(Message msg) {
            // The progress dialog closes for every reply code before the result is forwarded to
            // the owner with its obj.
            pd_send.dismiss();
            handle.obtainMessage(msg.what == 2 ? 102 : msg.what, msg.obj).sendToTarget();
        }
    };

    // 评价
    protected void pingData(OrderInfo item) {
        Intent intent = new Intent();
        intent.setClass(context, OrderPJActivity.class);
        // The review screen gets both the row id and the order id.
        intent.putExtra("id", item.getId());
        intent.putExtra("orderid", item.getOrderid());
        context.startActivity(intent);
    }

    // 查看订单
    protected void checkData(OrderInfo item) {
        Intent intent = new Intent();
        intent.setClass(context, OrderDetail.class);
        intent.putExtra("orderid", item.getOrderid());
        // The detail screen reads the order id under "orderid".
        Log.i("id", item.getOrderid());
        context.startActivity(intent);
    }

    // 确认收货
    protected void confirmReceipt(final OrderInfo item) {
        // Runs off the UI thread. Messages: what=1 for an empty reply, what=101 with the item when
        // code is "0", and what=102 with the server's msg otherwise. Any exception sends what=1.
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Order.bookOrderOver");
                    // The order id must parse as an int, or the exception ends in what=1.
                    // This call sends it under "id", while delete sends "orderid" as a string.
                    params.put("id", Integer.valueOf(item.getOrderid()));
                    // Sent by POST to the base address, with the service name chosen by the
                    // "service" key.
                    String jsonStr = NetUtils.sendByPost(HttpIp.Ip_Base, params);
                    Log.i("Send", jsonStr);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handle.sendEmptyMessage(1);
                    } else {
                        JSONObject job = new JSONObject(jsonStr);
                        // The reply must hold a "data" object with "code", and with "msg" when the
                        // code is not "0"; if any of these is missing, getJSONObject or getString
                        // throws and the owner gets what=1.
                        job = job.getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            Message message = Message.obtain();
                            message.what = 101;
                            message.obj = item;
                            handle.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 102;
                            message.obj = job.getString("msg");
                            handle.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Send", "bookOrderOver failed", e);
                    handle.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    // 删除
    protected void deleteData(final OrderInfo item) {
        // Handles the reply as confirmReceipt does, but sends by GET and reports failure as 106
        // instead of 102. Success also sends 101 with the item, so the owner cannot tell a
        // deletion from a confirmed receipt by what alone.
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Order.bookOrderDel");
                    params.put("orderid", item.getOrderid());
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Send", jsonStr);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handle.sendEmptyMessage(1);
                    } else {
                        JSONObject job = new JSONObject(jsonStr);
                        // The code is compared as text, so only a "code" whose string form is
                        // exactly "0" counts as success.
                        job = job.getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            Message message = Message.obtain();
                            message.what = 101;
                            message.obj = item;
                            handle.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 106;
                            message.obj = job.getString("msg");
                            handle.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Send", "bookOrderDel failed", e);
                    handle.sendEmptyMessage(1);
                }
            }
        }.start();
    }

}
