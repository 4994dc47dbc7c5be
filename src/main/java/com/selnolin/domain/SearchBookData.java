/*
 * Wraps only a list of SearchBook entries, with no code or msg, so success cannot be checked on
 * this object itself.
 */
package com.selnolin.domain;

import java.util.List;

public class SearchBookData {
    private List<SearchBook> info;

    public List<SearchBook> getInfo() {
        return info;
    }

    /**
     * Each entry keeps price, sales and level as Strings, so sort or sum them only after parsing;
     * as text "10" sorts before "9".
     */
    public class SearchBook {
        private String id;
        private String book_name;
        private String book_picture;
        private String book_current_price;
        private String book_sales;
        private String level;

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

        public String getBook_sales() {
            return book_sales;
        }

        public String getLevel() {
            return level;
        }
    }
}
