/*
 * Wraps a single PersonInfo record, reached through getInfo, that holds profile fields such as id,
 * tel, true_tel, nickname and token, all as Strings. Nothing here sets them, so every field is
 * null until filled from outside, and getInfo itself returns null if the record was absent.
 */
package com.selnolin.domain;

public class PersonM {
    private PersonInfo info;

    public PersonInfo getInfo() {
        return info;
    }

    /**
     * Non-static inner class, so a PersonInfo exists only with an enclosing PersonM; tel and
     * true_tel are stored separately and neither is derived from the other.
     */
    public class PersonInfo {
        private String id;
        private String tel;
        private String true_tel;
        private String nickname;
        private String logo;
        private String intrgral;
        private String isvip;
        private String mandarin;
        private String address;
        private String school;
        private String trainschool;
        private String token;
        private String discuss;

        public String getId() {
            return id;
        }

        public String getTel() {
            return tel;
        }

        public String getTrue_tel() {
            return true_tel;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLogo() {
            return logo;
        }

        public String getIntrgral() {
            return intrgral;
        }

        public String getIsvip() {
            return isvip;
        }

        public String getMandarin() {
            return mandarin;
        }

        public String getAddress() {
            return address;
        }

        public String getSchool() {
            return school;
        }

        public String getTrainschool() {
            return trainschool;
        }

        public String getToken() {
            return token;
        }

        public String getDiscuss() {
            return discuss;
        }
    }
}
