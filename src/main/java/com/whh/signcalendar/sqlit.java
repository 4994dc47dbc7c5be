package com.whh.signcalendar;

/**
 * One record of the sign-in table: the day ("yyyy-MM-dd") and its state ("true" when signed in).
 */
public class sqlit {

    private String date;
    private String state;

    public sqlit(String date, String state) {
        this.date = date;
        this.state = state;
    }

    public String getDate() {
        return date;
    }

    public String getState() {
        return state;
    }
}
