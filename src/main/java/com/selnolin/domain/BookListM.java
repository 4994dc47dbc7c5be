/*
 * Holds a book list one level deeper than the flat responses: code, msg and the list sit inside
 * data, so a caller reads getData().getInfo(). Each BookListInfo gives one book's id, name,
 * author, picture, current price, sales and level, all as strings.
 */
package com.selnolin.domain;

import java.util.List;

public class BookListM {
    private BookListData data;

    public BookListData getData() {
        return data;
    }

    /**
     * This is a non-static inner class, so every instance belongs to an enclosing BookListM; when
     * data was never filled, getData returns null and the chained read fails.
     */
    public class BookListData {
        private String code;
        private String msg;
        private List<BookListInfo> info;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<BookListInfo> getInfo() {
            return info;
        }

        public class BookListInfo {
            private String id;
            private String book_name;
            private String author;
            private String book_picture;
            /**
             * Price and sales are strings, so a caller parses them before any arithmetic; an empty
             * or non-numeric value fails there, not here.
             */
            private String book_current_price;
            private String book_sales;
            private String level;

            public String getId() {
                return id;
            }

            public String getBook_name() {
                return book_name;
            }

            public String getAuthor() {
                return author;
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
}
