/*
 * Pairs a name with a private int check that starts at 0; the one-argument constructor sets only
 * the name, so check changes only through setCheck.
 */
package com.selnolin.domain;

public class BookMuluBean {
    private int check;
    public String tv_mulu_name;

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public String getTv_mulu_name() {
        return tv_mulu_name;
    }

    public void setTv_mulu_name(String tv_mulu_name) {
        this.tv_mulu_name = tv_mulu_name;
    }

    public BookMuluBean(String tv_mulu_name) {
        this.tv_mulu_name = tv_mulu_name;
    }

    public BookMuluBean() {
    }
}
