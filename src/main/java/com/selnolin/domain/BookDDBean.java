/*
 * Holds one order line's display values as private strings that can be reached only through
 * getters and setters. The empty constructor leaves every field null, and the five-argument one
 * fills all fields except the two freight fields.
 */
package com.selnolin.domain;

public class BookDDBean {

    private String img_dd_id;//图片
    private String tv_dd_name;//书籍名字
    private String tv_dd_type;//类型
    private String tv_dd_price;//教材价格
    private String tv_dd_num;//数量

    /**
     * No constructor sets either freight field; each must be filled through its setter, otherwise
     * its getter returns null.
     */
    private String tv_dd_book_price;//教材运费
    private String tv_dd_ebook_price;//电子书运费

    public String getImg_dd_id() {
        return img_dd_id;
    }

    public void setImg_dd_id(String img_dd_id) {
        this.img_dd_id = img_dd_id;
    }

    public String getTv_dd_book_price() {
        return tv_dd_book_price;
    }

    public void setTv_dd_book_price(String tv_dd_book_price) {
        this.tv_dd_book_price = tv_dd_book_price;
    }

    public String getTv_dd_ebook_price() {
        return tv_dd_ebook_price;
    }

    public void setTv_dd_ebook_price(String tv_dd_ebook_price) {
        this.tv_dd_ebook_price = tv_dd_ebook_price;
    }

    public String getTv_dd_name() {
        return tv_dd_name;
    }

    public void setTv_dd_name(String tv_dd_name) {
        this.tv_dd_name = tv_dd_name;
    }

    public String getTv_dd_price() {
        return tv_dd_price;
    }

    public void setTv_dd_price(String tv_dd_price) {
        this.tv_dd_price = tv_dd_price;
    }

    public String getTv_dd_type() {
        return tv_dd_type;
    }

    public void setTv_dd_type(String tv_dd_type) {
        this.tv_dd_type = tv_dd_type;
    }

    public String getTv_dd_num() {
        return tv_dd_num;
    }

    public void setTv_dd_num(String tv_dd_num) {
        this.tv_dd_num = tv_dd_num;
    }

    /**
     * The argument order differs from the field order, with price before type, so callers passing
     * values by position must follow this signature: (img, name, price, type, num).
     */
    public BookDDBean(String img_dd_id, String tv_dd_name, String tv_dd_price, String tv_dd_type, String tv_dd_num) {
        this.img_dd_id = img_dd_id;
        this.tv_dd_name = tv_dd_name;
        this.tv_dd_price = tv_dd_price;
        this.tv_dd_type = tv_dd_type;
        this.tv_dd_num = tv_dd_num;
    }

    public BookDDBean() {
    }
}
