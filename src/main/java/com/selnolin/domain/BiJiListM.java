/*
 * Wraps a single list of BiJiListData entries whose fields mirror those of BiJiBean, but kept
 * private behind accessors.
 */
package com.selnolin.domain;

import java.util.List;

public class BiJiListM {
    /**
     * Stays null until setList is called; getList returns the stored reference itself, so changes
     * made through the returned list change this object's list.
     */
    private List<BiJiListData> list;

    public List<BiJiListData> getList() {
        return list;
    }

    public void setList(List<BiJiListData> list) {
        this.list = list;
    }

    /**
     * A non-static inner class, so constructing one directly needs an existing BiJiListM instance,
     * as in outer.new BiJiListData().
     */
    public class BiJiListData{
        private int begin;
        private String tv_mulu_name;
        private String tv_biji;
        private String tv_yuanwen;

        public int getBegin() {
            return begin;
        }

        public void setBegin(int begin) {
            this.begin = begin;
        }

        public String getTv_mulu_name() {
            return tv_mulu_name;
        }

        public void setTv_mulu_name(String tv_mulu_name) {
            this.tv_mulu_name = tv_mulu_name;
        }

        public String getTv_biji() {
            return tv_biji;
        }

        public void setTv_biji(String tv_biji) {
            this.tv_biji = tv_biji;
        }

        public String getTv_yuanwen() {
            return tv_yuanwen;
        }

        public void setTv_yuanwen(String tv_yuanwen) {
            this.tv_yuanwen = tv_yuanwen;
        }
    }
}
