/*
 * Response of code, message and a list of StudyInfo entries, each with studyid, title and
 * summarize strings. Everything is read-only here, and every field is null until filled from
 * outside.
 */
package com.selnolin.domain;

import java.util.List;

public class StudyData {
    private String code;
    private String msg;
    private List<StudyInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<StudyInfo> getInfo() {
        return info;
    }

    public class StudyInfo {
        private String studyid;
        private String title;
        private String summarize;

        public String getStudyid() {
            return studyid;
        }

        public String getTitle() {
            return title;
        }

        public String getSummarize() {
            return summarize;
        }
    }
}
