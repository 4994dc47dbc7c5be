/*
 * Response of code, message and a list of WakeData entries holding id, title, content, alertdate,
 * alerttime and alertstatus strings plus an int isold.
 */
package com.selnolin.domain;

import java.util.List;

public class StudyWakeM {
    private String code;
    private String msg;
    private List<WakeData> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<WakeData> getInfo() {
        return info;
    }

    public class WakeData {
        private String id;
        private String title;
        private String content;
        /**
         * alertdate and alerttime are kept as separate unparsed Strings; combining or comparing
         * them is left to callers.
         */
        private String alertdate;
        private String alerttime;
        private String alertstatus;
        private int isold;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getAlertdate() {
            return alertdate;
        }

        public String getAlerttime() {
            return alerttime;
        }

        public String getAlertstatus() {
            return alertstatus;
        }

        /**
         * alertstatus and isold are the two values that can change after loading; isold starts at
         * 0 while alertstatus starts at null.
         */
        public void setAlertstatus(String alertstatus) {
            this.alertstatus = alertstatus;
        }

        public int getIsold() {
            return isold;
        }

        public void setIsold(int isold) {
            this.isold = isold;
        }
    }
}
