/*
 * Mutable holder of six String fields, each set through its own setter; name, logo, score and time
 * can also be read back. No value is checked or converted, so score stays text and each field is
 * null until its setter runs.
 */
package com.selnolin.domain;

public class MyIntegral {
    private String uid;
    private String type;
    private String name;
    private String logo;
    private String score;
    private String time;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
