package com.cybetec.weapi.Class;

/**
 * One colour slot on the colours page: its label (a string resource id) and its "#RRGGBB" code.
 */
public class Colors {
    private int name;
    private String code;

    public Colors(int name, String code) {
        this.name = name;
        this.code = code;
    }

    public int getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
