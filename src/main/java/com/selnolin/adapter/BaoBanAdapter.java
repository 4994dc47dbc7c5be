/*
 * Shows a selectable list of classes with title, teacher, price and cover image, and starts
 * checkout from that selection. The checked flag (0 or 1) on each ItemBan is the only selection
 * state. The row icon, the shared select-all CheckBox and the checkout Button all read or write
 * it, and each change calls notifyDataSetChanged so the icons are redrawn from the flags. Checkout
 * collects the checked items and opens the order screen, or opens login when no user id is stored.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.domain.ItemBan;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.Login;
import com.selnolin.hongchengjiaoyu.views.OrOnlineBaoBan;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The CheckBox and Button belong to the hosting screen; this adapter only attaches listeners to
 * them.
 */
public class BaoBanAdapter extends BaseAdapter {
    private Context context;
    private List<ItemBan> list;
    private LayoutInflater inflater;
    private CheckBox box;
    private Button btn_JieSuan;
    private int checktype;

    public BaoBanAdapter(Context context, List<ItemBan> list, CheckBox box,
                         Button btn_JieSuan,int checktype) {
        this.context = context;
        this.list = list;
        this.box = box;
        this.inflater = LayoutInflater.from(context);
        this.btn_JieSuan = btn_JieSuan;
        this.checktype=checktype;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_online_baoban, null);
        }

        TextView tv_Title = (TextView) view.findViewById(R.id.online_baoban_tv_title);
        TextView tv_Teacher = (TextView) view.findViewById(R.id.online_baoban_tv_teacher);
        ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        TextView tv_Price = (TextView) view.findViewById(R.id.online_baoban_tv_price);
        final ImageView iv_Choice = (ImageView) view.findViewById(R.id.online_baoban_iv);

        tv_Title.setText(list.get(position).getM_title().toString());
        tv_Teacher.setText("主讲老师：" + list.get(position).getTeacher());
        tv_Price.setText("￥" + list.get(position).getPrice());

        // Glide loads the cover with full disk caching and shows the default drawable both while
        // loading and if loading fails.
        Glide.with(context).load(list.get(position).getPicture())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .error(R.drawable.moren_2)
                .placeholder(R.drawable.moren_2)
                .into(iv_pic);

        // Each tap flips the flag between 0 and 1. The image is set at once and then redrawn by
        // notifyDataSetChanged from the same flag, so the two agree.
        iv_Choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	  checktype=1;
                if (list.get(position).getChecked() == 0) {
                    list.get(position).setChecked(1);
                    iv_Choice.setImageResource(R.drawable.zhifu_02);
                    notifyDataSetChanged();
                } else {
                    list.get(position).setChecked(0);
                    iv_Choice.setImageResource(R.drawable.zhifu_01);
                    notifyDataSetChanged();
                }
            }
        });

        // Each getView call replaces the listeners on the same shared box and button, so only the
        // last one set is active. Because the handlers read the adapter's whole list rather than
        // one row, every replacement behaves the same. Select-all writes one value to every item
        // instead of toggling each one.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checktype=1;
                if (box.isChecked()) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(1);
                        Log.i("check", list.get(i).getChecked() + "");
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(0);
                        Log.i("check2", list.get(i).getChecked() + "");
                    }
                }
                notifyDataSetChanged();
            }
        });

        btn_JieSuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or absent stored user id counts as logged out and leads to the login
                // screen instead of the order screen.
                if (!TextUtils.isEmpty((PreferencesUtils.getString(context, "id")))) {

                    final List<ItemBan> list_Ban = new ArrayList<ItemBan>();

                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getChecked() == 1) {
                            list_Ban.add(list.get(i));
                        }
                    }

                    if (list_Ban.size() == 0) {
                        PromptManager.showToast(context, "您还没有选择任何班级");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, OrOnlineBaoBan.class);
                        Bundle bundle = new Bundle();
                        // Only the checked items, in list order, are collected into a new
                        // ArrayList and put in the Intent extras under "list" for the order
                        // screen.
                        bundle.putSerializable("list", (Serializable) list_Ban);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }

                } else {
                    context.startActivity(new Intent(context, Login.class));
                }

            }
        });

        // Setting the icon from the flag on every call keeps a recycled row from showing another
        // item's selection.
        if (list.get(position).getChecked() == 0) {
            iv_Choice.setImageResource(R.drawable.zhifu_01);
        } else {
            iv_Choice.setImageResource(R.drawable.zhifu_02);
        }

        return view;
    }

}
