package com.whh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The banner carousel. HomeFragment builds its banner pages from ImageInfo entries.
 */
public class ImageCycleView extends LinearLayout {

    public ImageCycleView(Context context) {
        super(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One banner entry: the image path, its text, the value a tap uses (a link), the price and
     * shop id of the item it shows, and its type (which screen a tap opens).
     */
    public static class ImageInfo {
        public String image;
        public String text;
        public Object value;
        public String price;
        public String shopid;
        public int type;

        public ImageInfo(String image, String text, Object value, String price, String shopid, int type) {
            this.image = image;
            this.text = text;
            this.value = value;
            this.price = price;
            this.shopid = shopid;
            this.type = type;
        }
    }
}
