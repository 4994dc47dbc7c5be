/*
 * Describes one purchasable item by id, m_title, picture, price, teacher and an int checked mark.
 * Unlike the read-only types alongside it, every field has a setter, so instances can be built and
 * changed by hand. It is a top-level Serializable class, so serializing one carries no enclosing
 * object.
 */
package com.selnolin.domain;

import java.io.Serializable;

public class ItemBan implements Serializable {
    private String id;
    private String m_title;
    private String picture;
    /**
     * price is a string, so totals over several items need parsing first.
     */
    private String price;
    private String teacher;
    /**
     * checked starts at 0 and changes only through setChecked.
     */
    private int checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getM_title() {
        return m_title;
    }

    public void setM_title(String m_title) {
        this.m_title = m_title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
