/*
 * Mutable holder for two independent strings, code and havePassword, with no validation.
 */
package com.evrinia.yueliao.module_base.funtion.user.bean;

public class CodeBean {
    private String code;
    /**
     * A String rather than boolean; null until set.
     */
    private String havePassword;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHavePassword() {
        return havePassword;
    }

    public void setHavePassword(String havePassword) {
        this.havePassword = havePassword;
    }
}
