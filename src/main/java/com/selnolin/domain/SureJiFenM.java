/*
 * Wraps a chain from SureJiFenM to SureJiFenData to SureJiFenInfo; code and msg sit on the middle
 * level and the only payload is cdkey. Reaching it takes getData().getInfo().getCdkey(), checking
 * each step for null.
 */
package com.selnolin.domain;

public class SureJiFenM {
    private SureJiFenData data;

    public SureJiFenData getData() {
        return data;
    }

    public class SureJiFenData {
        private String code;
        private String msg;
        private SureJiFenInfo info;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public SureJiFenInfo getInfo() {
            return info;
        }

        public class SureJiFenInfo {
            private String cdkey;

            public String getCdkey() {
                return cdkey;
            }
        }
    }
}
