/*
 * Holds a single-object data field; BaseCallback fills it through parseData.
 */
package com.evrinia.yueliao.module_base.base.okhttp.result;

/**
 * data 为单个对象的结果
 */
public class ObjectResult<T> extends Result {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
