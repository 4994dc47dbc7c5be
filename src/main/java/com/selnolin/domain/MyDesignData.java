/*
 * Holds a code, a message and a list of DesignInfo rows, each field private behind a getter and
 * setter that store and return values unchanged. Every scalar field is a string, ranks and
 * ranktime included, so callers must parse them before any numeric or time use.
 */
package com.selnolin.domain;

import java.util.List;

public class MyDesignData {

    /**
     * A String code, as in ErrorInfoData, which has the same shape of code, msg and info list.
     */
    private String code;
    private String msg;
    private List<DesignInfo> info;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DesignInfo> getInfo() {
        return info;
    }

    public void setInfo(List<DesignInfo> info) {
        this.info = info;
    }

    /**
     * A non-static inner class, so a DesignInfo can only be created against an existing
     * MyDesignData instance.
     */
    public class DesignInfo {
        private String uid;
        private String qnum;
        private String vnum;
        private String ranks;
        private String ranktime;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getQnum() {
            return qnum;
        }

        public void setQnum(String qnum) {
            this.qnum = qnum;
        }

        public String getVnum() {
            return vnum;
        }

        public void setVnum(String vnum) {
            this.vnum = vnum;
        }

        public String getRanks() {
            return ranks;
        }

        public void setRanks(String ranks) {
            this.ranks = ranks;
        }

        public String getRanktime() {
            return ranktime;
        }

        public void setRanktime(String ranktime) {
            this.ranktime = ranktime;
        }
    }
}
