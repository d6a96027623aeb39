/*
 * A plain Serializable holder for one group category, with its id, parent id, names and image. It
 * has no ORMLite annotations, so unlike its neighbours here it is not a table and exists only in
 * memory or in serialized form.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import java.io.Serializable;

/**
 * 群分类
 */
public class GroupCategroy implements Serializable {
    private String id;
    private String parentId;// 上级分类id，一级分类为-1
    private String menuName;// 分类名
    private String parentName;
    private String groupImg;
    /**
     * Not transient, so Java serialization keeps the selection state; its getter is named getCheck
     * rather than isCheck.
     */
    private boolean check;// 选择状态，只在界面上使用

    public GroupCategroy() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getGroupImg() {
        return groupImg;
    }

    public void setGroupImg(String groupImg) {
        this.groupImg = groupImg;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

}
