/*
 * Pairs a code with a list of TempCityM id and name entries, read only through getters.
 */
package com.selnolin.domain;

import java.util.List;

public class ProvinceM {
    private String code;
    private List<TempCityM> info;

    public String getCode() {
        return code;
    }

    public List<TempCityM> getInfo() {
        return info;
    }
}
