/*
 * Holds a nested reply: a top-level ret string, then data with code, msg and a list of entries,
 * each carrying nickname, logo, addtime, content, level and a logos list. All fields are private
 * with getters only, so the values come from whatever fills the object. The inner classes are
 * non-static, so each instance needs an enclosing one.
 */
package com.selnolin.domain;

import java.util.List;

public class VideoPjListM {
    private String ret;
    private VideoPjListData data;

    public String getRet() {
        return ret;
    }

    public VideoPjListData getData() {
        return data;
    }

    public class VideoPjListData {
        private String code;
        private String msg;
        private List<VideoPjListInfo> info;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<VideoPjListInfo> getInfo() {
            return info;
        }

        public class VideoPjListInfo {
            private String nickname;
            private String logo;
            private String addtime;
            private String content;
            private String level;
            /**
             * Null when never set; the getter hands back the stored list itself.
             */
            private List<String> logos;

            public String getNickname() {
                return nickname;
            }

            public String getLogo() {
                return logo;
            }

            public String getAddtime() {
                return addtime;
            }

            public String getContent() {
                return content;
            }

            public String getLevel() {
                return level;
            }

            public List<String> getLogos() {
                return logos;
            }
        }
    }
}
