package com.evrinia.yueliao.module_base.funtion.other.sortlist;

/**
 * One entry of a list sorted by the first letter of its name: the entry itself and that letter
 * ("A" to "Z", or "#" for names that do not start with a letter).
 */
public class BaseSortModel<T> {

    private T bean;
    private String firstLetter;

    public T getBean() {
        return bean;
    }

    public void setBean(T bean) {
        this.bean = bean;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }
}
