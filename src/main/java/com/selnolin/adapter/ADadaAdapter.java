/*
 * Renders the answer options of one question as list rows, showing each option's label and text
 * from the list passed in. Whether a row shows the selected icon does not come from that list. It
 * comes from the shared Params.data, looked up by the question index given at construction and by
 * the row position, so the two must line up item for item. This adapter never changes a selection;
 * other code updates Params.data and refreshes the list.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.domain.ZhangJieTiDada;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.Params;

import java.util.List;

public class ADadaAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ZhangJieTiDada.QStyleData.QData> list;
    private String qStyle;
    private int index;

    public ADadaAdapter(Context context, List<ZhangJieTiDada.QStyleData.QData> list, String qStyle, int index) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.qStyle = qStyle;
        this.index = index;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Rows are inflated only when the ListView offers no recycled view. On a recycled row,
        // every field below is overwritten, so no text or icon from another option carries over.
        if (view == null) {
            view = inflater.inflate(R.layout.item_activity_zhangjie_lianxit, null);
        }

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_zhangjie_lianxiti_lay_ti);//外层包裹
        final ImageView rb_Picture = (ImageView) view.findViewById(R.id.item_zhangjie_lianxiti_iv_tu);//选项图片
        final TextView tv_Choice = (TextView) view.findViewById(R.id.item_zhangjie_lianxiti_tv_choice);//选项编号
        final TextView tv_Content = (TextView) view.findViewById(R.id.item_zhangjie_lianxiti_tv_content);//选项内容

        tv_Choice.setText(list.get(i).getItem());
        tv_Content.setText(list.get(i).getExplains());

        Log.i("answer", Params.answer + "");

        if (Params.data.getInfo().get(index).getItems().get(i).getCheck() == 1) {//被选中
            rb_Picture.setImageResource(R.drawable.kjsp_ok);//被选中
        } else {//没被选中
            rb_Picture.setImageResource(R.drawable.center_biaoqian_bg);
        }

        return view;
    }

}
