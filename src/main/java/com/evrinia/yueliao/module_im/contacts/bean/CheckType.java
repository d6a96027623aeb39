/*
 * Bean for one join-verification option: its label, whether it is selected, and show_type, which
 * decides which extra input fields appear.
 */
package com.evrinia.yueliao.module_im.contacts.bean;

/**
 * 进群验证方式的一项
 */
public class CheckType {
    private String name;
    /**
     * Marks the option that is currently selected.
     */
    private boolean check;
    // "1"：显示验证消息输入，"2"：显示问题与答案输入，其它：都不显示
    private String show_type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }
}
