/*
 * Holds a code, a msg and a list of EBookInfo entries. Each entry has an id, name, author,
 * picture, description and file link as strings, plus a book_list of EBookList entries, each
 * pairing a catalog with a catalogurl.
 */
package com.selnolin.domain;

import java.util.List;

public class EBookData {
    private String code;
    private String msg;
    private List<EBookInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<EBookInfo> getInfo() {
        return info;
    }

    public class EBookInfo {
        private String id;
        private String book_name;
        private String author;
        private String book_picture;
        private String ebook_desc;
        /**
         * filelink is a single string per book, kept apart from the per-entry catalogurl values in
         * book_list.
         */
        private String filelink;
        /**
         * getBook_list returns this list itself, not a copy, and yields null when it was never
         * filled.
         */
        private List<EBookList> book_list;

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

        public String getEbook_desc() {
            return ebook_desc;
        }

        public String getFilelink() {
            return filelink;
        }

        public List<EBookList> getBook_list() {
            return book_list;
        }

        /**
         * As a non-static inner class of EBookInfo, each EBookList instance belongs to the book it
         * was created under.
         */
        public class EBookList {
            private String catalog;
            private String catalogurl;

            public String getCatalog() {
                return catalog;
            }

            public String getCatalogurl() {
                return catalogurl;
            }
        }
    }
}
