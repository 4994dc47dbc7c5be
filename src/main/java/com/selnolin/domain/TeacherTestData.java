/*
 * Wraps a list of TTextData entries, with no code or msg, each holding id, title, summary, addtime
 * and picture strings. addtime stays an unparsed String, so ordering by it needs parsing by
 * callers.
 */
package com.selnolin.domain;

import java.util.List;

public class TeacherTestData {
    private List<TTextData> info;

    public List<TTextData> getInfo() {
        return info;
    }

    public class TTextData {
        private String id;
        private String title;
        private String summary;
        private String addtime;
        private String picture;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getPicture() {
            return picture;
        }
    }
}
