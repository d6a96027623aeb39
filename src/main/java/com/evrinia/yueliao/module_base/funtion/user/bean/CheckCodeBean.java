/*
 * Mutable holder for a single string, sk, stored and returned unchecked.
 */
package com.evrinia.yueliao.module_base.funtion.user.bean;

public class CheckCodeBean {

    private String sk;

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }
}
