package com.evrinia.yueliao.module_base.funtion.pay.auth.bean;

/**
 * A security question: its id and text. isSelected marks the one picked in a list.
 */
public class QuestionBean {

    private String id;
    private String problem;
    public boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

}
