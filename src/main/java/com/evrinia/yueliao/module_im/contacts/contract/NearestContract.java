/*
 * View callback that receives a list of MultipleItemBean entries through onNearestList.
 */
package com.evrinia.yueliao.module_im.contacts.contract;

import com.evrinia.yueliao.module_base.funtion.message.bean.MultipleItemBean;

import java.util.List;

public interface NearestContract {
    void onNearestList(List<MultipleItemBean> list);
}
