/*
 * Holds a list-valued data field alongside the envelope from Result; ListCallback fills it.
 */
package com.evrinia.yueliao.module_base.base.okhttp.result;

import java.util.List;

/**
 * data 为对象数组的结果
 */
public class ArrayResult<T> extends Result {

    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
