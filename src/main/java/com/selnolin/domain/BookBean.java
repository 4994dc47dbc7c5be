/*
 * Holds one book's price, quantity, name, type and related strings, exposed both as public fields
 * and through getters and setters that read and write the same fields. The class implements
 * Serializable and every field is a String, so any numeric work on prices or counts needs parsing
 * by the caller.
 */
package com.selnolin.domain;

import java.io.Serializable;

public class BookBean implements Serializable{
    public String picture;

    public String buy_price;
    public String ebook_price;

    public String book_current_price;

    public String num;
    public String bookname;
    public String type;
    /**
     * The only field that starts with a capital letter; getCarriage and setCarriage map to it, and
     * the setter assigns it without this because the parameter name differs in case.
     */
    public String Carriage;
    public String vid;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getBuy_price() {
        return buy_price;
    }

    public void setBuy_price(String buy_price) {
        this.buy_price = buy_price;
    }

    public String getEbook_price() {
        return ebook_price;
    }

    public void setEbook_price(String ebook_price) {
        this.ebook_price = ebook_price;
    }

    public String getBook_current_price() {
        return book_current_price;
    }

    public void setBook_current_price(String book_current_price) {
        this.book_current_price = book_current_price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCarriage() {
        return Carriage;
    }

    public void setCarriage(String carriage) {
        Carriage = carriage;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * Fills six of the nine fields; picture, buy_price and ebook_price stay null until their
     * setters run.
     */
    public BookBean(String book_current_price, String num, String bookname, String type, String carriage, String vid) {
        this.book_current_price = book_current_price;
        this.num = num;
        this.bookname = bookname;
        this.type = type;
        Carriage = carriage;
        this.vid = vid;
    }

    public BookBean() {
    }
}
