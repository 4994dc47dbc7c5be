/*
 * Mutable id and name pair; declaring the two-argument constructor removes the implicit
 * no-argument one, so every instance is created through this constructor.
 */
package com.selnolin.domain;

public class UserQian {
    private String id;
    private String name;

    public UserQian(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
