/*
 * Keeps one row per user or group id, holding the full-size and thumbnail avatar addresses. The id
 * is the caller-given primary key, so saving again for the same id targets the existing row.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户和群的头像地址
 */
@DatabaseTable
public class UserHeadImage {
    @DatabaseField(id = true)
    private String userId;// 用户id或群jid
    @DatabaseField
    private String headImgUrl;// 原图
    @DatabaseField
    private String tHeadImgUrl;// 缩略图

    public UserHeadImage() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    /**
     * The accessors keep the lowercase t: gettHeadImgUrl and settHeadImgUrl.
     */
    public String gettHeadImgUrl() {
        return tHeadImgUrl;
    }

    public void settHeadImgUrl(String tHeadImgUrl) {
        this.tHeadImgUrl = tHeadImgUrl;
    }

}
