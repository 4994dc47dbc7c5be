/*
 * Holds the detail of one book: ret at the top, then data with a code, a msg and a single
 * BookXqInfo. The info carries prices, stock, publishing facts, a list of logo strings and a list
 * of BookXQOther entries for further books. Every field is read-only through getters; nothing in
 * these classes assigns one.
 */
package com.selnolin.domain;

import java.util.ArrayList;
import java.util.List;

public class BookXqM {
    /**
     * ret sits beside data, apart from the code inside data, so a caller checks them separately.
     */
    private String ret;
    private BookXqData data;

    public String getRet() {
        return ret;
    }

    public BookXqData getData() {
        return data;
    }

    public class BookXqData {
        private String code;
        private String msg;
        /**
         * info is one object, not a list as in BookListM, so getInfo yields the detail directly or
         * null.
         */
        private BookXqInfo info;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public BookXqInfo getInfo() {
            return info;
        }

        public class BookXqInfo {
            private String book_name;
            private String author;
            /**
             * Three price strings are kept apart (current, original and ebook), and none is
             * derived from another here.
             */
            private String book_current_price;
            private String book_original_price;
            private String ebook_price;
            /**
             * postage is a string too; a caller adding it to a price must parse both first.
             */
            private String postage;
            private String book_sales;
            private String book_stores;
            private String level;
            private String collect;
            private String book_description;
            private String publisher;
            private String book_isbn;
            private String publish_time;
            private String format;
            private String page;
            private String commentCount;
            /**
             * Declared as ArrayList rather than List, so getLogos hands out the concrete list
             * type; it returns this very field, so a caller's changes to the list show in this
             * object.
             */
            private ArrayList<String> logos;
            /**
             * Each entry carries only an id, a picture and a current price, far fewer fields than
             * the detail itself.
             */
            private List<BookXQOther> other;

            public String getBook_name() {
                return book_name;
            }

            public String getAuthor() {
                return author;
            }

            public String getBook_current_price() {
                return book_current_price;
            }

            public String getBook_original_price() {
                return book_original_price;
            }

            public String getEbook_price() {
                return ebook_price;
            }

            public String getPostage() {
                return postage;
            }

            public String getBook_sales() {
                return book_sales;
            }

            public String getBook_stores() {
                return book_stores;
            }

            public String getLevel() {
                return level;
            }

            public String getCollect() {
                return collect;
            }

            public String getBook_description() {
                return book_description;
            }

            public String getPublisher() {
                return publisher;
            }

            public String getBook_isbn() {
                return book_isbn;
            }

            public String getPublish_time() {
                return publish_time;
            }

            public String getFormat() {
                return format;
            }

            public String getPage() {
                return page;
            }

            public String getCommentCount() {
                return commentCount;
            }

            public ArrayList<String> getLogos() {
                return logos;
            }

            public List<BookXQOther> getOther() {
                return other;
            }

            /**
             * Nested three levels deep as non-static inner classes, so each BookXQOther belongs to
             * an enclosing BookXqInfo.
             */
            public class BookXQOther {
                private String id;
                private String book_picture;
                private String book_current_price;

                public String getId() {
                    return id;
                }

                public String getBook_picture() {
                    return book_picture;
                }

                public String getBook_current_price() {
                    return book_current_price;
                }
            }
        }
    }
}
