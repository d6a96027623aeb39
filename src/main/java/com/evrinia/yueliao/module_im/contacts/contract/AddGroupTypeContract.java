/*
 * View callback that accepts a single string through addGroupType.
 */
package com.evrinia.yueliao.module_im.contacts.contract;

public interface AddGroupTypeContract {
    void addGroupType(String s);
}
