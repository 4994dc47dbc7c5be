/*
 * Shows a full-screen popup with an hour wheel and a minute wheel, hiding the year wheel. The
 * wheel views found under the month and day ids actually carry hours 0–23 and minutes 0–59.
 * Confirming dismisses the window and passes the two selected indexes to the callback, while
 * cancelling only dismisses it. The context must be an Activity, since the window is shown over
 * its decor view.
 */
package com.selnolin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class PopupWindowUtils {


    public interface PopupWindowCallBack {
        /**
         * type receives the hour and pos the minute, as wheel item indexes.
         */
        void doWork(int type, int pos);
    }

    public static void showDatePopWindow(final Context context, final PopupWindowCallBack callback) {
        // 利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popmenu_time_edit, null);
        // The final true makes the window focusable, so it takes key and touch input while shown.
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        WheelView wv_year = (WheelView) view.findViewById(R.id.wv_time_popu_year);
        final WheelView wv_month = (WheelView) view.findViewById(R.id.wv_time_popu_month);
        final WheelView wv_day = (WheelView) view.findViewById(R.id.wv_time_popu_day);

        wv_year.setVisibility(View.GONE);

        final TextView tv_title = (TextView) view.findViewById(R.id.tv_time_popu_title);
        tv_title.setText("选择时间");

        TextView tv_ok = (TextView) view.findViewById(R.id.tv_time_popu_sure);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_time_popu_cancle);

        tv_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        tv_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Because both adapters start at 0, each item index equals the hour or minute
                // value shown, e.g. index 9 means 9 o'clock.
                callback.doWork(wv_month.getCurrentItem(), wv_day.getCurrentItem());

            }
        });

        // Each adapter shows one item per integer in its range, labelled by the format string's
        // unit suffix.
        wv_month.setViewAdapter(new NumericWheelAdapter(context, 0, 23, "%d时"));
        wv_day.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%d分"));

        wv_month.setCurrentItem(0);
        wv_day.setCurrentItem(0);


        popupWindow.setTouchable(true);
        // 设置点击窗口外边窗口消失 这是必须要的，没有就没有效果
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        // 设置PopupWindow的View点击外部可移除
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The window is anchored to the activity's decor view. It is full-screen, so offset 0,0 covers
        // everything.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

        popupWindow.update();

    }
}
