/*
 * Wraps ret plus a nested TuShuTotalData carrying code, msg and a single TuShuTotalInfo whose only
 * field is book_current_price. That value is a String, so
 * getData().getInfo().getBook_current_price() needs a null check at each step and parsing before
 * any arithmetic.
 */
package com.selnolin.domain;

public class TuShuTotalM {
    private String ret;
    private TuShuTotalData data;

    public String getRet() {
        return ret;
    }

    public TuShuTotalData getData() {
        return data;
    }

    public class TuShuTotalData {
        private String code;
        private String msg;
        private TuShuTotalInfo info;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public TuShuTotalInfo getInfo() {
            return info;
        }

        public class TuShuTotalInfo {
            private String book_current_price;

            public String getBook_current_price() {
                return book_current_price;
            }
        }
    }
}
