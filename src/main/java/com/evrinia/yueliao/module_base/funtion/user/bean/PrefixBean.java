package com.evrinia.yueliao.module_base.funtion.user.bean;

/**
 * A country or region with its English name and its telephone area code.
 */
public class PrefixBean {

    private String country;
    private String enName;
    private int prefix;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public int getPrefix() {
        return prefix;
    }

    public void setPrefix(int prefix) {
        this.prefix = prefix;
    }

}
