/*
 * Holder with public fields only: a code and one TuiJianInfo that groups three lists, video, exam
 * and book, each with its own nested entry type. All three entry classes are non-static and nested
 * in TuiJianInfo, so each instance is bound to a TuiJianInfo, and any of the lists may be null.
 */
package com.selnolin.domain;

import java.util.List;

public class TuiJianData {
    public String code;
    public TuiJianInfo info;

    public class TuiJianInfo {
        public List<TuiJianVideo> video;
        public List<TuiJianExam> exam;
        public List<TuiJianBook> book;

        public class TuiJianVideo {
            public String id;
            public String title;
            public String teacher;
            public String level;
            public String amount;
            public String price;
            public String buy;
            public String v_logo;
        }

        public class TuiJianExam {
            public String id;
            public String type;
        }

        public class TuiJianBook {
            public String id;
            public String book_name;
            public String book_current_price;
            public String book_picture;
            public String book_sales;
        }
    }
}
