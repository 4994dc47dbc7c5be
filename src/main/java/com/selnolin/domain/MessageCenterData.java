/*
 * Holds a code, a msg and a list of MessageCenterInfo messages. Each message has an id, title,
 * content, logo, send time, type and vote link as strings, and an int read.
 */
package com.selnolin.domain;

import java.util.List;

public class MessageCenterData {
    private String code;
    private String msg;
    private List<MessageCenterInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<MessageCenterInfo> getInfo() {
        return info;
    }

    public class MessageCenterInfo {
        private String id;
        private String title;
        private String content;
        /**
         * read is an int with no setter, so it reads 0 when not supplied and cannot be changed
         * through this class.
         */
        private int read;
        private String logo;
        private String sendtime;
        /**
         * type is text, so a caller tells message kinds apart by string comparison; voteurl may be
         * null when a message has none.
         */
        private String type;
        private String voteurl;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getRead() {
            return read;
        }

        public String getLogo() {
            return logo;
        }

        public String getSendtime() {
            return sendtime;
        }

        public String getType() {
            return type;
        }

        public String getVoteurl() {
            return voteurl;
        }
    }
}
