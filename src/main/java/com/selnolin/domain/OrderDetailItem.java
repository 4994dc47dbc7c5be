/*
 * Models a response of code, message and a list of OrderDetailInfo records, each with delivery,
 * charge, status and timing fields plus a list of BookData lines. Every value is kept as a String,
 * so amounts and counts such as cost, charge and count must be parsed by callers before any
 * arithmetic. Only remark_status on BookData can be changed after the object is filled.
 */
package com.selnolin.domain;

import java.util.List;

public class OrderDetailItem {
    private String code;
    private String msg;
    /**
     * Has no initializer, so it reads null when absent rather than an empty list; code and msg can
     * still be read in that case.
     */
    private List<OrderDetailInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<OrderDetailInfo> getInfo() {
        return info;
    }

    /**
     * Non-static inner class tied to an enclosing OrderDetailItem; it refers to BookData, which is
     * a sibling member of OrderDetailItem rather than nested inside this class.
     */
    public class OrderDetailInfo {
        private String username;
        private String tel;
        private String address;
        private String cost;
        private String distributionway;
        private String pre_charge;
        private String charge;
        private String status;
        private String message;
        private String orderid;
        private String order_time;
        private String send_time;
        private String express;
        private String waybill;
        private String pay_type;
        private String count;
        /**
         * Book lines of this order; null until filled, since the field has no initializer.
         */
        private List<BookData> book;

        public String getUsername() {
            return username;
        }

        public String getTel() {
            return tel;
        }

        public String getAddress() {
            return address;
        }

        public String getCost() {
            return cost;
        }

        public String getDistributionway() {
            return distributionway;
        }

        public String getPre_charge() {
            return pre_charge;
        }

        public String getCharge() {
            return charge;
        }

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getOrder_time() {
            return order_time;
        }

        public String getSend_time() {
            return send_time;
        }

        public String getExpress() {
            return express;
        }

        public String getWaybill() {
            return waybill;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getCount() {
            return count;
        }

        public List<BookData> getBook() {
            return book;
        }
    }

    /**
     * Declared directly in OrderDetailItem, so a BookData's enclosing instance is the
     * OrderDetailItem, not the OrderDetailInfo that lists it.
     */
    public class BookData {
        private String id;
        private String book_name;
        private String book_picture;
        private String book_current_price;
        private String num;
        private String book_type;
        private String remark_status;

        public String getId() {
            return id;
        }

        public String getBook_name() {
            return book_name;
        }

        public String getBook_picture() {
            return book_picture;
        }

        public String getBook_current_price() {
            return book_current_price;
        }

        public String getNum() {
            return num;
        }

        public String getBook_type() {
            return book_type;
        }

        public String getRemark_status() {
            return remark_status;
        }

        /**
         * The one mutator in this file, letting callers change remark_status on a line after
         * loading without touching any other field.
         */
        public void setRemark_status(String remark_status) {
            this.remark_status = remark_status;
        }
    }
}
