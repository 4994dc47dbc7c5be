/*
 * Has no fields or methods, and its inner DataBean is empty as well.
 */
package com.selnolin.domain;

public class GetDaySign {

    public class DataBean {
    }
}
