/*
 * Holds one entry of four fields through public fields and matching getters and setters, so
 * callers may use either path and see the same values.
 */
package com.selnolin.domain;

public class BiJiBean {
    public int begin;
    public String tv_mulu_name;
    public String tv_yuanwen;
    public String tv_biji;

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

    public String getTv_yuanwen() {
        return tv_yuanwen;
    }

    public void setTv_yuanwen(String tv_yuanwen) {
        this.tv_yuanwen = tv_yuanwen;
    }

    public String getTv_biji() {
        return tv_biji;
    }

    public void setTv_biji(String tv_biji) {
        this.tv_biji = tv_biji;
    }

    /**
     * Sets only the three string fields; begin keeps its default 0 until setBegin is called, so
     * callers relying on begin must set it separately.
     */
    public BiJiBean(String tv_mulu_name, String tv_yuanwen, String tv_biji) {
        this.tv_mulu_name = tv_mulu_name;
        this.tv_yuanwen = tv_yuanwen;
        this.tv_biji = tv_biji;
    }

    public BiJiBean() {
    }
}
