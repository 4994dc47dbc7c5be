/*
 * Holds a response made of a code, a message and a list of address entries, each one an
 * AddressInfo. All fields are private and only getters are exposed, apart from setMoren, so values
 * are filled from outside, for example by reflection. After that, moren is the only value this
 * code lets callers change.
 */
package com.selnolin.domain;

import java.util.List;

public class MineAddressData {
    private String code;
    private String msg;
    private List<AddressInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<AddressInfo> getInfo() {
        return info;
    }

    /**
     * Non-static inner class: every instance carries a reference to an enclosing MineAddressData
     * and can only be created through one.
     */
    public class AddressInfo {
        private String id;
        private String name;
        private String tel;
        private String pid;
        private String pname;
        private String cid;
        private String cname;
        private String aid;
        private String aname;
        private String address;
        private String moren;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }

        public String getPid() {
            return pid;
        }

        public String getPname() {
            return pname;
        }

        public String getCid() {
            return cid;
        }

        public String getCname() {
            return cname;
        }

        public String getAid() {
            return aid;
        }

        public String getAname() {
            return aname;
        }

        public String getAddress() {
            return address;
        }

        public String getMoren() {
            return moren;
        }

        public void setMoren(String moren) {
            this.moren = moren;
        }
    }
}
