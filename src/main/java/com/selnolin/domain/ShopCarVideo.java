/*
 * Serializable response of code, message and a list of CarVideoInfo entries with id, title, price
 * and v_logo strings plus two mutable ints; price stays a String and is never parsed here.
 */
package com.selnolin.domain;

import java.io.Serializable;
import java.util.List;

public class ShopCarVideo implements Serializable {
    private String code;
    private String msg;
    private List<CarVideoInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<CarVideoInfo> getInfo() {
        return info;
    }

    /**
     * Non-static and Serializable, so serializing it also writes its enclosing ShopCarVideo;
     * isCheck and visible start at 0 and change only through their setters.
     */
    public class CarVideoInfo implements Serializable {
        private String id;
        private String title;
        private String price;
        private String v_logo;
        private int isCheck;
        private int visible;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getV_logo() {
            return v_logo;
        }

        public int getIsCheck() {
            return isCheck;
        }

        public void setIsCheck(int isCheck) {
            this.isCheck = isCheck;
        }

        public int getVisible() {
            return visible;
        }

        public void setVisible(int visible) {
            this.visible = visible;
        }
    }
}
