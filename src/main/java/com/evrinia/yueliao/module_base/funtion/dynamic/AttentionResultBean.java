package com.evrinia.yueliao.module_base.funtion.dynamic;

/**
 * Answer of a follow: type 1 or 3 one-way follow, 2 or 4 mutual, 5 failed; isFollowed 1 when the
 * other user already follows back.
 */
public class AttentionResultBean {

    private int type;
    private int isFollowed;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

}
