/*
 * Plain holder with public fields and no methods, so code reads and writes code, msg and each
 * BookDataInfo's fields directly.
 */
package com.selnolin.domain;

import java.util.List;

public class ShouCangBookData {
    public String code;
    public String msg;
    public List<BookDataInfo> info;

    public class BookDataInfo {
        public String id;
        public String c_id;
        public String name;
        public String img;
        public String price;
        public String star;
        public String status;
    }
}
