/*
 * EventBus payload; DynamicFragment passes a non-null dynamicBean to onNewDynamic.
 */
package com.evrinia.yueliao.module_dynamic;

import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;

public class EventMessage {

    public DynamicBean dynamicBean;

}
