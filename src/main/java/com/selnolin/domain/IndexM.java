/*
 * Holds only a list of IndexInfo entries, without a code or msg beside it.
 */
package com.selnolin.domain;

import java.util.List;

public class IndexM {
    private List<IndexInfo> info;

    public List<IndexInfo> getInfo() {
        return info;
    }

    /**
     * Each entry has logo, link, price, shopid and type strings; type is text, so cases are told
     * apart by string comparison.
     */
    public class IndexInfo {
        private String logo;
        private String link;
        private String price;
        private String shopid;
        private String type;

        public String getLogo() {
            return logo;
        }

        public String getLink() {
            return link;
        }

        public String getPrice() {
            return price;
        }

        public String getShopid() {
            return shopid;
        }

        public String getType() {
            return type;
        }
    }
}
