/*
 * Lists the books of an order with cover, name, price, format and quantity, and lets each row's
 * quantity be raised or lowered. The quantity is stored as a numeric string in each BookBean. The
 * plus and minus handlers parse it, write the new value back and refresh the list so rows redraw
 * from the beans. The format code sets the rules: "1" and "3" allow any quantity of at least 1,
 * while "2" is held at exactly 1. heji multiplies each book's quantity by its price, sums the
 * results and writes the total to the price view passed in.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.domain.BookBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.PromptManager;

import java.util.List;

public class BooKCarAdapter extends BaseAdapter {
    private List<BookBean> list;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private TextView tv_Price;
    /**
     * Scratch value shared by the click handlers of all rows. Each handler reloads it from its
     * bean or resets it before use, so no count passes from one row to another through it.
     */
    private int num;

    public BooKCarAdapter(Context context, List<BookBean> list, TextView tv_Price) {
        super();
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tv_Price = tv_Price;
        this.imageLoader = new ImageLoader();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.car_suredingdan_listview, null);
        }

        ImageView iv_picture = (ImageView) convertView.findViewById(R.id.imv_dd_pic);
        TextView tv_BookName = (TextView) convertView.findViewById(R.id.tv_dd_name);
        TextView tv_Price = (TextView) convertView.findViewById(R.id.tv_dd_price);
        final TextView tv_Number = (TextView) convertView.findViewById(R.id.tv_dd_number);
        TextView tv_Type = (TextView) convertView.findViewById(R.id.tv_dd_type);
        Button btn_Add = (Button) convertView.findViewById(R.id.dingdan_queren_btn_add);
        Button btn_Jian = (Button) convertView.findViewById(R.id.dingdan_queren_btn_jian);
        final TextView tv_Num = (TextView) convertView.findViewById(R.id.dingdan_queren_shuliang);

        tv_Num.setText(list.get(position).getNum());
        tv_BookName.setText(list.get(position).getBookname());
        tv_Price.setText(list.get(position).getBook_current_price());
        tv_Number.setText("x" + list.get(position).getNum());

        // Picture paths are prefixed with HttpIp.ImgPath. The default book drawable shows while
        // loading and if loading fails.
        Glide.with(context).load(HttpIp.ImgPath + list.get(position).getPicture())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .error(R.drawable.book_moren)
                .placeholder(R.drawable.book_moren)
                .into(iv_picture);

        // Any format code other than "1", "2" or "3" sets no format text.
        if (list.get(position).getType().equals("1")) {
            tv_Type.setText("已选择“实体版”");
        } else if (list.get(position).getType().equals("2")) {
            tv_Type.setText("已选择“电子版”");
        } else if (list.get(position).getType().equals("3")) {
            tv_Type.setText("已选择“实体版和电子版”");
        }

        btn_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only types "1" and "3" allow more than one copy
                if (list.get(position).getType().equals("1")||list.get(position).getType().equals("3")) {
                    // Integer.valueOf throws NumberFormatException if the stored count is not a
                    // plain integer. For example, "2" is parsed, becomes 3 and is stored back as
                    // "3".
                    num = Integer.valueOf(list.get(position).getNum());
                    num = num + 1;
                    tv_Num.setText(num + "");
                    tv_Number.setText(num + "");
                    list.get(position).setNum(num + "");
                    tv_Number.setText(list.get(position).getNum());
                } else {
                    // For format "2", plus resets the count to 1 instead of raising it.
                    num = 1;
                    tv_Num.setText(num + "");
                    tv_Number.setText(num + "");
                    list.get(position).setNum(1+"");
                    tv_Number.setText(list.get(position).getNum());
                }
                notifyDataSetChanged();
            }
        });

        btn_Jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                num = Integer.valueOf(list.get(position).getNum());
                if (list.get(position).getType().equals("1")||list.get(position).getType().equals("3")) {
                    // A count of 1 is the floor for every format: minus then shows a toast and
                    // leaves the count as it is. Above 1, formats "1" and "3" drop by one, for
                    // example "3" to "2", while format "2" goes straight back to 1.
                    if (num == 1) {
                        PromptManager.showToast(context, "不能再减了");
                    } else {
                        num = num - 1;
                        tv_Num.setText(num + "");
                        tv_Number.setText(num + "");
                        list.get(position).setNum(num + "");
                        tv_Number.setText(list.get(position).getNum());
                    }
                } else {
                    if (num == 1) {
                        PromptManager.showToast(context, "不能再减了");
                    } else {
                        num = 1;
                        tv_Num.setText(num + "");
                        tv_Number.setText(num + "");
                        list.get(position).setNum(num + "");
                        tv_Number.setText(list.get(position).getNum());
                    }
                }
                // The refresh redraws rows from the beans, so the direct text updates above are
                // replaced by the stored count, and tv_Number shows the "x" prefix again.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Each book's current price has its commas removed before parsing, so "1,200.5" is read as
     * 1200.5, and is then multiplied by its integer count. Accumulating in a float can leave extra
     * rounding digits in the text that is shown.
     */
    protected void heji() {
        float money = 0;

        int numb = 0;

        for (int i = 0; i < list.size(); i++) {
            numb += Integer.valueOf(list.get(i).getNum());

            String priceText = new String(list.get(i).getBook_current_price());
            money += Integer.valueOf(list.get(i).getNum()) * Float.parseFloat(priceText.replace(",", ""));

        }

        tv_Price.setText(money + "");

    }

}
