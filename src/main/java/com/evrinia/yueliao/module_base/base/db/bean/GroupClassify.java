/*
 * Holds one GroupCategroy together with a list of them as a single Serializable object.
 * Serialization succeeds only if GroupCategroy is itself Serializable.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义分组本地存储类
 */
public class GroupClassify implements Serializable {

    private GroupCategroy groupCategroy;
    /**
     * Starts as an empty ArrayList, so the getter returns non-null unless a setter passes null.
     */
    private List<GroupCategroy> groupCategroys = new ArrayList<GroupCategroy>();

    public GroupCategroy getGroupCategroy() {
        return groupCategroy;
    }

    public void setGroupCategroy(GroupCategroy groupCategroy) {
        this.groupCategroy = groupCategroy;
    }

    public List<GroupCategroy> getGroupCategroys() {
        return groupCategroys;
    }

    public void setGroupCategroys(List<GroupCategroy> groupCategroys) {
        this.groupCategroys = groupCategroys;
    }
}
