/*
 * Response of code, message and a list of ShopCarInfo entries with ids, name, picture, several
 * price strings, type, status and num. Three values can change after loading: num through setNum,
 * and the int fields isCheck and visible, which start at 0.
 */
package com.selnolin.domain;

import java.util.List;

public class ShopCarData {
    private String code;
    private String msg;
    private List<ShopCarInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ShopCarInfo> getInfo() {
        return info;
    }

    public class ShopCarInfo {
        private String id;
        private String bookid;
        private String book_name;
        private String book_picture;
        /**
         * book_price, ebook_price, real_price and cost are separate stored strings; none is
         * computed from the others here, so changing num leaves them as they were.
         */
        private String book_price;
        private String ebook_price;
        private String real_price;
        private String cost;
        private String type;
        private String status;
        private String num;
        private int isCheck;
        private int visible;

        public String getId() {
            return id;
        }

        public String getBookid() {
            return bookid;
        }

        public String getBook_name() {
            return book_name;
        }

        public String getBook_picture() {
            return book_picture;
        }

        public String getBook_price() {
            return book_price;
        }

        public String getEbook_price() {
            return ebook_price;
        }

        public String getReal_price() {
            return real_price;
        }

        public String getCost() {
            return cost;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getNum() {
            return num;
        }

        /**
         * Replaces the stored count as a String without validation, so a value such as "0" or "-1"
         * is kept exactly as given.
         */
        public void setNum(String num) {
            this.num = num;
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
