package com.dalmevo.sfriends.helper;

/**
 * A country name with its international dialling code. The code is digits only, without "+",
 * and "" marks a row that is not a real country.
 */
public class Country {

    private String name;
    private String code;

    public Country(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
