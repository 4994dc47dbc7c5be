/*
 * Models a response of code, message and a list of OrderInfo entries, each with a list of BookInfo
 * lines; all three levels implement Serializable. Values are read-only here and all are Strings,
 * so numeric fields such as count, charge and cost need parsing by callers.
 */
package com.selnolin.domain;

import java.io.Serializable;
import java.util.List;

public class OrderM implements Serializable {
    private String code;
    private String msg;
    private List<OrderInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<OrderInfo> getInfo() {
        return info;
    }

    /**
     * Non-static and Serializable: serializing an OrderInfo also writes its enclosing OrderM
     * through the implicit outer reference, since OrderM is itself Serializable.
     */
    public class OrderInfo implements Serializable {
        private String id;
        private String orderid;
        private String status;
        private String count;
        private String charge;
        private String cost;
        private List<BookInfo> book;

        public String getId() {
            return id;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getStatus() {
            return status;
        }

        public String getCount() {
            return count;
        }

        public String getCharge() {
            return charge;
        }

        public String getCost() {
            return cost;
        }

        public List<BookInfo> getBook() {
            return book;
        }

        /**
         * Nested inside OrderInfo, so each BookInfo is bound to an OrderInfo and, through it, to
         * an OrderM; the whole chain is serialized along with it.
         */
        public class BookInfo implements Serializable {
            private String book_name;
            private String book_picture;
            private String book_current_price;
            private String num;
            private String type;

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

            public String getType() {
                return type;
            }
        }
    }
}
