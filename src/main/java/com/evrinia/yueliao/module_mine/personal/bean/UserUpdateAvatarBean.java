package com.evrinia.yueliao.module_mine.personal.bean;

/**
 * Answer of the avatar upload: in data, the stored avatar's original-size URL (oUrl) and
 * thumbnail URL (tUrl).
 */
public class UserUpdateAvatarBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String oUrl;
        private String tUrl;

        public String getOUrl() {
            return oUrl;
        }

        public void setOUrl(String oUrl) {
            this.oUrl = oUrl;
        }

        public String getTUrl() {
            return tUrl;
        }

        public void setTUrl(String tUrl) {
            this.tUrl = tUrl;
        }
    }
}
