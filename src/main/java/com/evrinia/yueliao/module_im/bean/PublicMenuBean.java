/*
 * Plain data holder for an official-account menu: a named top-level entry with a list of
 * sub-items, each carrying an id, a display name and a url. It has no logic of its own, and all
 * fields are read and written only through their getters and setters.
 */
package com.evrinia.yueliao.module_im.bean;

import java.util.List;

/**
 * 公众号菜单
 */
public class PublicMenuBean {
    private String name;
    /**
     * This is null until setMenuList is called, because the field has no initializer. The getter
     * returns the stored reference as it is.
     */
    private List<MenuListBean> menuList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MenuListBean> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<MenuListBean> menuList) {
        this.menuList = menuList;
    }

    /**
     * 菜单项：menuId不为空时请求接口，否则打开url
     */
    public static class MenuListBean {
        private String menuId;
        private String name;
        private String url;

        public String getMenuId() {
            return menuId;
        }

        public void setMenuId(String menuId) {
            this.menuId = menuId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
